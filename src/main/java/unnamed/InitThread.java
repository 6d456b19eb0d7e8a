/*
 * Runs start-up on its own thread: shows the current screen, sets up fonts, dispatches input,
 * starts the timers, then clears the screen reference.
 */
package unnamed;

final class InitThread extends Thread {
   private final GameCanvas canvas;

   InitThread(GameCanvas canvas) {
      this.canvas = canvas;
   }

   public final void run() {
      GameCanvas.setScreen(this.canvas, GameCanvas.getScreen(this.canvas));
      GameCanvas.getScreen(this.canvas).show();
      GameCanvas.initFonts(this.canvas);
      GameCanvas.dispatchInput(this.canvas);
      GameCanvas.startTimers(this.canvas);
      GameCanvas.setScreen(this.canvas, null);
   }
}
