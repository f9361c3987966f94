/*
 * Holds the heroine's position, speed and image. A new one starts at x 108, y 280, and GameState
 * moves, clamps and draws it.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Player {
	public static final int WIDTH = 24, HEIGHT = 32;				//  主角图片大小
	public int x = (240 - WIDTH) / 2, y = 320 - HEIGHT - 8;		//  新主角在屏幕底部中间
	public int speedX, speedY;
	public Image image;

	/**
	 * 0 and 1 are the heroines of the select screen; the image is named by MainCanvas.roles.
	 */
	public void setRole(int role) {
		// The role indexes the canvas's roles array.
		image = MainCanvas.loadImage(GameMIDlet.instance.canvas.roles[role]);
	}

	public void draw(Graphics g) {
		g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
	}
}
