/*
 * Plays an intro sequence driven by stage and frameCounter, which update advances each tick and a
 * key choice advances further. Stage 0 is blank for one update. Stage 1 shows the game logo until
 * frameCounter reaches 15, and stage 2 adds the sound prompt and waits for a key. Stage 3 animates
 * a row of logo images over the background and, after more than 60 updates, resets the music and
 * switches to the game screen. show loads every image into fixed slots, leaving slot 2 empty, and
 * hide drops them.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends BaseScreen {
    private Image[] images = null;
    private int stage = 0;
    private int frameCounter = 0;
    private int imageX;
    private int imageY;

    public final void show() {
        this.images = new Image[12];
        this.images[0] = GameUtil.loadImage("/logo/bg.png");
        this.images[1] = GameUtil.loadImage("/logo/gameLogo.png");
        this.images[2] = null;
        this.images[3] = GameUtil.loadImage("/logo/logo0.png");
        this.images[4] = GameUtil.loadImage("/logo/logo1.png");
        this.images[5] = GameUtil.loadImage("/logo/logo2.png");
        this.images[6] = GameUtil.loadImage("/logo/logo3.png");
        this.images[7] = GameUtil.loadImage("/logo/logo4.png");
        this.images[8] = GameUtil.loadImage("/logo/logo5.png");
        this.images[9] = GameUtil.loadImage("/logo/logo51.png");
        this.images[10] = GameUtil.loadImage("/logo/logo52.png");
        this.images[11] = GameUtil.loadImage("/logo/soundAsk.png");
        GameUtil.applySoundSetting(false, this.canvas, -1);
        // The stored level scales by ten, so level 5 gives volume 50; setVolume caps anything
        // above 100.
        this.canvas.music.setVolume(GameUtil.soundLevel * 10);
        // imageX and imageY centre the background on the 240 by 320 screen; every stage 3 position
        // is offset by them.
        this.imageX = (240 - this.images[0].getWidth()) / 2;
        this.imageY = (320 - this.images[0].getHeight()) / 2;
    }

    public final void hide() {
        this.images = null;
    }

    public final void paint(Graphics graphics) {
        graphics.setClip(0, 0, 240, 320);
        graphics.setColor(0);
        graphics.fillRect(0, 0, 240, 320);
        switch(this.stage) {
        case 0:
        default:
            break;
        case 1:
            drawCentered(graphics, this.images[1]);
            break;
        case 2:
            drawCentered(graphics, this.images[1]);
            graphics.drawImage(this.images[11], 0, 320 - this.images[11].getHeight(), 20);
            break;
        case 3:
            // background with a row of three logo images on top of it
            graphics.drawImage(this.images[0], this.imageX, this.imageY, 20);
            // Before frame 20 the row shows images 5, 3 and 4 in 50 px slots at x 42, 94 and 145,
            // within a 63 px band at y 124 of the background; the middle and right images are
            // centred vertically against image 5's height.
            if (this.frameCounter < 20) {
                int rowTop = (63 - this.images[5].getHeight()) / 2 + 124;
                int centerHeight = this.images[5].getHeight();
                int leftOffset = (50 - this.images[5].getWidth()) / 2;
                int leftX = 42 + leftOffset + this.imageX;
                int leftY = rowTop + this.imageY;
                int midOffset = (50 - this.images[3].getWidth()) / 2;
                int midX = 94 + midOffset + this.imageX;
                int midY = rowTop + this.imageY + (centerHeight - this.images[3].getHeight()) / 2;
                int rightOffset = (50 - this.images[4].getWidth()) / 2;
                int rightX = 145 + rightOffset + this.imageX;
                int rightY = rowTop + this.imageY + (centerHeight - this.images[4].getHeight()) / 2;
                graphics.drawImage(this.images[5], leftX, leftY, 20);
                graphics.drawImage(this.images[3], midX, midY, 20);
                graphics.drawImage(this.images[4], rightX, rightY, 20);
            } else if (this.frameCounter >= 20 && this.frameCounter < 30) {
                // cycle the three animation frames across the row
                int frame = this.frameCounter % 3;
                int x = 42 + (50 - this.images[frame + 8].getWidth()) / 2 + this.imageX;
                int y = 124 + (63 - this.images[frame + 8].getHeight()) / 2 + this.imageY;
                graphics.drawImage(this.images[frame + 8], x, y, 20);
                frame = (frame + 1) % 3;
                x = 94 + (50 - this.images[frame + 8].getWidth()) / 2 + this.imageX;
                y = 124 + (63 - this.images[frame + 8].getHeight()) / 2 + this.imageY;
                graphics.drawImage(this.images[frame + 8], x, y, 20);
                frame = (frame + 1) % 3;
                x = 145 + (50 - this.images[frame + 8].getWidth()) / 2 + this.imageX;
                y = 124 + (63 - this.images[frame + 8].getHeight()) / 2 + this.imageY;
                graphics.drawImage(this.images[frame + 8], x, y, 20);
            } else if (this.frameCounter >= 30) {
                // From frame 30 the row holds images 6, 5 and 7, each centred in its own slot and
                // band.
                int leftTop = (63 - this.images[6].getHeight()) / 2 + 124;
                int leftOffset = (50 - this.images[6].getWidth()) / 2;
                int leftX = 42 + leftOffset + this.imageX;
                int leftY = leftTop + this.imageY;
                int midTop = (63 - this.images[5].getHeight()) / 2 + 124;
                int midOffset = (50 - this.images[5].getWidth()) / 2;
                int midX = 94 + midOffset + this.imageX;
                int midY = midTop + this.imageY;
                int rightTop = (63 - this.images[7].getHeight()) / 2 + 124;
                int rightOffset = (50 - this.images[7].getWidth()) / 2;
                int rightX = 145 + rightOffset + this.imageX;
                int rightY = rightTop + this.imageY;
                graphics.drawImage(this.images[6], leftX, leftY, 20);
                graphics.drawImage(this.images[5], midX, midY, 20);
                graphics.drawImage(this.images[7], rightX, rightY, 20);
            }
        }

    }

    private static void drawCentered(Graphics graphics, Image image) {
        graphics.drawImage(image, (240 - image.getWidth()) / 2, (320 - image.getHeight()) / 2, 20);
    }

    /**
     * frameCounter counts every update from 0, so stage 1 ends on the 15th update; in stage 2 it
     * keeps counting until a key resets it.
     */
    public final void update() {
        ++this.frameCounter;
        switch(this.stage) {
        case 0:
            this.stage = 1;
            break;
        case 1:
            if (this.frameCounter >= 15) {
                this.stage = 2;
            }
            break;
        case 3:
            // Counting from the key press, this is reached on the 61st update; case 3 then falls
            // into the empty case 2 with no effect.
            if (this.frameCounter > 60) {
                this.canvas.music.reset();
                this.canvas.setScreen(this.canvas.gameScreen);
            }
        case 2:
        }

    }

    /**
     * Only stage 2 reacts to keys; other stages ignore them.
     */
    public final void keyPressed(int keyCode) {
        int action = this.gameAction(keyCode);
        switch(this.stage) {
        case 0:
        default:
            break;
        case 2:
            // -6 starts with music on, -7 starts with music off
            if (action == -6) {
                // A zero sound level is raised to 1 before the setting is applied, and music 999
                // plays once.
                if (GameUtil.soundLevel == 0) {
                    GameUtil.soundLevel = 1;
                }

                GameUtil.applySoundSetting(true, this.canvas, 1);
                this.canvas.music.play(999, 1);
                // Resetting frameCounter restarts the 20, 30 and 60 frame thresholds of stage 3.
                this.stage = 3;
                this.frameCounter = 0;
            } else if (action == -7) {
                GameUtil.applySoundSetting(true, this.canvas, 0);
                this.stage = 3;
                this.frameCounter = 0;
            }
        case 1:
        }

    }
}
