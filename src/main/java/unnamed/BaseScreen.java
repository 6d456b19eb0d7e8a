/*
 * Base class for the screens the canvas shows. Each lifecycle, input and paint hook is an empty
 * default for subclasses to override, and the boolean paint and event hooks return false unless a
 * subclass overrides them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen {
	
	public byte lastKey = -1;
	
	public GameCanvas canvas;
	
	/**
	 * Skips ASCII and ideographic spaces without drawing them; anchor 20 is Graphics.TOP |
	 * Graphics.LEFT.
	 */
	public static final void drawChar(Graphics g, char ch, int x, int y) {
		if(ch != ' ' && ch != '\u3000') {
			g.drawChar(ch, x, y, 20);
		}
	}

	/**
	 * Needs canvas to be assigned first, since it delegates to Canvas.getGameAction.
	 */
	public final int gameAction(int keyCode) {
		return this.canvas.getGameAction(keyCode);
	}

	public void show() {
	}

	public void hide() {
	}

	public void update() {
	}

	public void paint(Graphics g) {
	}

	public void keyPressed(int keyCode) {
	}

	public void keyReleased(int keyCode) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean paintOverlay(Graphics g) {
		return false;
	}

	public boolean paintMenu(Graphics g) {
		return false;
	}

	public boolean handleEvent(Graphics g, int code, Object data, int x, int y) {
		return false;
	}

	public boolean drawTitle(Graphics g, String title) {
		return false;
	}

}
