/*
 * Tests share one canvas and its game across methods, so each test starts with menu() to reset the
 * shared state. play() takes a test from the menu into play with no enemies. The tests assert
 * screenState numbers and counters after a counted number of paints, each paint being one frame.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * Starts the game through GameMIDlet on MicroEmulator's Headless host, stops its frame loop and
 * drives the canvas it made: keys, and one paint a frame on an off-screen Graphics.
 */
public class GameTest {
	/**
	 * Key codes as the canvas receives them: FIRE is -5 and the soft keys are -6 and -7.
	 */
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, F1 = -6, F2 = -7, K5 = Canvas.KEY_NUM5, K0 = Canvas.KEY_NUM0;
	static MainCanvas canvas;
	static Graphics g;

	@BeforeClass
	public static void start() throws Exception {
		Headless.main(new String[] {"--resizableDevice", "240", "320", "--appclassloader", "system", "GameMIDlet"});
		// Stops the MIDlet's loop so that only the test paints. The sleep outlasts one 100 ms loop
		// pass, giving that thread time to exit.
		GameMIDlet.instance.pauseApp();
		Thread.sleep(300);
		canvas = GameMIDlet.instance.canvas;
		// An off-screen Graphics the size of the device screen.
		g = Image.createImage(240, 320).getGraphics();
	}

	@Before
	public void toMenu() {
		menu();
	}

	static void menu() {
		// Puts the canvas on the main menu, with every cursor at the top, whatever the previous
		// test left.
		MainCanvas.screenState = 2;
		MainCanvas.transitionStep = 0;
		canvas.menuShown = true;
		canvas.menuSelection = 0;
		canvas.gameMenuSelection = 0;
	}

	static void paint(int frames) {
		for (int i = 0; i < frames; i++) {
			canvas.paint(g);
		}
	}

	/**
	 * Releases at once, so movement keys only set a speed that is cleared again. Held movement
	 * needs keyPressed alone.
	 */
	static void press(int key) {
		canvas.keyPressed(key);
		canvas.keyReleased(key);
	}

	/**
	 * FIRE opens heroine select and K5 starts the game. Then 1 paint on the banner, 1 into the
	 * curtains and 30 curtain frames add up to the 32 paints that reach play. The spawned enemies
	 * are then cleared so each test places its own.
	 */
	static GameState play() {
		press(FIRE);
		press(K5);
		paint(32);
		assertEquals(9, MainCanvas.screenState);
		canvas.game.enemies.removeAllElements();
		return canvas.game;
	}

	static void enemyAt(GameState game, int x, int y, int hp) {
		game.enemies.addElement(new int[] {x, y, hp, 0});
	}

	@Test
	public void bootRunsLogoDigitsIntroThenMenuOnAnyKey() {
		MainCanvas.screenState = -3;
		canvas.logoFrames = canvas.logoCounter = canvas.introStep = 0;
		canvas.introDone = canvas.menuShown = false;
		// The logo holds for 11 paints and switches on the 12th.
		paint(11);
		assertEquals(-3, MainCanvas.screenState);
		paint(1);
		assertEquals(-4, MainCanvas.screenState);
		paint(45);
		assertEquals(2, MainCanvas.screenState);
		paint(30);
		press(UP);
		assertFalse(canvas.menuShown);
		paint(1);
		assertTrue(canvas.introDone);
		int blink = canvas.introBlink;
		paint(1);
		// introBlink counts modulo 5.
		assertEquals((blink + 1) % 5, canvas.introBlink);
		press(K0);
		assertTrue(canvas.menuShown);
		assertEquals(0, canvas.menuSelection);
	}

	@Test
	public void menuCursorWraps() {
		press(UP);
		// Five entries: UP from the first wraps to index 4.
		assertEquals(4, canvas.menuSelection);
		press(DOWN);
		assertEquals(0, canvas.menuSelection);
		press(DOWN);
		assertEquals(1, canvas.menuSelection);
	}

	@Test
	public void helpTurnsSevenPagesAndStopsAtEnds() {
		press(DOWN);
		press(FIRE);
		assertEquals(5, MainCanvas.screenState);
		paint(1);
		assertEquals(7, canvas.helpPageCount);
		// Eight presses are more than the seven pages, which checks that the cursor stops at both
		// ends.
		for (int i = 0; i < 8; i++) {
			press(LEFT);
		}
		assertEquals(0, canvas.helpPage);
		for (int i = 0; i < 8; i++) {
			press(RIGHT);
		}
		assertEquals(6, canvas.helpPage);
		press(LEFT);
		assertEquals(5, canvas.helpPage);
		press(F1);
		assertEquals(2, MainCanvas.screenState);
		press(FIRE);
		press(F2);
		assertEquals(2, MainCanvas.screenState);
	}

