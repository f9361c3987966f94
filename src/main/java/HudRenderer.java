/*
 * Draws the HUD text over the field, taking the game from the running MIDlet's canvas, so it needs
 * startApp to have run. Health and lives sit at the left, and soul and score are right-aligned at
 * x 238.
 */
import javax.microedition.lcdui.Graphics;

public class HudRenderer {
	/**
	 * Health, lives, soul and score of the game in play, along the top of the field.
	 */
	public static void draw(Graphics g) {
		GameState game = GameMIDlet.instance.canvas.game;
		g.setFont(MainCanvas.smallFont);
		g.setColor(0xffffff);
		g.drawString("血:" + game.health + "  命:" + game.lives, 2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString("魂:" + game.soul + "  分:" + game.score, 238, 2, Graphics.TOP | Graphics.RIGHT);
	}
}
