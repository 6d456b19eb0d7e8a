/*
 * Drives the game once per timer tick through the canvas's state byte. From state 0 it loads
 * resources, passing through state 1 so an overlapping tick returns early instead of loading
 * twice, and ends in state 2. In states 2 to 4, once ready and unpaused, a tick does one of three
 * things: it only repaints, it handles one pending key, or it runs one game update with the
 * updating flag set around it, followed by tick and a frame count about once per second.
 */
package unnamed;

import java.util.TimerTask;

final class GameTimerTask extends TimerTask {
   private final GameCanvas canvas;

   GameTimerTask(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      // Catching here keeps an exception from ending the Timer thread, so later ticks still run.
      try {
         if (GameCanvas.getState(this.canvas) == 0) {
            GameCanvas.setState(this.canvas, (byte)1);
            GameCanvas.loadResources(this.canvas);
            GameCanvas.setState(this.canvas, (byte)2);
         } else {
            if (GameCanvas.getState(this.canvas) != 2 && GameCanvas.getState(this.canvas) != 4 && GameCanvas.getState(this.canvas) != 3) {
               return;
            }

            if (!GameCanvas.isReady(this.canvas)) {
               return;
            }

            if (GameCanvas.isPaused(this.canvas)) {
               return;
            }

            if (GameCanvas.getScreen(this.canvas) == null || GameCanvas.isBusy(this.canvas) || GameCanvas.getState(this.canvas) == 3) {
               this.canvas.repaint();
               this.canvas.serviceRepaints();
               return;
            }

            if (GameCanvas.getPendingKey(this.canvas) != -1) {
               GameCanvas.handleKey(this.canvas, GameCanvas.getPendingKey(this.canvas));
               GameCanvas.dispatchInput(this.canvas);
               return;
            }

            GameCanvas.setUpdating(this.canvas, true);
            GameCanvas.setStartTime(this.canvas, System.currentTimeMillis());
            GameCanvas.updateGame(this.canvas);
            // A dirty canvas is repainted by RenderThread's loop instead.
            if (!GameCanvas.isDirty(this.canvas)) {
               this.canvas.repaint();
               this.canvas.serviceRepaints();
            }

            GameCanvas.setUpdating(this.canvas, false);
            GameCanvas.tick(this.canvas);
            if (GameCanvas.currentTime(this.canvas) - GameCanvas.lastFrameTime(this.canvas) > 1000L) {
               GameCanvas.countFrame(this.canvas);
               GameCanvas.setLastFrameTime(this.canvas, GameCanvas.currentTime(this.canvas));
               GameCanvas.presentFrame(this.canvas);
            }
         }
      } catch (Exception e) {
      }
   }
}
