package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Hiding and showing the canvas pause the loop and reach the screen. */
public class PauseTest {

	@Test
	public void hideAndShowReachTheScreen() {
		Game.title();
		Game.canvas.showNotify();
		Game.canvas.sceneState.redraw = false;
		Game.canvas.hideNotify();
		assertTrue(GameCanvas.isPaused(Game.canvas));
		assertTrue(Game.canvas.sceneState.redraw);
		Game.canvas.showNotify();
		assertFalse(GameCanvas.isPaused(Game.canvas));
	}
}
