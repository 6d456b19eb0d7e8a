/*
 * Releases the booted game, then checks that the music id drops to -1 and the emulator no longer
 * reports this MIDlet as current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import Engine.Midlet;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** GameScreen.release stops the music and ends the MIDlet. */
public class QuitTest {

	@Test
	public void releaseStopsTheMusicAndEndsTheMidlet() {
		GameScreen game = Game.title();
		game.release();
		assertEquals(-1, Game.canvas.music.musicId);
		assertNotSame(Midlet.instance, MIDletBridge.getCurrentMIDlet());
	}
}
