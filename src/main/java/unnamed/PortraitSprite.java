/*
 * Cuts one image into equal-sized frames and draws a chosen frame at a screen position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A sprite sheet: frames of one size, left to right, then row by row. */
public final class PortraitSprite {
	public Image frames;
	private int frameWidth;
	private int frameHeight;

	PortraitSprite(Image frames, int frameWidth, int frameHeight) {
		this.frames = frames;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	public final int width() {
		return this.frameWidth;
	}

	public final int height() {
		return this.frameHeight;
	}

	public final void draw(Graphics g, int x, int y) {
		this.draw(g, 0, x, y);
	}

	/**
	 * The frame index counts along rows: a 96-pixel-wide image with 32-pixel frames has 3 columns,
	 * so frame 4 comes from column 1, row 1.
	 */
	public final void draw(Graphics g, int frame, int x, int y) {
		int columns = this.frames.getWidth() / this.frameWidth;
		GameUtil.drawTile(g, this.frames, x, y, frame % columns * this.frameWidth, frame / columns * this.frameHeight, this.frameWidth, this.frameHeight);
	}
}
