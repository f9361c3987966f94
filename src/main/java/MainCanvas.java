/*
 * Drives a 240x320 MIDP game screen as a state machine keyed by the static screenState: paint
 * draws the current state on each repaint, and keyPressed moves between states. Start-up runs a
 * logo (-3), then a digit animation (-4), then the intro and main menu (2). From the menu the path
 * runs through role select (7), a level banner (14), an opening curtain (8) and play (9), with
 * help, about, pause, in-game menu and exit prompts around them. Per-state counters in fields
 * advance by one on each paint, so animation speed follows the repaint rate. Play itself is
 * delegated to a GameState, which is replaced by a fresh one after a level clear or game over.
 */
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MainCanvas extends Canvas{
	public static final Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	static {
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
	}
	public GameState game;
	/**
	 * Starts at -3, so the first paint shows the first logo; it is static so static helpers such
	 * as drawTransition can change it.
	 */
	public static int screenState = -3;								// 程序目前所处在哪屏
	public Image logoImage;
	/**
	 * Filled by the constructor with the images named "0" to "8", which drawLogo's digit animation
	 * indexes.
	 */
	public Image[] digitImages = new Image[9];
	/**
	 * Loaded once at class initialisation; loadImage leaves null for any image that fails to load.
	 */
	public static Image bgImage = loadImage("kaijibg"), 
						 charImage = loadImage("kaijichar"),
						 mofaImage = loadImage("mofa"),
						 aryjjxImage = loadImage("aryjjx"),
						 menuImage = loadImage("caidan"),
						 menuCharImage = loadImage("caidanchar"),
						 menuSelect1Image = loadImage("caidanselect1"),
						 menuSelect2Image = loadImage("caidanselect2"),
						 menuBackImage = loadImage("menuback"),
						 select1Image = loadImage("select1"),
						 select2Image = loadImage("select2"),
						 select1NameImage = loadImage("select1name"),
						 select2NameImage = loadImage("select2name"),
						 arrowImage = loadImage("jiantou"),
						 select1EffectImage = loadImage("select1effect"),
						 select2EffectImage = loadImage("select2effect"),
						 xiaoluoliImage = loadImage("xiaoluoli"),
						 yujieImage = loadImage("yujie");
	static {
		loadImage("dragon1");
		loadImage("dragon2");
	}
	public int frameIndex = 0;										//  开机动画的帧序
	public int introStep = 0;										//  开机动画的步骤
	public int introBlink = 0;										//  aryjjx 图片帧序
	public boolean introDone = false;								//  开机动画是否完成
	/**
	 * One x offset per intro step (32 entries each), added to 32 in drawIntro; the large values
	 * keep a figure off the 240-wide screen, e.g. step 5 puts yujie at -200 + 32 = -168, and it
	 * slides in from step 12 (the char image from step 24).
	 */
	public int[] introYujieXOffsets = {-200, -200, -200, -200, -200, -200, -200, -200, -200, -200, -200, -200, -133, 
						-105, -86, -51, 2, 31, 31, 31, 31, 45, 58, 73, 73, 73, 73, 73, 73, 73, 73, 73},
				  introXiaoluoliXOffsets = {600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 600, 151, 117, 100, 
						62, 29, -2, -2, -2,-2, -32, -45, -45, -45, -45, -45, -45, -45, -45, -45, -45},
				  introCharXOffsets = {-400, -400, -400, -400, -400, -400, -400, -400, -400, -400, -400, -400, -400,
						-400, -400, -400, -400, -400, -400, -400, -400, -400, -400, -400, 152, 104, 81, 23, 9, 1, 1, 1};
	public boolean menuShown = false;								//  是否显示游戏menu图层
	public int menuFrame = 0;										//  各种帧序
	public int menuSelection = 0;
	/**
	 * Source rectangles {left, top, width, height} in menuCharImage, one per main menu entry,
	 * chosen by menuSelection.
	 */
	public int[][] menuCursorRects = {{0, 0, 52, 13}, {0, 26, 52, 13}, {0, 39, 52, 13}, {0, 91, 52, 13}, {0, 78, 52, 13}};
	public int cursorFrame = 0;
	/**
	 * Same layout for the in-game menu; drawGameMenu lists the first three at rows 20, 40 and 60.
	 */
	public int[][] gameMenuRects = {{0, 13, 52, 13}, {0, 26, 52, 13}, {0, 65, 52, 13}, {0, 52, 52, 13}};
	public int gameMenuSelection = 0;
	public int logoFrames = 0, logoCounter = 0;					//  Logo 帧序，计数器
	public int adShown = 0;
	/**
	 * Each element is an int[5] {x, y, frame, speed, type} from addSprite; drawSprites reads only
	 * the frame slot.
	 */
	public static Vector sprites = new Vector();

	public String[] roles = {"role1", "role2"};

	public int roleIndex = 0;

	/**
	 * Eight-step bob for the role portrait, indexed by roleFrame 0..7.
	 */
	public int[] roleYOffsets = {1, 1, 0, 0, -1, -1, 0, 0};
	/**
	 * Four-step nudge for the arrows, indexed by arrowFrame 0..3; the right arrow subtracts it
	 * instead of adding it.
	 */
	public int[] arrowXOffsets = {1, 0, -1, 0};
	
	public int roleFrame = 0;
	public int roleAnimCounter = 0;

	public int effectFrame = 0;
	public int arrowFrame = 0;
	public boolean paintFlip = false;
	public String[] messages = {"确认退出","是","否","更多精彩游戏","尽在游戏频道","wap.gamechannel.example","确认","退出",
			"链接游戏频道并退出","游戏，是否继续？","是否返回主菜单？"};
	
	public boolean wasHidden = false;
	public int paintCounter = 0;
	/**
	 * Shared frame counter for the opening curtain, level-clear and game-over effects; each one
	 * resets it to 0 when it finishes, so the next one starts from zero.
	 */
	public static int transitionStep = 0;
	public static final String[] aboutLines = {"示例游戏工作室","客服电话：","13800000000","邮箱：","service@mail.example"},
								  helpLines = {"游戏说明","神族和魔族已","经在天空界居","住了几万年，","两个种族的敌","对情绪随着时","间的流逝已经","渐渐淡忘，他","们共同建立了","中立城市天空","之城，并集合","两族精英开办","了神魔学院，","两族每年都会","将自己的后代","送到学院进修","。天空历112","3年，神族公","主安吉尔和魔","族公主艾薇尔","同时来到神魔","学院，作为两","族新一代的精","英，为了自己","和家族的荣誉","，她们参加了","校园危机试炼","，等待两位少","女的是什么样","的困难呢？让","我们一起来期","待吧···","游戏按键","方向键左:往左运动","方向键右:往右运动","方向键上:往上运动","方向键下:往下运动","数字5键:子弹开关","数字0键:必杀攻击","左软键：中途菜单","右软键：游戏暂停"};
	public int helpPage;
	public int helpPageCount;
	public boolean inGameMenu = false;
	/**
	 * Built once when the object is created, so its third label reflects inGameMenu at that
	 * moment; keyPressed uses the array's length (5) to wrap the main menu and length - 3 to wrap
	 * the in-game menu.
	 */
	public String[] menuItems = {"开始游戏", "帮        助", inGameMenu ? "返回菜单" : "关        于", "退出游戏", "更多游戏"};

	public MainCanvas() {
		setFullScreenMode(true);
		game = new GameState();
		// Images named "0" to "8" go into the nine slots.
		for (int i = 0; i < 9; i++) {
			digitImages[i] = loadImage(i + "");
		}
	}

	/**
	 * Draws one intro frame and advances it: the backdrop depends on introStep (black for steps
	 * 0-11, the background for 12-16, white flashes at 17 and 19), then the magic circle and the
	 * three figures are drawn at that step's offsets.
	 */
	private void drawIntro(Graphics g) {
		if (introStep < 12) {
			g.setColor(0x0);
			g.fillRect(0, 0, 240, 320);
		} else if (introStep >= 12 && introStep < 17) {
			g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else {
			if (introStep == 17) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);
			} else if (introStep == 18) {
				g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			} else if (introStep == 19) {
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);
			} else if (introStep >= 20) {
				g.drawImage(bgImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}
		// frameIndex cycles 0..2 and picks a 104-pixel-wide column, e.g. frame 2 shows source x
		// 208..311.
		drawImageClip(g, mofaImage, 70, 116, frameIndex * 104, 0, 104, 103);
		g.drawImage(yujieImage, introYujieXOffsets[introStep] + 32, 60, Graphics.TOP | Graphics.LEFT);
		g.drawImage(xiaoluoliImage, introXiaoluoliXOffsets[introStep] + 32, 55, Graphics.TOP | Graphics.LEFT);
		g.drawImage(charImage, introCharXOffsets[introStep] + 32, 116, Graphics.TOP | Graphics.LEFT);
		frameIndex++;
		// 控制开机动画效果
		if (frameIndex > 2) {
			frameIndex = 0;
		}
		introStep++;

		// From here on the step stays pinned at the last index (31), so the figures stay put while
		// the prompt cycles through five 13-pixel rows; introDone lets keyPressed reveal the menu.
		if (introStep >= introYujieXOffsets.length - 1) {
			if (menuShown == false) {
				drawImageClip(g, aryjjxImage, 79, 248, 0, introBlink * 13, 88, 13);
			}
			introStep = introYujieXOffsets.length - 1;
			introDone = true;
			introBlink++;
			if (introBlink > 4) {
				introBlink = 0;
			}
		}
	}

	/**
	 * Keeps the intro animating underneath, then, once menuShown is set, draws the menu panel, two
	 * arrow halves, the animated highlight and the label of the selected entry.
	 */
	private void drawMenuOverlay(Graphics g) {
		drawIntro(g);
		// Indexed by cursorFrame 0..7; for frames 4-7 the upper arrow rises and the lower one
		// drops by a pixel, e.g. y 235 and 275 become 234 and 276.
		int[] selectOffsets = {0, 0, 0, 0, -1, -1, -1, -1};
		if (menuShown) {
			g.drawImage(menuImage, 58, 244, Graphics.TOP | Graphics.LEFT);
			drawImageClip(g, menuSelect2Image, 115, 160 + selectOffsets[cursorFrame] + 75, 9, 0, 9, 7);
			drawImageClip(g, menuSelect2Image, 115, 200 - selectOffsets[cursorFrame] + 75, 0, 0, 9, 7);
			drawImageClip(g, menuSelect1Image, 75, 247, 0, menuFrame * 23, 89, 23);
			drawImageClip(g, menuCharImage, 94, 251, menuCursorRects[menuSelection][0], menuCursorRects[menuSelection][1], 
					menuCursorRects[menuSelection][2], menuCursorRects[menuSelection][3]);
			cursorFrame++;
			if (cursorFrame > 7) {
				cursorFrame = 0;
			}
			menuFrame++;
			if (menuFrame > 2) {
				menuFrame = 0;
			}
		}
	}

	/**
	 * The highlight y follows gameMenuSelection in 20-pixel steps: selection 2 puts it at 56,
	 * behind the third label at 60.
	 */
	private void drawGameMenu(Graphics g) {
		fillScreen(g, 0x0);
		drawImageClip(g, menuSelect1Image, 76, 16 + gameMenuSelection * 20, 0, menuFrame * 23, 89, 23);
		// Only the first three rects are drawn. This matches gameMenuSelection, which keyPressed keeps
		// within 0..menuItems.length-3 = 0..2.
		for (int i = 0; i < gameMenuRects.length - 1; i++) {
			drawImageClip(g, menuCharImage, 94, 20 + i * 20, gameMenuRects[i][0], gameMenuRects[i][1], gameMenuRects[i][2], gameMenuRects[i][3]);
		}
		menuFrame++;
		if (menuFrame > 2) {
			menuFrame = 0;
		}
	}

	/**
	 * Draws the text twice in two colours. The first pass is clipped to the 20 rows starting at y
	 * and the second to rows from y + 8, so the lower part is painted over in the darker colour.
	 * The clip is then reset to the full screen.
	 */
	public static void drawShadowText(Graphics g, String text, int x, int y) {
		g.setClip(0, y, 240, 20);
		g.setColor(255, 180, 21);
		g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, y + 8, 240, 20);
		g.setColor(217, 128, 0);
		g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
		g.setClip(0, 0, 240, 320);
	}

	private static void fillScreen(Graphics g, int color) {
		g.setColor(color);
		g.fillRect(0, 0, 240, 320);
	}

	/**
	 * While logoImage is null, types 1-4 load an image, which the block below shows for 11 paints
	 * before clearing it and moving to state -4. Type 5 loads no image and runs one step of the
	 * digit animation directly.
	 */
	private void drawLogo(Graphics g, int type) { // 1:firstLogo, 2:sp, 3-4:last, 5:数字动画
		if (logoImage == null) {
			switch (type) {
			case 1:
				logoImage = loadImage("firstLogo");
				break;
			case 2:
				logoImage = loadImage("sp");
				break;
			case 3:
				logoImage = loadImage("last");
				break;
			case 4:
				logoImage = loadImage("last");
				break;
			case 5:
				try {
					// One step per paint: counts 1-10 show images 1, 2 and 3 on the left, centre
					// and right; counts 11-33 cycle slots through images 4-6 and fix them one by
					// one to 1, 7 and 8; count 45 ends in the main menu.
					logoCounter++;
					fillScreen(g, 0x0);
					g.drawImage(digitImages[0], 120, 160, Graphics.HCENTER | Graphics.VCENTER);
					if (logoCounter < 11) {
						g.drawImage(digitImages[2], 120, 148, Graphics.HCENTER | Graphics.VCENTER);// 中
						g.drawImage(digitImages[1], 120 - digitImages[2].getWidth() - 2, 148, Graphics.HCENTER | Graphics.VCENTER);// 左
						g.drawImage(digitImages[3], 120 + digitImages[2].getWidth() + 2, 148, Graphics.HCENTER | Graphics.VCENTER);// 右
					} else if (logoCounter < 16) {
						// 4 + count % 3 cycles 4, 5, 6; e.g. count 13 gives image 5.
						g.drawImage(digitImages[4 + logoCounter % 3], 120, 148, Graphics.HCENTER | Graphics.VCENTER);
					} else if (logoCounter < 20) {
						g.drawImage(digitImages[4 + logoCounter % 3], 120, 148, Graphics.HCENTER | Graphics.VCENTER);
						// (count + 2) % 3 equals (count - 1) % 3, so the side slot shows the image
						// the centre had one paint earlier.
						g.drawImage(digitImages[4 + (logoCounter + 2) % 3], 120 - digitImages[2].getWidth() - 2, 148, Graphics.HCENTER | Graphics.VCENTER);
					} else if (logoCounter < 26) {
						g.drawImage(digitImages[4 + logoCounter % 3], 120, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[4 + (logoCounter + 2) % 3], 120 - digitImages[2].getWidth() - 2, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[4 + (logoCounter + 2) % 3], 120 + digitImages[2].getWidth() + 2, 148, Graphics.HCENTER | Graphics.VCENTER);
					} else if (logoCounter < 30) {
						g.drawImage(digitImages[1], 120, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[4 + (logoCounter + 2) % 3], 120 - digitImages[2].getWidth() - 2, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[4 + (logoCounter + 2) % 3], 120 + digitImages[2].getWidth() + 2, 148, Graphics.HCENTER | Graphics.VCENTER);
					} else if (logoCounter < 34) {
						g.drawImage(digitImages[1], 120, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[7], 120 - digitImages[2].getWidth() - 2, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[4 + (logoCounter + 2) % 3], 120 + digitImages[2].getWidth() + 2, 148, Graphics.HCENTER | Graphics.VCENTER);
					} else if (logoCounter < 45) {
						g.drawImage(digitImages[1], 120, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[7], 120 - digitImages[2].getWidth() - 2, 148, Graphics.HCENTER | Graphics.VCENTER);
						g.drawImage(digitImages[8], 120 + digitImages[2].getWidth() + 2, 148, Graphics.HCENTER | Graphics.VCENTER);
					} else if (logoCounter == 45) {
						screenState = 2;
						logoCounter = 0;
					}
				} catch (Exception e) {
					System.out.println("error in loadLogo");
					e.printStackTrace();
				}
				break;
			}
		}
		if (logoImage != null) {
			// Shows the image for paints 1-11; on the 12th it drops the image and moves on to the
			// digit animation (-4).
			logoFrames++;
			if (logoFrames < 12) {
				fillScreen(g, 0x0);
				g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			} else {
				logoImage = null;
				screenState = -4;
			}
		}
	}

	/**
	 * Queues a falling-particle burst; its frame counter (index 2) starts at 0, and drawSprites
	 * removes it after 17 frames.
	 */
	private static void addSprite(int x, int y, int speed, int type) {
		// 下标 2 为动画帧序，初始为 0
		sprites.addElement(new int[] { x, y, 0, speed, type });
	}

	/**
	 * Draws each queued burst as five particles at fixed x positions, moved down by that burst's
	 * frame.
	 */
	private static void drawSprites(Graphics g) {
		// Walks backwards down to sprite 0 so removeElementAt(i) cannot shift an entry not yet visited.
		for (int i = sprites.size() - 1; i >= 0; i--) {
			int[] sprite = (int[]) sprites.elementAt(i);
			byte[] frameMap = {0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 
					1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2};
			// Total drop for each frame, with steps growing from 2 to 5 pixels; its length (17) is
			// a burst's lifetime, while frameMap picks the 10-pixel image row, cycling 0, 1, 2.
			byte[] frameOffsets = {0, 2, 4, 6, 8, 11, 14, 17, 20, 24, 28, 32, 36, 41, 46, 51, 56};
			drawImageClip(g, select1EffectImage, 80, 198 + frameOffsets[sprite[2]], 0, frameMap[sprite[2]] * 10, 11, 10);
			drawImageClip(g, select1EffectImage, 93, 210 + frameOffsets[sprite[2]], 0, frameMap[sprite[2]] * 10, 11, 10);
			drawImageClip(g, select1EffectImage, 108, 203 + frameOffsets[sprite[2]], 0, frameMap[sprite[2]] * 10, 11, 10);
			drawImageClip(g, select1EffectImage, 123, 214 + frameOffsets[sprite[2]], 0, frameMap[sprite[2]] * 10, 11, 10);
			drawImageClip(g, select1EffectImage, 138, 205 + frameOffsets[sprite[2]], 0, frameMap[sprite[2]] * 10, 11, 10);
			sprite[2]++;
			if (sprite[2] == frameOffsets.length) {
				sprites.removeElementAt(i);
			}
		}
	}

	/**
	 * Shows the highlighted role. Role 0 gets a new particle burst every fifth paint; role 1 gets
	 * a two-spot effect cycling through four 28-pixel frames. Both bob via roleYOffsets and share
	 * the bouncing arrows.
	 */
	private void drawRoleSelect(Graphics g) {
		if (roleIndex == 0) {
			g.drawImage(select1Image, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(select1NameImage, 240, 0, Graphics.TOP | Graphics.RIGHT);
			g.drawImage(xiaoluoliImage, 43, 77 + roleYOffsets[roleFrame], Graphics.TOP | Graphics.LEFT);
			// The counter runs 1..5, then resets to 0 and is raised to 1 in the same paint, so a
			// burst is added once per five paints and, at 17 frames each, up to four are alive at
			// once.
			if (roleAnimCounter == 1) {
				addSprite(0, 0, 0, 0);
			}
			if (roleAnimCounter > 4) {
				roleAnimCounter = 0;
			}
			roleAnimCounter++;
		} else {
			g.drawImage(select2Image, 0, 0, Graphics.TOP | Graphics.LEFT);
			g.drawImage(yujieImage, 43, 77 + roleYOffsets[roleFrame], Graphics.TOP | Graphics.LEFT);
			g.drawImage(select2NameImage, 0, 320, Graphics.LEFT | Graphics.BOTTOM);
			//selected animation
			drawImageClip(g, select2EffectImage, 53, 107, effectFrame * 28, 0, 28, 44);
			drawImageClip(g, select2EffectImage, 152, 124, effectFrame * 28, 0, 28, 44);
			effectFrame++;
			if (effectFrame > 3) {
				effectFrame = 0;
			}
		}
		roleFrame++;
		if (roleFrame > 7) {
			roleFrame = 0;
		}
		// The right arrow sits at 203 minus the nudge, so its 37-pixel width ends near the right
		// edge, and it uses the image's second 27-pixel row.
		drawImageClip(g, arrowImage, arrowXOffsets[arrowFrame], 160, arrowFrame * 37, 0, 37, 27);
		drawImageClip(g, arrowImage, 203 - arrowXOffsets[arrowFrame], 160, arrowFrame * 37, 27, 37, 27);
		arrowFrame++;
		if (arrowFrame > 3) {
			arrowFrame = 0;
		}
	}

	/**
	 * Each case draws its screen and may advance counters or change screenState for the next
	 * paint.
	 */
	public final void paint(Graphics g) {
		paintFlip = !paintFlip;
		switch (screenState) {
		case -8://返回主菜单提示
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			// The image is reloaded on every paint of these prompt states; state -6 instead draws
			// whatever logoImage the previous state left.
			logoImage = loadImage("last");
			g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xffffff);
			g.setFont(smallFont);
			g.drawRect(5, 5, 230, 310);
			g.setColor(0xff0000);
			// Centred by halving the free width: a 100-pixel string gives (240 - 100 - 1) >>> 1 =
			// 69.
			g.drawString(
					messages[10],
					((240 - smallFont.charsWidth(messages[10].toCharArray(), 0,
							messages[10].length())) - 1) >>> 1,
					(320 - smallFont.getHeight()) >>> 1, 0);
			g.setColor(0xffffff);
			g.drawString(messages[1], 5, 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(messages[2], 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case -7://链接游戏频道提示
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			logoImage = loadImage("last");
			g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xffffff);
			g.drawRect(5, 5, 230, 310);
			g.setColor(0xff0000);
			g.drawString(messages[8], (240 - g.getFont().charsWidth(messages[8].toCharArray(), 0, messages[8].length())) >>> 1,(320-g.getFont().getHeight())>>>1, 0);
			// The second line sits one font height below the first.
			g.drawString(messages[9], (240 - g.getFont().charsWidth(messages[9].toCharArray(), 0, messages[9].length())) >>> 1,((320-g.getFont().getHeight())>>>1 )+g.getFont().getHeight(), 0);
			g.setColor(0xffffff);
			g.drawString(messages[1], 5, 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(messages[2], 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case -6://结束界面
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xffffff);
			g.setFont(smallFont);
			g.drawRect(5, 5, 230, 310);
			g.setColor(0xff0000);//红色文本为3行
			// Shift binds looser than minus, so this is (240 - width) >>> 1; the three lines are
			// spaced by the font height plus 3.
			g.drawString(messages[3], 240 - smallFont.charsWidth(messages[3].toCharArray(), 0, messages[3].length()) >>> 1, ((320-smallFont.getHeight()) >>> 1)-(3+smallFont.getHeight()), 0);
			g.drawString(messages[4], 240 - smallFont.charsWidth(messages[4].toCharArray(), 0, messages[4].length()) >>> 1, (320-smallFont.getHeight()) >>> 1, 0);
			g.drawString(messages[5], 240 - smallFont.charsWidth(messages[5].toCharArray(), 0, messages[5].length()) >>> 1, ((320-smallFont.getHeight()) >>> 1)+(3+smallFont.getHeight()), 0);
			g.setColor(0xffffff);
			g.drawString(messages[6], 5, 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(messages[7], 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case -5://确认退出
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
			logoImage = loadImage("last");
			g.drawImage(logoImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
			g.setColor(0xffffff);
			g.drawRect(5, 5, 230, 310);
			g.setColor(0xff0000);
			g.drawString(
					messages[0],
					((240 - smallFont.charsWidth(messages[0].toCharArray(), 0,
							messages[0].length())) - 1) >>> 1,
					(320 - smallFont.getHeight()) >>> 1, 0);
			g.setColor(0xffffff);
			// The two corner labels are in the reverse order from the other prompts.
			g.drawString(messages[2], 5, 315, Graphics.BOTTOM | Graphics.LEFT);
			g.drawString(messages[1], 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
			break;
		case -4:
			drawLogo(g, 5);
			break;
		case -3:
			drawLogo(g, 1);
			break;
		case 2:
			// Clearing inGameMenu here makes help return to the main menu rather than the in-game
			// menu.
			inGameMenu = false;
			fillScreen(g, 0xffffff);
			drawMenuOverlay(g);
			break;
		case 3:// 游戏中菜单
			inGameMenu = true;
			drawGameMenu(g);
			break;
		case 5:// 帮助
			fillScreen(g, 0xffffff);
			drawHelp(g);
			break;
		case 6:// 关于
			fillScreen(g, 0xffffff);
			drawAbout(g);
			break;
		case 7:// 角色选择
			game.gameOver = false;
			drawRoleSelect(g);
			drawSprites(g);
			break;
		case 8:
			// Opening curtain: the level runs and draws underneath while drawTransition opens
			// black bars over it; after 30 paints it switches to play (9).
			game.update();
			game.drawBackground(g);
			game.drawEnemies(g);
			game.drawBullets(g);
			game.drawItems(g);
			HudRenderer.draw(g);
			game.player.draw(g);
			drawTransition(g);
			break;
		case 9:// 游戏进行
			game.paintGame(g);
			if (game.gameOver) {
				drawGameOver(g);
			}
			if (game.levelClear) {
				drawLevelClear(g);
			}
			break;
		case 11:
			// Pause draws only the label, with no fill.
			drawShadowText(g, "暂     停", 120, 160);
			break;
		case 14:
			fillScreen(g, 0x0);
			drawLevelBanner(g);
			break;
		}
	}

	/**
	 * Called when the canvas is hidden; a running game is switched to pause.
	 */
	public final void hideNotify() {
		wasHidden = true;
		if (screenState == 9) {
			screenState = 11;
		}
	}

	public final void showNotify() {
		if (adShown == 0 && wasHidden) {
			// Constructed without keeping a reference here.
			new LevelView();
		}
		repaint();
	}

	/**
	 * Takes two paints: the first shows the level number, and the second loads the level and
	 * starts the opening curtain (8); paint clears the screen to black before each call.
	 */
	private void drawLevelBanner(Graphics g) {
		paintCounter++;
		if (paintCounter == 1) {
			g.setColor(0xff);
			drawShadowText(g, "第     " + game.level + "       关", 120, 160);
		} else if (paintCounter == 2) {
			GameState.loadLevel();
			paintCounter = 0;
			screenState = 8;
		}
	}

	private static void drawTransition(Graphics g) {
		// Bars of width 120 - 4 * step shrink from both edges: step 10 leaves 80 pixels each, step
		// 29 leaves 4.
		if (transitionStep < 30) {
			g.setColor(0x0);
			g.fillRect(0, 0, 120 - transitionStep * 4, 320);
			g.fillRect(120 + transitionStep * 4, 0, 120 - transitionStep * 4, 320);
		}
		transitionStep++;
		if (transitionStep == 30) {
			screenState = 9;
			transitionStep = 0;
		}
	}

	/**
	 * Closes black bars inward by 2 pixels per paint while the player is set to move straight up.
	 * At step 50 it either starts the next level in a fresh GameState or, after level 6, returns
	 * to the main menu.
	 */
	private void drawLevelClear(Graphics g) {
		if (transitionStep < 50) {
			drawShadowText(g, game.level < 6 ? "过    关" : "恭喜,您已通关",
					120, 160);
			g.setColor(0x0);
			game.player.speedX = 0;
			game.player.speedY = -4;
			g.fillRect(0, 0, transitionStep * 2, 320);
			g.fillRect(240 - transitionStep * 2, 0, transitionStep * 2, 320);
		}
		transitionStep++;
		if (transitionStep == 50) {
			if (game.level < 6) {
				game.clearLevel();
				// Level, soul, score, health and sub-weapon are read out before game is replaced,
				// then written into the new one.
				int level = game.level, soul = game.soul, score = game.score, health = game.health, subWeapon = game.subWeapon;
				game = null;
				game = new GameState();
				game.subWeapon = subWeapon;
				game.health = health;
				game.level = level;
				game.soul = soul;
				game.score = score;
				// The new player gets the chosen role again.
				game.player.setRole(roleIndex);
				screenState = 8;
			} else {
				game.clearAll();
				game = null;
				game = new GameState();
				game.level = 1;
				roleIndex = 0;
				screenState = 2;
			}
			transitionStep = 0;
		}
	}

	/**
	 * The counter is raised before use: bars grow 3 pixels per paint for paints 1-29, a black
	 * screen with the text follows for 30-49, and at 50 a new GameState keeping only the level is
	 * made and the main menu is shown.
	 */
	private void drawGameOver(Graphics g) {
		g.setColor(0x0);
		transitionStep++;
		if (transitionStep < 30) {
			g.fillRect(0, 0, transitionStep * 3, 320);
			g.fillRect(240 - transitionStep * 3, 0, transitionStep * 3, 320);
		} else if (transitionStep < 50) {
			g.setColor(0x0);
			g.fillRect(0, 0, 240, 320);
			drawShadowText(g, "游 戏 结 束", 120, 150);
		} else {
			g.setColor(0x0);
			g.fillRect(0, 0, 240, 320);
			drawShadowText(g, "游 戏 结 束", 120, 150);
			int level = game.level;
			game = null;
			game = new GameState();
			game.level = level;
			roleIndex = 0;
			screenState = 2;
			transitionStep = 0;
		}
	}

	private void drawAbout(Graphics g) {
		fillScreen(g, 0x0);
		g.setFont(smallFont);
		drawShadowText(g, "关     于", 120, 15);// 关于
		g.setFont(smallFont);
		for (int i = 0; i < aboutLines.length; i++) {
			drawShadowText(g, aboutLines[i], 120, 40 + i * 20);
		}
		drawImageClip(g, menuBackImage, 0, 308, 0, 0, 12, 12);
		drawImageClip(g, menuBackImage, 228, 308, 12, 0, 12, 12);
	}

	private void drawHelp(Graphics g) {
		fillScreen(g, 0x0);
		int linePerPage = 6;
		helpPageCount = (helpLines.length - 1) / linePerPage + 1;
		// Wraps a page that is out of range, e.g. -1 becomes (-1 + 7) % 7 = 6.
		if (helpPage >= helpPageCount || helpPage < 0) {
			helpPage = (helpPage + helpPageCount) % helpPageCount;
		}
		int startLine = helpPage * linePerPage;
		g.setFont(smallFont);
		drawShadowText(g, "游戏帮助", 120, 15);
		g.setFont(smallFont);
		g.setColor(0xf0f0ff);
		for (int i = 0; i < linePerPage && startLine + i < helpLines.length; i++) {
			g.drawString(helpLines[startLine + i], 120, 40 + i * 20, Graphics.TOP | Graphics.HCENTER);
		}
		// Arrows appear only where a neighbouring page exists.
		if (helpPage != 0) {
			g.drawString("<<", 118, 180, Graphics.TOP | Graphics.RIGHT);
		}
		if (helpPage != helpPageCount - 1) {
			g.drawString(">>", 122, 180, Graphics.TOP | Graphics.LEFT);
		}
		drawImageClip(g, menuBackImage, 0, 308, 0, 0, 12, 12);
		drawImageClip(g, menuBackImage, 228, 308, 12, 0, 12, 12);
	}

	/**
	 * Dispatches on screenState; most cases only change screenState or a selection, and the next
	 * paint shows the result.
	 */
	public final void keyPressed(int key) {
		switch (screenState) {
		case 9:
			switch (key) {
			// -7 pauses and -6 opens the in-game menu (only while the game is running and lives
			// remain); the key is then still passed on to the game.
			case -7:
				screenState = 11;
				break;
			case -6:
				if (game.gameOver == false && game.lives > 0) {
					screenState = 3;
				}
				break;
			}
			game.keyPressed(key);
			return;
		// -7 resumes play, constructing a LevelView first when adShown is 0.
		case 11:
			switch (key) {
			case -7:
				if (adShown == 0) {
					new LevelView();
				}
				screenState = 9;
			}
			return;
		case 3:
			switch (key) {
			case -1:
				if (gameMenuSelection > 0) {
					gameMenuSelection--;
				} else {
					// Wraps within 0..2, since menuItems.length - 3 is 2.
					gameMenuSelection = menuItems.length - 3;
				}
				break;
			case -2:
				if (gameMenuSelection < menuItems.length - 3) {
					gameMenuSelection++;
				} else {
					gameMenuSelection = 0;
				}
				break;
			case -5:
			case -6:
			case KEY_NUM5:
				switch (gameMenuSelection) {
				case 0://返回游戏
					screenState = 9;
					return;
				case 1://游戏说明
					screenState = 5;
					return;
				case 2://返回主菜单
					screenState = -8;
					return;
				case 4:
					screenState = -5;
					return;
				}
			}
			return;
		case 5:
			switch(key){
			case -7:
			case -6:
				// Returns to whichever menu the help was opened from, as recorded in inGameMenu by
				// paint.
				if (inGameMenu) {
					screenState = 3;
				} else {
					screenState = 2;
				}
				break;
			case -3:
				if(helpPage > 0) {
					helpPage -= 1;
					return;
				}
				return;
			case -4:
				// helpPageCount is set by drawHelp, so it holds the count from the last paint.
				if(helpPage < helpPageCount - 1) {
					helpPage += 1;
					return;
				}
				return;
			}
			return;
		case 6:
			switch(key){
			case -7:
			case -6:
				screenState = 2;
				return;
			}
			return;
		case 7:
			switch (key) {
			case -4:
				// Clearing sprites drops the bursts of the role being left; the selection wraps
				// over the two roles.
				sprites.removeAllElements();
				if (roleIndex > 0) {
					roleIndex--;
					return;
				}
				roleIndex = roles.length - 1;
				return;
			case -3:
				sprites.removeAllElements();
				if (roleIndex < roles.length - 1) {
					roleIndex++;
					return;
				}
				roleIndex = 0;
				return;
			case KEY_NUM5:
			case -5:
			case -6:
				sprites.removeAllElements();
				// Confirming sets the role on the current player before the level banner (14).
				game.player.setRole(roleIndex);
				screenState = 14;
				return;
			case -7:
				sprites.removeAllElements();
				screenState = 2;
				return;
			}
			return;
		case 2:
			// While the menu is hidden, the first key after the intro only reveals it and is
			// consumed.
			if (!menuShown && introDone) {
				menuShown = true;
				return;
			}
			if(menuShown) {
				switch (key) {
				case -1:
					if (menuSelection > 0) {
						menuSelection--;
						return;
					}
					menuSelection = menuItems.length - 1;
					return;
				case -2:
					if (menuSelection < menuItems.length - 1) {
						menuSelection++;
						return;
					}
					menuSelection = 0;
					return;
				case KEY_NUM5:
				case -5:
				case -6:
					switch (menuSelection) {
					case 0://开始游戏
						screenState = 7;
						// A new run starts on the current GameState at level 1 with sub-weapon 0.
						game.reset();
						game.level = 1;
						game.subWeapon = 0;
						return;
					case 1://帮助
						screenState = 5;
						return;
					case 2://关于
						screenState = 6;
						return;
					case 3://退出游戏
						screenState = -7;
						return;
					case 4://更多游戏
						screenState = -5;
						return;
					}
				}
			}
			return;
		// -7 goes back to the in-game menu and -6 goes to the main menu.
		case -8:
			switch (key) {
			case -7:
				screenState = 3;
				return;
			case -6:
				screenState = 2;
				return;
			}
			return;
		case -7:
			switch(key){
			case -7:
				screenState = 2;
				return;
			case -6:
				try {
					// quit runs in finally after a short pause, so the program exits even if the
					// request throws.
					GameMIDlet.instance.platformRequest("http://gamechannel.example/go");
				} catch (ConnectionNotFoundException cnfe) {
					cnfe.printStackTrace();
				} finally {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					GameMIDlet.quit();
				}
				return;
			}
			return;
		case -6:
			switch (key) {
			case -7:
				GameMIDlet.quit();
				return;
			case -6:
				try {
					GameMIDlet.instance.platformRequest("http://gamechannel.example/go");
				} catch (ConnectionNotFoundException cnfe) {
					cnfe.printStackTrace();
				} finally {
					try {
						Thread.sleep(100);
						// Here quit runs only if the pause returns normally.
						GameMIDlet.quit();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				return;
			}
			return;
		// -7 moves on to the end screen (-6) and -6 goes back to the main menu.
		case -5:
			switch (key) {
			case -7:
				screenState = -6;
				return;
			case -6:
				screenState = 2;
				return;
			}
			return;
		case 14:
		case 8:
			return;
		default:
			return;
		}
	}

	public final void keyReleased(int key) {
		// Forwarded in every state.
		game.keyReleased();
	}

	/**
	 * Loads /images/<name>.png; on any failure it prints the trace and returns null.
	 */
	public static Image loadImage(String fileName) {
		Image i = null;
		try {
			i = Image.createImage("/images/" + fileName + ".png");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return i;
	}

	/**
	 * True when the rectangle overlaps the 240x320 screen, e.g. x -104 with width 104 is false and
	 * x -103 is true.
	 */
	private static boolean isOnScreen(int x, int y, int width, int height) {
		return x > -width && x < 240 && y > -height && y < 320;
	}

	/**
	 * Shows the width x height part of img whose top-left is (left, top) at (x, y): the clip
	 * limits drawing to the destination, and the image is shifted by (left, top). The clip is then
	 * reset to a 3600x640 area.
	 */
	public static void drawImageClip(Graphics g, Image img, int x, int y, int left, int top, int width, int height) {
		if (isOnScreen(x, y, width, height)) {
			g.setClip(x, y, width, height);
			g.drawImage(img, x - left, y - top, 0);
			g.setClip(0, 0, 240 * 15, 320 * 2);
		}
	}

	/**
	 * Regions wholly off screen are skipped; the rest are drawn mirrored left to right.
	 */
	public static void drawImageRegion(Graphics g, Image src, int xDest, int yDest, int xSrc, int ySrc, int width, int height) {
		if (isOnScreen(xDest, yDest, width, height)) {
			// Mirrors the region horizontally.
			g.drawRegion(src, xSrc, ySrc, width, height, Sprite.TRANS_MIRROR, xDest, yDest, Graphics.TOP | Graphics.LEFT);
		}
	}

}
