package Engine;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

/**
 * The MIDlet the host starts. It creates the game canvas once and passes pause and resume on to
 * it. paid stays false until the billing server answers that the game is paid.
 */
public final class Midlet extends MIDlet {
	public static Midlet instance;
	public static boolean paid = false;
	public static String netResult;
	private GameCanvas canvas;

	public Midlet() {
		instance = this;
	}

	protected final void startApp() {
		if (this.canvas == null) {
			this.canvas = new GameCanvas();
			Display.getDisplay(this).setCurrent(this.canvas);
		} else {
			this.canvas.resume();
		}
	}

	protected final void pauseApp() {
		this.canvas.pause();
	}

	protected final void destroyApp(boolean unconditional) {
	}

	/** Reads an application property of the JAD or manifest. */
	public static String getAttribute(String key) {
		return instance.getAppProperty(key);
	}

	public static void exitApp() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
	}
}
