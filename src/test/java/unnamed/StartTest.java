package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import Engine.Midlet;

import javax.microedition.rms.RecordStore;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The host starts the MIDlet, the loop runs the splash and reaches the title menu. */
public class StartTest {

	@Test
	public void splashTakesF1AndHandsOverToTheTitleMenu() throws Exception {
		final GameCanvas canvas = Game.boot();
		assertTrue(GameCanvas.getScreen(canvas) instanceof SplashScreen);
		// keys count only at the sound prompt: F1 there starts the splash tune
		assertTrue(Game.pressUntil(-6, new Game.Condition() {
			public boolean holds() {
				return canvas.music.musicId == 999;
			}
		}));
		byte[] stored = RecordStore.openRecordStore("sound", false).getRecord(1);
		assertEquals(1, stored[0]);
		assertTrue(Game.waitFor(new Game.Condition() {
			public boolean holds() {
				return canvas.gameScreen.currentState == 0 && canvas.music.musicId == 0;
			}
		}));
		assertEquals(40, GameUtil.messageDelay);
		assertEquals(24, GameUtil.heroHeight);
		assertTrue(SpriteBank.getSprite("system_9") != null);
	}
}
