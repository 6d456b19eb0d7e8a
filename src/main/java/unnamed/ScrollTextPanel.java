/*
 * Shows a full-screen text panel with a scrollbar when the lines do not all fit. A string is
 * wrapped into lines by summing font character widths, and each line is kept as a start and end
 * offset; lines from firstLine onward are drawn. show reads two help strings from help.bin,
 * showing the first for mode 0 or 2 and the second for mode 1. showPanel wraps at full width, then
 * again narrower by boxWidth if lines overflow, leaving a strip for the bar. Up and down keys move
 * firstLine one line; -7 returns to the game screen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollTextPanel extends BaseScreen {
   /**
    * Scrollbar width in pixels; arrowWidth below is derived from it at construction, giving 6.
    */
   private int boxWidth = 8;
   private int trackHeight;
   /**
    * Height of the arrow area at each end of the bar; arrowHeight is derived from it as 5.
    */
   private int scrollPadding = 7;
   private int arrowWidth = boxWidth - 2;
   private int arrowHeight = scrollPadding - 2;
   private String text = null;
   private int textColor;
   private int left;
   private int top;
   private int width;
   private int maxLineWidth;
   private int height;
   private boolean scrollable = false;
   private int textOffsetY = 0;
   private int alignFlags = 0;
   private int lineSpacing;
   private int firstLine;
   int lineCount;
   private int visibleLines = 0;
   /**
    * Line i spans text from lineOffsets[2i] up to, not including, lineOffsets[2i+1], as substring
    * reads them.
    */
   private int[] lineOffsets = null;
   private String helpText;
   private String secondHelpText;
   private int imageHeight;
   private int imageWidth;
   private Image backImage;
   int mode;

   public final void show() {
      try {
         this.backImage = Image.createImage("/c.png");
         this.imageHeight = this.backImage.getHeight();
         this.imageWidth = this.backImage.getWidth();
      } catch (Exception e) {
         System.out.println("err:" + e);
         // These sizes still drive the panel height and the drawn replacement button.
         this.imageHeight = 22;
         this.imageWidth = 44;
      }

      try {
         if (this.mode == 0 || this.mode == 1 || this.mode == 2) {
            InputStream input = this.getClass().getResourceAsStream("/help.bin");
            DataInputStream data = new DataInputStream(input);
            this.helpText = data.readUTF();
            this.secondHelpText = data.readUTF();
            data.close();
         }
      } catch (Exception e) {
         System.out.println("help:" + e);
      }

      if (this.mode != 0 && this.mode != 2) {
         if (this.mode == 1) {
            // Panel height leaves room for the back image, e.g. 315 - 22 = 293 px, giving 293 / 21
            // = 13 visible lines; flags 6 lacks the value-1 bit, so lines are left aligned, and
            // has the value-2 bit, so short text is centred on its own height.
            this.showPanel(this.secondHelpText, 0, 2, 239, 315 - this.imageHeight, 16777215, 6);
         }
      } else {
         this.showPanel(this.helpText, 0, 2, 239, 315 - this.imageHeight, 16777215, 6);
      }

   }

   public final void showText(String value, int panelWidth, int panelHeight, int flags) {
      this.showPanel(value, 0, 2, panelWidth, panelHeight, 16777215, flags);
   }

   /**
    * Keeps firstLine between 0 and lineCount - visibleLines, so text that fits never scrolls.
    */
   public final void scroll(boolean up) {
      if (up) {
         if (this.firstLine > 0) {
            --this.firstLine;
         }
      } else if (this.firstLine + this.visibleLines < this.lineCount) {
         ++this.firstLine;
      }

   }

   public final void hide() {
      this.backImage = null;
      this.helpText = null;
      this.secondHelpText = null;
   }

   public final void paint(Graphics graphics) {
      this.paintPanel(graphics);
      graphics.setClip(0, 0, 240, 320);
      if (this.backImage != null) {
         graphics.drawImage(this.backImage, 240 - this.backImage.getWidth() - 1, 320 - this.backImage.getHeight(), 20);
      } else {
         // fallback back button when the image is missing
         graphics.setColor(255, 255, 255);
         graphics.drawRect(240 - this.imageWidth - 1, 320 - this.imageHeight - 1 - 1, this.imageWidth, this.imageHeight);
         graphics.setColor(0);
         graphics.fillRect(240 - this.imageWidth, 320 - this.imageHeight - 1, this.imageWidth - 2, this.imageHeight - 2);
         graphics.setColor(255, 255, 255);
         graphics.drawString("返回", 240 - this.imageWidth + 1, 320 - this.imageHeight, 20);
      }

   }

   public final void keyPressed(int keyCode) {
      int action = this.gameAction(keyCode);
      if (action == Canvas.UP) {
         this.scroll(true);
      } else if (action == Canvas.DOWN) {
         this.scroll(false);
      } else if (action == -7) {
         this.canvas.setScreen(this.canvas.gameScreen);
      }

   }

   /**
    * Lines are stepped 20 + lineSpacing = 21 px apart, the same pitch wrapLines uses for visible
    * lines and vertical centring.
    */
   public final void paintPanel(Graphics graphics) {
      ScrollTextPanel panel = this;
      graphics.setClip(0, 0, 240, 320);
      graphics.setColor(0);
      graphics.fillRect(0, 0, 240, 320);
      graphics.setColor(10526975);
      graphics.fillRect(0, 0, 239, 319);
      graphics.setColor(16777215);
      graphics.drawRect(0, 0, 239, 319);
      graphics.setClip(panel.left, panel.top, panel.width, panel.height);
      graphics.setFont(GameCanvas.font);
      graphics.setColor(panel.textColor);
      int y = panel.top + panel.textOffsetY;
      int x = 5;
      // With value-1 alignment the block of width maxLineWidth is centred in the panel and each
      // line is indented by half its shortfall from that width.
      if ((panel.alignFlags & 1) != 0) {
         x = panel.left + (panel.width - panel.maxLineWidth) / 2;
      }

      for(int line = panel.firstLine; line < panel.firstLine + panel.visibleLines && line < panel.lineCount; line++) {
         String lineText = panel.text.substring(panel.lineOffsets[line << 1], panel.lineOffsets[(line << 1) + 1]);
         int lineWidth = GameCanvas.font.stringWidth(lineText);
         int indent = (panel.alignFlags & 1) != 0 ? (panel.maxLineWidth - lineWidth) / 2 : 0;
         graphics.drawString(lineText, x + indent, y, 20);
         y += 20 + panel.lineSpacing;
      }

      if (panel.scrollable && panel.lineCount > 0) {
         // Subtracting boxWidth puts barX at left + width - 1, inside the strip freed by the
         // narrower second wrap.
         int barRight = panel.left + panel.width + panel.boxWidth - 1;
         int barTop = panel.top;
         int barHeight = panel.height;
         // Position and size are percentages of lineCount: with 30 lines, 13 visible and firstLine
         // 5, position is 500 / 30 + 1 = 17 and size 1300 / 30 = 43.
         int thumbPosition = panel.firstLine * 100 / panel.lineCount + 1;
         int thumbSize = panel.visibleLines * 100 / panel.lineCount;
         int barX = barRight - panel.boxWidth;
         panel.trackHeight = barHeight;
         graphics.setClip(0, 0, 240, 320);
         int oldColor = graphics.getColor();
         graphics.setColor(GameUtil.getRed(GameUtil.trackColor), GameUtil.getGreen(GameUtil.trackColor), GameUtil.getBlue(GameUtil.trackColor));
         graphics.fillRect(barX, barTop, panel.boxWidth, barHeight);
         graphics.setColor(GameUtil.getRed(GameUtil.arrowColor), GameUtil.getGreen(GameUtil.arrowColor), GameUtil.getBlue(GameUtil.arrowColor));
         int arrowX = barX + panel.boxWidth / 2;
         GameUtil.drawArrow(graphics, arrowX, barTop + 2, panel.arrowWidth, panel.arrowHeight, 1);
         GameUtil.drawArrow(graphics, arrowX, barTop + barHeight - 2, panel.arrowWidth, panel.arrowHeight, 2);
         int savedColor = graphics.getColor();
         // thumb is placed between the two arrow areas
         int range = panel.trackHeight - (panel.scrollPadding << 1);
         // Continuing that example with a 293 px bar at top 2, range is 293 - 14 = 279, thumbY is
         // 2 + 7 + 17 * 279 / 100 = 56 and thumbHeight is 43 * 279 / 100 = 119.
         int thumbY = barTop + panel.scrollPadding + Math.max(1, thumbPosition * range / 100);
         int thumbHeight;
         // A zero-height thumb is drawn 2 px tall, and a thumb longer than the track is cut to
         // range.
         if ((thumbHeight = thumbSize * range / 100) == 0) {
            thumbHeight = 2;
         } else if (thumbHeight > range) {
            thumbHeight = range;
         }
         graphics.setColor(GameUtil.getRed(GameUtil.thumbColor), GameUtil.getGreen(GameUtil.thumbColor), GameUtil.getBlue(GameUtil.thumbColor));
         graphics.fillRect(barX + 1, thumbY, panel.boxWidth - 1, thumbHeight);
         graphics.setColor(savedColor);
         graphics.setColor(GameUtil.getRed(GameUtil.trackColor), GameUtil.getGreen(GameUtil.trackColor), GameUtil.getBlue(GameUtil.trackColor));
         graphics.drawRect(barX, barTop, panel.boxWidth, barHeight);
         int upperLine = barTop + panel.scrollPadding + 1;
         graphics.drawLine(barX, upperLine, barX + panel.boxWidth, upperLine);
         int lowerLine = barTop + panel.trackHeight - panel.scrollPadding - 1;
         graphics.drawLine(barX, lowerLine, barX + panel.boxWidth, lowerLine);
         graphics.setColor(oldColor);
      }

   }

   private void showPanel(String value, int panelLeft, int panelTop, int panelWidth, int panelHeight, int color, int flags) {
      this.scrollable = false;
      // The second wrap may yield more lines than the first, since each line is narrower.
      this.wrapLines(value, 0, 2, panelWidth, panelHeight, 1, color, flags);
      if (this.visibleLines < this.lineCount) {
         this.scrollable = true;
         this.wrapLines(value, 0, 2, panelWidth - this.boxWidth, panelHeight, 1, color, flags);
      }

   }

   /**
    * Resets all layout state, sets visibleLines to panelHeight / 21, and writes offset pairs to a
    * byte stream as 4-byte ints before copying them into lineOffsets.
    */
   private void wrapLines(String value, int panelLeft, int panelTop, int panelWidth, int panelHeight, int option, int color, int flags) {
      this.text = value;
      this.textColor = color;
      this.left = panelLeft;
      this.top = panelTop;
      this.width = panelWidth;
      this.maxLineWidth = 0;
      this.height = panelHeight;
      this.alignFlags = flags;
      this.lineCount = 0;
      this.firstLine = 0;
      this.lineSpacing = 1;
      this.visibleLines = panelHeight / 21;
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      DataOutputStream output = new DataOutputStream(bytes);
      int index = 0;
      int lineStart = 0;
      int lineWidth = 0;

      // each line is written as a pair of start and end offsets
      try {
         while(index < value.length()) {
            int charWidth = GameCanvas.font.charWidth(value.charAt(index));
            byte lineBreak;
            // A CR or LF ends the line, as does the two-character sequence backslash n.
            if (value.charAt(index) != '\n' && value.charAt(index) != '\r') {
               lineBreak = 0;
            } else {
               lineBreak = 1;
            }

            int escaped = 0;
            if (index + 1 < value.length() && value.charAt(index) == '\\' && value.charAt(index + 1) == 'n') {
               escaped = 1;
               lineBreak = 1;
            }

            lineWidth += charWidth;
            // A character that keeps the width within the panel is kept; otherwise, or at a break,
            // the current line is closed.
            if (lineWidth <= this.width && lineBreak == 0) {
               ++index;
            } else {
               output.writeInt(lineStart);
               // On overflow, index steps back one and that position becomes both this line's end
               // and the next line's start, and scanning resumes from there.
               if (lineBreak == 0) {
                  lineWidth -= charWidth;
                  --index;
                  output.writeInt(index);
               } else {
                  // The end is the break character itself, so it is not drawn. A following CR or
                  // LF of the other kind counts as the same break: CRLF gives one break, while two
                  // LFs leave an empty line. An escaped break also skips its n.
                  output.writeInt(index);
                  ++index;
                  if (index < value.length() && value.charAt(index - 1) != value.charAt(index) && (value.charAt(index) == '\r' || value.charAt(index) == '\n')) {
                     ++index;
                  }

                  index += escaped;
               }

               // maxLineWidth records the summed width at the moment the line closed, which feeds
               // the centring in paintPanel.
               if (lineWidth > this.maxLineWidth) {
                  this.maxLineWidth = lineWidth;
               }

               lineStart = index;
               lineWidth = 0;
            }
         }

         // Text after the last break becomes a final line; text ending exactly at a break adds no
         // empty line.
         if (lineWidth > 0) {
            output.writeInt(lineStart);
            output.writeInt(value.length());
         }
      } catch (Exception e) {
      }

      byte[] data = bytes.toByteArray();
      this.lineOffsets = new int[data.length / 4];
      ByteArrayInputStream input = new ByteArrayInputStream(data);
      DataInputStream reader = new DataInputStream(input);

      try {
         int offsetIndex = 0;

         while(true) {
            if (offsetIndex >= data.length / 4) {
               this.lineCount = this.lineOffsets.length / 2;
               break;
            }

            this.lineOffsets[offsetIndex] = reader.readInt();
            ++offsetIndex;
         }
      } catch (Exception e) {
         this.lineOffsets = null;
      }

      int shownLines = this.visibleLines;
      // With flag value 2, vertical centring uses the real line count when below visibleLines: for
      // 293 px and 5 lines the offset is (293 - 105 + 1) / 2 = 94, against (293 - 273 + 1) / 2 =
      // 10 without it.
      if ((flags & 2) != 0 && shownLines > this.lineCount) {
         shownLines = this.lineCount;
      }

      this.textOffsetY = (panelHeight - shownLines * 21 + 1) / 2;
      // Empty text or a measured width beyond the panel falls back to the panel width.
      if (this.maxLineWidth == 0 || this.maxLineWidth > this.width) {
         this.maxLineWidth = this.width;
      }

   }
}
