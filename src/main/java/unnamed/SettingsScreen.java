package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Screen 2, the choice list of command 37: in choice mode the items the script named, otherwise
 * the items owned (state 1). UP/DOWN move, FIRE gives the item's id to the script as result, F2
 * gives 0; then the walking map returns. The script waits while the list is shown.
 */
public final class SettingsScreen extends BaseScreen {
	public static boolean choiceMode;
	public Vector choiceList = new Vector();
	private int cursor;

	public final void show() {
		if (!choiceMode) {
			this.choiceList.removeAllElements();
			for (int id = 0; id < SpriteBank.itemCount(); id++) {
				if (SpriteBank.hasItem(id, 1)) {
					this.choiceList.addElement(SpriteBank.getItem(id));
				}
			}
		}
		this.cursor = 0;
		this.canvas.gameScreen.activeCount++;
		this.canvas.gameScreen.busyCount++;
	}

	public final void keyPressed(int keyCode) {
		int action = this.gameAction(keyCode);
		int size = this.choiceList.size();
		if (action == Canvas.UP && size > 0) {
			this.cursor = (this.cursor + size - 1) % size;
		}
		if (action == Canvas.DOWN && size > 0) {
			this.cursor = (this.cursor + 1) % size;
		}
		if (action == Canvas.FIRE && size > 0) {
			this.leave(((ChoiceOption) this.choiceList.elementAt(this.cursor)).id);
		}
		if (action == -7) {
			this.leave(0);
		}
	}

	private void leave(int result) {
		GameScreen game = this.canvas.gameScreen;
		game.resultCode = result;
		game.activeCount--;
		game.busyCount--;
		game.changeScreen(4);
	}

	public final void paint(Graphics g) {
		g.drawImage(this.canvas.sceneState.layerBuffers[0], 0, 0, 20);
		int rows = Math.min(this.choiceList.size(), 12);
		int first = Math.max(0, this.cursor - rows + 1);
		GameUtil.drawPanel(g, 30, 40, 180, rows * 20 + 12, GameUtil.palette);
		for (int i = 0; i < rows; i++) {
			ChoiceOption option = (ChoiceOption) this.choiceList.elementAt(first + i);
			int y = 46 + i * 20;
			if (first + i == this.cursor) {
				g.setColor(GameUtil.highlightColor);
				g.fillRect(44, y + 5, 8, 8);
			} else {
				g.setColor(GameUtil.messageColor);
			}
			GameUtil.drawText(g, option.name, 64, y);
		}
	}
}
