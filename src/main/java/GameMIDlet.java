/*
 * Runs a frame loop on its own thread that repaints the canvas ten times a second, and stops that
 * loop by clearing the loop field. startApp keeps the canvas it made the first time and starts a
 * fresh thread on each call. pauseApp and destroyApp only clear the field, so the thread leaves at
 * its next check.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet implements Runnable {
	public static GameMIDlet instance;
	public MainCanvas canvas;
	/**
	 * Volatile, so the loop thread sees the null that pauseApp writes from another thread.
	 */
	private volatile Thread loop;											//  帧循环线程，null 时停止

	protected void startApp() {
		instance = this;
		if (canvas == null) {
			canvas = new MainCanvas();
		}
		Display.getDisplay(this).setCurrent(canvas);
		loop = new Thread(this);
		loop.start();
	}

	protected void pauseApp() {
		loop = null;
	}

	protected void destroyApp(boolean unconditional) {
		loop = null;
	}

	/**
	 * MainCanvas has no loop of its own: each paint moves every animation one step.
	 */
	public void run() {
		Thread self = Thread.currentThread();
		// Compares with its own thread rather than testing for null, so an old thread left over
		// from a pause and restart also exits.
		while (loop == self) {
			canvas.repaint();
			// Waits for the paint to finish, so each pass is one game frame followed by the 100 ms
			// sleep.
			canvas.serviceRepaints();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/**
	 * Uses the static instance, so it works only after startApp has run.
	 */
	public static void quit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
