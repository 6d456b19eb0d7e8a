package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The title menu: moving, continue without a save, help and about, new game. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest {
	/** menu.png's flat colour of each entry's row. */
	static final int[] ROWS = {0x806020, 0x208060, 0x602080, 0x808020, 0x208080, 0x802020};

	/** The entry whose row the menu shows, or -1. */
	static int entry() {
		Game.paint();
		for (int i = 0; i < ROWS.length; i++) {
			if (Game.pixel(120, 290) == ROWS[i]) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void a_leftAndRightMoveOverTheEntries() {
		Game.title();
		assertEquals(0, entry());
		// the arrows above and below the row
		assertEquals(GameUtil.highlightColor, Game.pixel(120, 277));
		assertEquals(GameUtil.highlightColor, Game.pixel(120, 313));
		Game.key(-3);
		assertEquals(5, entry());
		Game.key(-4);
		Game.key(-4);
		assertEquals(1, entry());
	}

	@Test
	public void b_continueWithoutASaveShowsTheMessageAndTheMenuStaysUsable() {
		GameScreen game = Game.title();
		Game.key(-5);
		assertTrue(game.messageWindow.active);
		assertEquals("无效存档", game.messageWindow.text);
		// FIRE while the message runs is not taken, nor after it: the lock drops it
		Game.key(-5);
		for (int i = 0; i < 100 && !game.isReady(); i++) {
			Game.tick();
		}
		Game.tick(3);
		assertFalse(game.messageWindow.active);
		assertEquals(0, game.currentState);
		assertEquals(1, entry());
	}

	@Test
	public void c_helpAndAboutShowTheirTextAndF2GoesBack() {
		GameScreen game = Game.title();
		ScrollTextPanel info = Game.canvas.infoScreen;
		Game.key(-4);
		Game.key(-5);
		Game.tick();
		assertSame(info, GameCanvas.getScreen(Game.canvas));
		assertEquals(0, info.mode);
		assertTrue(info.lineCount > 13);
		// the scroll bar's thumb starts at the top and moves down with DOWN, back up with UP
		assertEquals(GameUtil.thumbColor, Game.pixel(234, 12));
		for (int i = 0; i < info.lineCount; i++) {
			Game.key(-2);
		}
		assertEquals(GameUtil.trackColor, Game.pixel(234, 12));
		for (int i = 0; i < info.lineCount; i++) {
			Game.key(-1);
		}
		assertEquals(GameUtil.thumbColor, Game.pixel(234, 12));
		Game.key(-7);
		Game.tick();
		assertSame(game, GameCanvas.getScreen(Game.canvas));
		assertEquals(2, entry());
		Game.key(-4);
		Game.key(-5);
		Game.tick();
		assertEquals(1, info.mode);
		assertEquals(2, info.lineCount);
		assertEquals(0xA0A0FF, Game.pixel(234, 12));
		Game.key(-7);
		Game.tick();
		assertEquals(3, entry());
		// page 2 shows the help text again after the panel was hidden
		info.mode = 2;
		Game.canvas.setScreen(info);
		Game.tick();
		assertTrue(info.lineCount > 13);
		Game.key(-7);
		Game.tick();
	}

	@Test
	public void d_newGameRunsTheOpeningScript() {
		GameScreen game = Game.title();
		Game.key(-4);
		Game.key(-4);
		Game.key(-4);
		assertEquals(0, entry());
		Game.key(-5);
		assertFalse(game.isReady());
		for (int i = 0; i < 100 && game.currentState == 0; i++) {
			Game.tick();
		}
		assertEquals(4, game.currentState);
	}
}
