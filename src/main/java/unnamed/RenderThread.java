/*
 * Repaints the canvas roughly every 100 ms while it is running, only when it is flagged dirty;
 * exceptions are swallowed so polling continues.
 */
package unnamed;

final class RenderThread extends Thread {
   private final GameCanvas canvas;

   RenderThread(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      while(GameCanvas.isRunning(this.canvas)) {
         try {
            if (GameCanvas.isDirty(this.canvas)) {
               this.canvas.repaint();
               this.canvas.serviceRepaints();
            }

            sleep(100L);
            yield();
         } catch (Exception e) {
         }
      }

   }
}
