/*
 * Holds one run's state and advances it one frame per paint: paintGame calls update, then draws
 * the background, enemies, bullets, items, HUD and heroine. update moves the heroine and clamps
 * her to the 240x320 field. On every third frame it fires, and it spawns enemies faster as the
 * level rises. It then moves the bullets, items and enemies and resolves hits, pickups and
 * contacts, and marks the level clear once kills reach the quota. Enemies, bullets and items are
 * small int arrays in Vectors, and the images are static, shared by every instance.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameState {
	public static final int MAX_HEALTH = 100, START_LIVES = 3;
	public static final int SPEED = 6, HIT_DAMAGE = 25, SOUL_COST = 10;	//  必杀消耗的魂
	public static final int ENEMY_SIZE = 32, ITEM_SIZE = 16, BULLET_WIDTH = 4, BULLET_HEIGHT = 10;
	/**
	 * Static, so they outlive a GameState. They stay null until loadLevel runs and again after
	 * clearAll, and drawing in between would fail.
	 */
	public static Image bgImage, bulletImage, itemImage;				//  loadLevel 载入
	public static Image[] enemyImages;
	public Player player;
	/**
	 * health ranges from 0 to MAX_HEALTH. subWeapon is only ever set to 0 or 1 here.
	 */
	public int level, score, soul, health, lives, subWeapon;
	public boolean gameOver, levelClear;
	public boolean firing;											//  5 键子弹开关
	/**
	 * frame counts the calls to update and sets the timing of shots and spawns.
	 */
	public int frame, kills;										//  帧数，本关击落数
	// Entries: enemy {x, y, hp, type}, bullet {x, y}, item {x, y, type (0 health, 1 sub-weapon)}.
	public Vector enemies = new Vector(), bullets = new Vector(), items = new Vector();
	private Random random = new Random();

	public GameState() {
		reset();
	}

	public void reset() {
		player = new Player();
		level = 1;
		score = soul = subWeapon = frame = kills = 0;
		health = MAX_HEALTH;
		lives = START_LIVES;
		gameOver = levelClear = false;
		firing = true;
		enemies.removeAllElements();
		bullets.removeAllElements();
		items.removeAllElements();
	}

	public static void loadLevel() {
		bgImage = MainCanvas.loadImage("gamebg");
		bulletImage = MainCanvas.loadImage("bullet");
		itemImage = MainCanvas.loadImage("item");
		enemyImages = new Image[] {MainCanvas.loadImage("dragon1"), MainCanvas.loadImage("dragon2")};
	}

	/**
	 * Kills needed to clear the level.
	 */
	public int quota() {
		// Level 1 needs 10 kills and level 2 needs 15.
		return 5 + level * 5;
	}

	public void update() {
		if (gameOver) {
			return;
		}
		frame++;
		player.x += player.speedX;
		player.y += player.speedY;
		// 过关时主角飞离屏幕顶部，其余不动
		if (levelClear) {
			return;
		}
		// Keeps x within 0 to 216 and y within 0 to 288. This clamp is skipped once the level is
		// clear, which is why she can leave the field then.
		player.x = Math.max(0, Math.min(240 - Player.WIDTH, player.x));
		player.y = Math.max(0, Math.min(320 - Player.HEIGHT, player.y));
		// Fires on frames 3, 6, 9 and so on. With the sub-weapon each volley adds two side
		// bullets, 10 px to either side and 8 px lower.
		if (firing && frame % 3 == 0) {
			// (24 - 4) / 2 = 10, which puts the bullet at the heroine's centre.
			int x = player.x + (Player.WIDTH - BULLET_WIDTH) / 2;
			bullets.addElement(new int[] {x, player.y});
			if (subWeapon > 0) {
				bullets.addElement(new int[] {x - 10, player.y + 8});
				bullets.addElement(new int[] {x + 10, player.y + 8});
			}
		}
		// 关卡越高，敌人来得越密
		if (frame % Math.max(3, 12 - level * 2) == 0) {
			int type = random.nextInt(2);
			// Enemies start just above the top edge with x from 0 to 207. Their hp is type + 1, so
			// type 1 takes two hits.
			enemies.addElement(new int[] {random.nextInt(240 - ENEMY_SIZE), -ENEMY_SIZE, type + 1, type});
		}
		// All three loops run backwards, so removeElementAt never shifts an element that is still
		// to be visited.
		for (int i = bullets.size() - 1; i >= 0; i--) {
			int[] b = (int[]) bullets.elementAt(i);
			// Bullets rise 12 px a frame and are dropped once fully above the top edge.
			b[1] -= 12;
			if (b[1] < -BULLET_HEIGHT) {
				bullets.removeElementAt(i);
			}
		}
		for (int i = items.size() - 1; i >= 0; i--) {
			int[] item = (int[]) items.elementAt(i);
			// Items fall 2 px a frame. On a pickup, type 0 refills health and any other type sets
			// subWeapon.
			item[1] += 2;
			if (overlaps(item[0], item[1], ITEM_SIZE, ITEM_SIZE, player.x, player.y, Player.WIDTH, Player.HEIGHT)) {
				if (item[2] == 0) {
					health = MAX_HEALTH;
				} else {
					subWeapon = 1;
				}
				items.removeElementAt(i);
			} else if (item[1] > 320) {
				items.removeElementAt(i);
			}
		}
		for (int i = enemies.size() - 1; i >= 0; i--) {
			int[] e = (int[]) enemies.elementAt(i);
			// The enemy moves 3 px before the hit tests, so the tests use its new position.
			e[1] += 3;
			// Each overlapping bullet removes 1 hp. The loop stops at 0 hp, so extra bullets
			// survive for other enemies.
			for (int j = bullets.size() - 1; j >= 0 && e[2] > 0; j--) {
				int[] b = (int[]) bullets.elementAt(j);
				if (overlaps(b[0], b[1], BULLET_WIDTH, BULLET_HEIGHT, e[0], e[1], ENEMY_SIZE, ENEMY_SIZE)) {
					bullets.removeElementAt(j);
					e[2]--;
				}
			}
			// The kill is checked first, so an enemy shot down this frame never hurts the heroine.
			if (e[2] <= 0) {
				kill(i);
			} else if (overlaps(e[0], e[1], ENEMY_SIZE, ENEMY_SIZE, player.x, player.y, Player.WIDTH, Player.HEIGHT)) {
				// Contact removes the enemy with no score, soul or kill.
				enemies.removeElementAt(i);
				hurt();
			} else if (e[1] > 320) {
				enemies.removeElementAt(i);
			}
		}
		// A run that ended this frame does not also count as a clear, even with the quota met.
		if (!gameOver && kills >= quota()) {
			levelClear = true;
		}
	}

	private static boolean overlaps(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
		// Uses strict comparisons, so boxes that only share an edge do not overlap: x1=0, w1=10
		// against x2=10 gives false.
		return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
	}

	/**
	 * Destroys enemy i: score and soul, and now and then an item where it was.
	 */
	private void kill(int i) {
		// The entry is read before it is removed so its position and type can still be used. A
		// type 0 kill scores 10 and a type 1 kill scores 20.
		int[] e = (int[]) enemies.elementAt(i);
		enemies.removeElementAt(i);
		score += 10 * (e[3] + 1);
		soul++;
		kills++;
		if (random.nextInt(5) == 0) {
			// One kill in five drops an item, centred 8 px in from the enemy's left, with a random
			// type.
			items.addElement(new int[] {e[0] + (ENEMY_SIZE - ITEM_SIZE) / 2, e[1], random.nextInt(2)});
		}
	}

	private void hurt() {
		// Four hits from full health cost a life. At 25 health a hit drops lives from 3 to 2 and
		// refills health to 100. On the last life health stays at 0 and the game is over.
		health -= HIT_DAMAGE;
		if (health <= 0) {
			lives--;
			if (lives > 0) {
				health = MAX_HEALTH;
			} else {
				health = 0;
				gameOver = true;
			}
		}
	}

	public void drawBackground(Graphics g) {
		g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
	}

	public void drawEnemies(Graphics g) {
		for (int i = 0; i < enemies.size(); i++) {
			int[] e = (int[]) enemies.elementAt(i);
			// The enemy's type selects its image, so enemyImages must hold an image for each type.
			g.drawImage(enemyImages[e[3]], e[0], e[1], Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawBullets(Graphics g) {
		for (int i = 0; i < bullets.size(); i++) {
			int[] b = (int[]) bullets.elementAt(i);
			g.drawImage(bulletImage, b[0], b[1], Graphics.TOP | Graphics.LEFT);
		}
	}

	public void drawItems(Graphics g) {
		for (int i = 0; i < items.size(); i++) {
			int[] item = (int[]) items.elementAt(i);
			// itemImage is a strip of 16 px frames, and the item type picks the frame at type *
			// 16.
			MainCanvas.drawImageClip(g, itemImage, item[0], item[1], item[2] * ITEM_SIZE, 0, ITEM_SIZE, ITEM_SIZE);
		}
	}

	public void paintGame(Graphics g) {
		// Updating before drawing makes each paint one frame. The HUD is drawn before the heroine,
		// so she covers it.
		update();
		drawBackground(g);
		drawEnemies(g);
		drawBullets(g);
		drawItems(g);
		HudRenderer.draw(g);
		player.draw(g);
	}

	public void keyPressed(int key) {
		// -1 to -4 are up, down, left and right, as named in the tests. Each key sets one axis, so
		// two held keys move her diagonally.
		switch (key) {
		case -1:
			player.speedY = -SPEED;
			break;
		case -2:
			player.speedY = SPEED;
			break;
		case -3:
			player.speedX = -SPEED;
			break;
		case -4:
			player.speedX = SPEED;
			break;
		case Canvas.KEY_NUM5://子弹开关
			firing = !firing;
			break;
		case Canvas.KEY_NUM0://必杀
			// Each kill adds soul back, so 10 soul against two enemies leaves 10 - 10 + 2 = 2.
			// Below the cost the key does nothing.
			if (soul >= SOUL_COST) {
				soul -= SOUL_COST;
				for (int i = enemies.size() - 1; i >= 0; i--) {
					kill(i);
				}
			}
			break;
		}
	}

	public void keyReleased() {
		// Ignores which key was released and stops both axes.
		player.speedX = 0;
		player.speedY = 0;
	}

	/**
	 * The level is cleared: the next level, and what health is left as the bonus.
	 */
	public void clearLevel() {
		// Changes only level and score: with 50 health, a score of 100 becomes 150.
		level++;
		score += health;
	}

	/**
	 * The last level is cleared: the run ends and the level's images and objects are let go.
	 */
	public void clearAll() {
		// The images are released here, so loadLevel has to run before anything is drawn again.
		enemies.removeAllElements();
		bullets.removeAllElements();
		items.removeAllElements();
		bgImage = bulletImage = itemImage = null;
		enemyImages = null;
	}
}