	@Test
	public void aboutReturnsOnEitherSoftKey() {
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(6, MainCanvas.screenState);
		paint(1);
		press(F1);
		assertEquals(2, MainCanvas.screenState);
		press(FIRE);
		press(F2);
		assertEquals(2, MainCanvas.screenState);
	}

	@Test
	public void heroineSelectSwitchesHeroineAndAnimatesHerEffect() {
		press(FIRE);
		assertEquals(7, MainCanvas.screenState);
		canvas.roleIndex = 0;
		paint(20);
		// The oldest sparkle moves on too, and each leaves after its 17 frames.
		assertTrue(((int[]) MainCanvas.sprites.elementAt(0))[2] > 0);
		assertTrue(MainCanvas.sprites.size() <= 4);
		press(RIGHT);
		assertEquals(1, canvas.roleIndex);
		int effect = canvas.effectFrame;
		paint(1);
		assertEquals((effect + 1) % 4, canvas.effectFrame);
		// Switching heroine empties the sparkles.
		assertEquals(0, MainCanvas.sprites.size());
		press(LEFT);
		assertEquals(0, canvas.roleIndex);
		press(F2);
		assertEquals(2, MainCanvas.screenState);
	}

	@Test
	public void startShowsBannerThenCurtainsThenPlay() {
		press(FIRE);
		press(RIGHT);
		press(K5);
		assertEquals(14, MainCanvas.screenState);
		paint(1);
		assertEquals(14, MainCanvas.screenState);
		paint(1);
		assertEquals(8, MainCanvas.screenState);
		assertEquals(1, canvas.game.level);
		paint(29);
		assertEquals(8, MainCanvas.screenState);
		// After 29 curtain paints the game has run 29 frames. The next paint switches to play.
		assertEquals(29, canvas.game.frame);
		paint(1);
		assertEquals(9, MainCanvas.screenState);
	}

	@Test
	public void arrowsMoveReleaseStopsAndSheStaysOnScreen() {
		Player p = play().player;
		int x = p.x, y = p.y;
		// Pressed without a release, so the speed persists across paints.
		canvas.keyPressed(LEFT);
		canvas.keyPressed(UP);
		paint(1);
		assertEquals(x - GameState.SPEED, p.x);
		assertEquals(y - GameState.SPEED, p.y);
		canvas.keyReleased(UP);
		paint(1);
		assertEquals(x - GameState.SPEED, p.x);
		canvas.keyPressed(RIGHT);
		canvas.keyPressed(DOWN);
		// At 6 px a frame, 60 frames cover 360 px, past the field, so the clamp holds her at 216,
		// 288.
		paint(60);
		assertEquals(240 - Player.WIDTH, p.x);
		assertEquals(320 - Player.HEIGHT, p.y);
		canvas.keyPressed(LEFT);
		canvas.keyPressed(UP);
		paint(60);
		assertEquals(0, p.x);
		assertEquals(0, p.y);
		canvas.keyReleased(UP);
	}

	@Test
	public void fiveStopsAndRestartsShots() {
		GameState game = play();
		// This press comes during play, so it turns firing off.
		press(K5);
		game.bullets.removeAllElements();
		paint(6);
		assertEquals(0, game.bullets.size());
		press(K5);
		// Three paints contain exactly one frame divisible by 3, so one bullet. With the
		// sub-weapon the next volley adds three, for four in all.
		paint(3);
		assertEquals(1, game.bullets.size());
		game.subWeapon = 1;
		paint(3);
		assertEquals(4, game.bullets.size());
	}

	@Test
	public void shotHitsDamageAndKillScoresSoul() {
		GameState game = play();
		press(K5);
		game.bullets.removeAllElements();
		int score = game.score, soul = game.soul, kills = game.kills;
		enemyAt(game, 100, 100, 2);
		// The bullet rises to y 108 as the enemy falls to y 103, so they overlap and hp drops from
		// 2 to 1.
		game.bullets.addElement(new int[] {110, 120});
		paint(1);
		assertEquals(1, ((int[]) game.enemies.elementAt(0))[2]);
		assertEquals(0, game.bullets.size());
		assertEquals(score, game.score);
		game.bullets.addElement(new int[] {110, 120});
		paint(1);
		assertEquals(0, game.enemies.size());
		assertEquals(score + 10, game.score);
		assertEquals(soul + 1, game.soul);
		assertEquals(kills + 1, game.kills);
	}

