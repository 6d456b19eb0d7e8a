/*
 * Lays a string out into lines that fit a rectangle and draws a scrollable window of them with a
 * scroll bar. setText calls layoutLines, which measures characters with GameUtil.charWidth, breaks
 * at the width limit, at newline characters or at a literal backslash-n, and stores each line's
 * start and end index in lineRanges. If the lines overflow the rectangle, setText lays the text
 * out again 4 pixels narrower to make room for the bar. handleKey moves the first visible line,
 * and render draws the lines from there, plus the bar when some lines are out of view.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextPager{
	/**
	 * Width of the scroll bar, which is also the width setText removes from the text area when the
	 * text overflows.
	 */
	private int barWidth = 4;
	private int barHeight;
	/**
	 * Space at each end of the bar for the arrows; the thumb track is the bar height minus twice
	 * this.
	 */
	private int barPadding = 7;
	private int thumbWidth;
	private int thumbHeight;
	private String text;
	private int areaLeft;
	private int areaTop;
	private int areaWidth;
	private int maxLineWidth;
	private int areaHeight;
	/**
	 * Set by setText when the lines outnumber visibleLines; it turns on the scroll bar in render.
	 */
	private boolean hasMorePages;
	/**
	 * Vertical offset that centers the block of visible lines in the area.
	 */
	private int textOffsetY;
	/**
	 * Bit 1 centers the text block horizontally, bit 4 starts lines at areaLeft, and bit 2 centers
	 * vertically on the actual line count rather than on the full area.
	 */
	private int alignFlags;
	private int lineGap;
	private int firstLine;
	private int lineCount;
	private int visibleLines;
	// start and end index of each line, stored pairwise
	private int[] lineRanges;
	private int barTrackColor;
	private int barColor;

	public TextPager() {
		this.thumbWidth = this.barWidth - 2;
		this.thumbHeight = this.barPadding - 2;
		this.text = null;
		this.hasMorePages = false;
		this.textOffsetY = 0;
		this.alignFlags = 0;
		this.visibleLines = 0;
		this.lineRanges = null;
		this.barTrackColor = 16777215;
		this.barColor = 16711680;
	}

	/**
	 * Keeps firstLine within 0..lineCount - visibleLines; for example, 10 lines with 4 visible
	 * stop at firstLine 6.
	 */
	private void scroll(boolean up) {
		if(up) {
			if(this.firstLine > 0) {
				--this.firstLine;
			}
		} else if(this.firstLine + this.visibleLines < this.lineCount) {
			++this.firstLine;
		}

	}

	public final void handleKey(int key) {
		if(key == Canvas.UP) {
			this.scroll(true);
		} else if(key == Canvas.DOWN) {
			this.scroll(false);
		}

	}

	public final void render(Graphics g) {
		g.setClip(0, 0, 240, 320);
		int y = this.areaTop + this.textOffsetY;
		// The default left edge is x 5, and bit 4 overrides bit 1 when both are set.
		int startX = 5;
		if((this.alignFlags & 1) != 0) {
			startX = this.areaLeft + (this.areaWidth - this.maxLineWidth) / 2;
		}

		if((this.alignFlags & 4) != 0) {
			startX = this.areaLeft;
		}
		
		for(int line = this.firstLine; line < this.firstLine + this.visibleLines && line < this.lineCount; ++line) {
			String lineText = this.text.substring(this.lineRanges[line << 1], this.lineRanges[(line << 1) + 1]);
			int width = GameUtil.textWidth(lineText);
			int x = startX;
			if((this.alignFlags & 1) != 0) {
				// With centering, each line is also centered inside the width of the widest line.
				x = startX + (this.maxLineWidth - width) / 2;
			}

			int charWidth = 0;
			// Characters are drawn one by one, so spaces still advance x without being drawn.
			for(int i = 0; i < lineText.length(); ++i) {
				char ch = lineText.charAt(i);
				BaseScreen.drawChar(g, ch, x + charWidth, y);
				charWidth += GameUtil.charWidth(ch);
			}

			// A line pitch of 21 matches the height / 21 used in layoutLines.
			y += 20 + this.lineGap;
		}

		if(this.hasMorePages && this.lineCount > 0) {
			int barRight = this.areaLeft + this.areaWidth + this.barWidth - 1;
			int barTop = this.areaTop;
			int barAreaHeight = this.areaHeight;
			// Percentages of the whole text; for example, 10 lines with 4 visible and firstLine 3
			// give startPct 31 and visiblePct 40.
			int startPct = (this.firstLine * 100) / this.lineCount + 1;
			int visiblePct = (this.visibleLines * 100) / this.lineCount;
			// barX is areaLeft + areaWidth - 1, so the bar sits in the strip that setText removed
			// from the text width.
			int barX = barRight - this.barWidth;
			this.barHeight = barAreaHeight;
			g.setClip(0, 0, 240, 320);
			int savedColor = g.getColor();
			g.setColor(this.barTrackColor);
			g.fillRect(barX, barTop, this.barWidth, barAreaHeight);
			g.setColor(this.barColor);
			int arrowX = barX + this.barWidth / 2;
			GameUtil.drawArrow(g, arrowX, barTop + 2, this.thumbWidth, this.thumbHeight, 1);
			GameUtil.drawArrow(g, arrowX, barTop + barAreaHeight - 2, this.thumbWidth, this.thumbHeight, 2);
			int arrowColor = g.getColor();
			// With areaHeight 84 the track is 70, so the example above gives thumbY = barTop + 7 +
			// 21 and a thumb length of 28. A zero length becomes 2, and the length is capped at
			// the track.
			int trackLength = this.barHeight - (this.barPadding << 1);
			int thumbY = barTop + this.barPadding + Math.max(1, startPct * trackLength / 100);
			int thumbLength = visiblePct * trackLength / 100;
			if(thumbLength == 0) {
				thumbLength = 2;
			} else if(thumbLength > trackLength) {
				thumbLength = trackLength;
			}

			g.setColor(0);
			g.fillRect(barX + 1, thumbY, this.barWidth - 1, thumbLength);
			g.setColor(arrowColor);
			g.setColor(this.barTrackColor);
			g.drawRect(barX, barTop, this.barWidth, barAreaHeight);
			g.setColor(0);
			int lineY = barTop + this.barPadding + 1;
			g.drawLine(barX, lineY, barX + this.barWidth, lineY);
			lineY = barTop + this.barHeight - this.barPadding - 1;
			g.drawLine(barX, lineY, barX + this.barWidth, lineY);
			g.setColor(savedColor);
		}

	}

	/**
	 * The first pass at full width decides whether scrolling is needed; the second pass breaks the
	 * lines again at the narrower width, which can change lineCount.
	 */
	public final void setText(String text, int left, int top, int width, int height, int color, int align) {
		this.hasMorePages = false;
		this.layoutLines(text, left, top, width, height, 1, color, align);
		if(this.visibleLines < this.lineCount) {
			this.hasMorePages = true;
			this.layoutLines(text, left, top, width - this.barWidth, height, 1, color, align);
		}

	}

	private void layoutLines(String text, int left, int top, int width, int height, int mode, int color, int align) {
		this.text = text;
		this.areaLeft = left;
		this.areaTop = top;
		this.areaWidth = width;
		this.maxLineWidth = 0;
		this.areaHeight = height;
		this.alignFlags = align;
		this.lineCount = 0;
		this.firstLine = 0;
		this.lineGap = 1;
		// Each line takes 20 pixels plus lineGap 1, so a height of 84 shows 4 lines.
		this.visibleLines = height / 21;
		int index = 0;
		int lineWidth = 0;
		// Line bounds are collected as ints in a byte stream because their count is not known in
		// advance; they are read back into lineRanges below.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		int lineStart = 0;

		try {
			while(index < text.length()) {
				int charWidth = GameUtil.charWidth(text.charAt(index));
				char ch = text.charAt(index);
				boolean isNewline = ch == '\n' || ch == '\r';
				int skipplus = 0;
				// a literal "\n" sequence in the text also breaks the line
				if(index + 1 < text.length() && ch == '\\' && text.charAt(index + 1) == 'n') {
					skipplus = 1;
					isNewline = true;
				}

				// A width overflow ends the line before the current character, which then starts
				// the next line without advancing index. A newline ends the line at index and is
				// skipped.
				if((lineWidth += charWidth) > this.areaWidth || isNewline) {
					dos.writeInt(lineStart);
					if(isNewline) {
						dos.writeInt(index);
						++index;
						if(index < text.length()) {
							char next = text.charAt(index);
							// A CR LF or LF CR pair counts as one break, but two equal characters
							// such as two LFs leave an empty line between them.
							if(ch != next && (next == '\r' || next == '\n')) {
								++index;
							}
						}

						// Skips the 'n' of a literal backslash-n.
						index += skipplus;
					} else {
						lineWidth -= charWidth;
						dos.writeInt(index);
					}

					if(lineWidth > this.maxLineWidth) {
						this.maxLineWidth = lineWidth;
					}

					lineWidth = 0;
					lineStart = index;
				} else {
					++index;
				}
			}

			// Text after the last break is kept only when it has width, so text ending in a
			// newline adds no empty last line.
			if(lineWidth > 0) {
				dos.writeInt(lineStart);
				dos.writeInt(text.length());
			}
		} catch (Exception e) {
			;
		}

		byte[] bytes = baos.toByteArray();
		this.lineRanges = new int[bytes.length / 4];
		DataInputStream dis = new DataInputStream(new ByteArrayInputStream(bytes));

		int n;
		try {
			for(n = 0; n < bytes.length / 4; ++n) {
				this.lineRanges[n] = dis.readInt();
			}

			// Two ints per line; a read failure leaves lineRanges null and lineCount 0.
			this.lineCount = this.lineRanges.length / 2;
		} catch (Exception e) {
			this.lineRanges = null;
		}

		n = this.visibleLines;
		// With bit 2 and fewer lines than fit, centering uses the real count. For example, height
		// 84 with 2 lines gives an offset of (84 - 42 + 1) / 2 = 21, while 4 lines give 0.
		if((align & 2) != 0 && n > this.lineCount) {
			n = this.lineCount;
		}

		this.textOffsetY = (height - n * 21 + 1) / 2;
		// Clamping keeps the centering offset in render from going negative.
		if(this.maxLineWidth == 0 || this.maxLineWidth > this.areaWidth) {
			this.maxLineWidth = this.areaWidth;
		}

	}

}
