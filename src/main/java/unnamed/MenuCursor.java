package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/** The cursor over the entries of one menu level; FIRE or the left soft key confirms. */
public final class MenuCursor {
	private Vector[] levels;
	public int level = 1;
	public int index;
	public int inputLock;

	public MenuCursor(Vector[] levels) {
		this.levels = levels;
	}

	public final void move(int step) {
		int count = this.levels[this.level].size();
		this.index = (this.index + step + count) % count;
	}

	/** Returns 2 when the entry is confirmed, else 0; while locked it drops one pressed key. */
	public final int poll() {
		int action = ScreenHelper.pressed;
		ScreenHelper.pressed = 0;
		if (this.inputLock != 0) {
			this.inputLock = 0;
			return 0;
		}
		return action == Canvas.FIRE || action == -6 ? 2 : 0;
	}

	public final void paint(BaseScreen screen, Graphics g, int x, int y) {
		screen.paintMenu(g);
	}
}