	@Test
	public void zeroClearsTheScreenOnlyWithEnoughSoul() {
		GameState game = play();
		enemyAt(game, 20, 60, 3);
		enemyAt(game, 120, 90, 3);
		game.soul = GameState.SOUL_COST - 1;
		press(K0);
		assertEquals(2, game.enemies.size());
		assertEquals(GameState.SOUL_COST - 1, game.soul);
		game.soul = GameState.SOUL_COST;
		int score = game.score;
		press(K0);
		assertEquals(0, game.enemies.size());
		// 10 - 10 + 2 kills leaves 2 soul. Two type 0 enemies add 20 to the score.
		assertEquals(2, game.soul);
		assertEquals(score + 20, game.score);
	}

	@Test
	public void touchesCostHealthThenLivesThenGameOverToMenu() {
		GameState game = play();
		Player p = game.player;
		// Placed 3 px above her so that its 3 px fall lands it on her. 9 hp keeps her shots from
		// killing it first.
		enemyAt(game, p.x, p.y - 3, 9);
		paint(1);
		assertEquals(GameState.MAX_HEALTH - GameState.HIT_DAMAGE, game.health);
		game.health = GameState.HIT_DAMAGE;
		enemyAt(game, p.x, p.y - 3, 9);
		paint(1);
		assertEquals(GameState.START_LIVES - 1, game.lives);
		assertEquals(GameState.MAX_HEALTH, game.health);
		game.lives = 1;
		game.health = GameState.HIT_DAMAGE;
		// Meeting the quota in the frame that costs the last life must not clear the level.
		game.kills = game.quota();
		enemyAt(game, p.x, p.y - 3, 9);
		paint(1);
		assertTrue(game.gameOver);
		assertFalse(game.levelClear);
		assertEquals(0, game.lives);
		press(F1);
		assertEquals(9, MainCanvas.screenState);
		// After 49 more paints the screen returns to the menu with a fresh game.
		paint(49);
		assertEquals(2, MainCanvas.screenState);
		assertFalse(canvas.game.gameOver);
	}

	@Test
	public void quotaClearsLevelCarriesStatsAndLevelSixEndsTheRun() {
		GameState game = play();
		press(K5);
		game.bullets.removeAllElements();
		// One short of the quota, so the level is not clear.
		game.kills = game.quota() - 1;
		paint(1);
		assertFalse(game.levelClear);
		game.score = 100;
		game.soul = 7;
		game.health = 50;
		game.subWeapon = 1;
		game.lives = 1;
		int quota = game.kills = game.quota();
		// 50 paints carry her off the field and into the next level's curtains. The carried score
		// is 100 plus the 50 health bonus.
		paint(50);
		assertEquals(8, MainCanvas.screenState);
		GameState next = canvas.game;
		assertEquals(2, next.level);
		assertEquals(150, next.score);
		assertEquals(7, next.soul);
		assertEquals(50, next.health);
		assertEquals(1, next.subWeapon);
		assertEquals(GameState.START_LIVES, next.lives);
		assertTrue(next.quota() > quota);
		paint(30);
		assertEquals(9, MainCanvas.screenState);
		// Forcing level 6 ends the run: the canvas returns to the menu at level 1 with the images
		// released.
		next.level = 6;
		next.kills = next.quota();
		paint(50);
		assertEquals(2, MainCanvas.screenState);
		assertEquals(1, canvas.game.level);
		assertEquals(null, GameState.bgImage);
	}

	@Test
	public void softKeysPauseAndOpenTheInGameMenu() {
		GameState game = play();
		// F2 pauses play: the frame count holds while painting.
		press(F2);
		assertEquals(11, MainCanvas.screenState);
		int frame = game.frame;
		paint(3);
		assertEquals(frame, game.frame);
		press(F2);
		assertEquals(9, MainCanvas.screenState);
		// F1 opens the in-game menu (state 3), and FIRE on its first entry resumes play.
		press(F1);
		assertEquals(3, MainCanvas.screenState);
		press(FIRE);
		assertEquals(9, MainCanvas.screenState);
		press(F1);
		paint(1);
		press(DOWN);
		press(FIRE);
		assertEquals(5, MainCanvas.screenState);
		paint(1);
		press(F2);
		assertEquals(3, MainCanvas.screenState);
		paint(1);
		press(DOWN);
		press(FIRE);
		// From -8, F2 returns to the in-game menu. Reopened, F1 there leads to the main menu.
		assertEquals(-8, MainCanvas.screenState);
		press(F2);
		assertEquals(3, MainCanvas.screenState);
		press(FIRE);
		press(F1);
		assertEquals(2, MainCanvas.screenState);
	}
}
