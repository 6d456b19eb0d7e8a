package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The sound level page, and the sound setting stored for the next start. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SoundLevelTest {

	/** Opens the level page from the title menu's entry "5", or from the menu left on it. */
	static void openPage() {
		if (MenuTest.entry() != 4) {
			Game.key(-3);
			Game.key(-3);
		}
		Game.key(-5);
	}

	static void keys(int keyCode, int count) {
		for (int i = 0; i < count; i++) {
			Game.key(keyCode);
		}
	}

	static byte[] stored() throws Exception {
		return RecordStore.openRecordStore("sound", false).getRecord(1);
	}

	@Test
	public void a_levelPageLowersRaisesKeepsAndRestores() throws Exception {
		Game.title();
		MusicPlayer music = Game.canvas.music;
		// music off at the splash keeps the level
		assertArrayEquals(new byte[] {0, 5}, stored());
		assertTrue(music.paused);
		openPage();
		// bars 1 to 5 lit
		assertEquals(GameUtil.highlightColor, Game.pixel(118, 168));
		assertEquals(0x404040, Game.pixel(138, 168));
		Game.key(-4);
		assertFalse(music.paused);
		assertEquals(0, music.musicId);
		keys(-4, 5);
		assertEquals(9, GameUtil.soundLevel);
		Game.key(-6);
		assertArrayEquals(new byte[] {1, 9}, stored());
		assertEquals(4, MenuTest.entry());
		openPage();
		keys(-3, 10);
		assertEquals(0, GameUtil.soundLevel);
		assertTrue(music.paused);
		assertEquals(-1, music.musicId);
		// F2 restores the level the page had, and the music with it
		Game.key(-7);
		assertEquals(9, GameUtil.soundLevel);
		assertFalse(music.paused);
		assertEquals(0, music.musicId);
		assertArrayEquals(new byte[] {1, 9}, stored());
		assertEquals(4, MenuTest.entry());
	}

	@Test
	public void b_theSettingIsReadAgainAtTheNextStart() throws Exception {
		openPage();
		keys(-3, 6);
		Game.key(-5);
		assertArrayEquals(new byte[] {1, 3}, stored());
		// what the splash reads at the next start
		GameUtil.soundLevel = 7;
		Game.canvas.music.setPaused(true);
		GameUtil.applySoundSetting(false, Game.canvas, -1);
		assertEquals(3, GameUtil.soundLevel);
		assertFalse(Game.canvas.music.paused);
		// music off, as F2 at the splash stores it
		GameUtil.applySoundSetting(true, Game.canvas, 0);
		Game.canvas.music.setPaused(false);
		GameUtil.applySoundSetting(false, Game.canvas, -1);
		assertTrue(Game.canvas.music.paused);
		// nothing stored: the level stays
		RecordStore.deleteRecordStore("sound");
		GameUtil.soundLevel = 7;
		GameUtil.applySoundSetting(false, Game.canvas, -1);
		assertEquals(7, GameUtil.soundLevel);
	}
}
