/*
 * Drives the game's SMS script commands through the emulator's game loop and checks what each
 * leaves behind: message text, result code, paid flags, record stores, and the screen. The test
 * methods run in name order; each starts from the title screen, and the static GameUtil fields and
 * record stores are shared between them. Keys are sent with Game.key and time advances with
 * Game.tick and Game.run.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The SMS commands; the emulator opens no SMS connection, so every send fails. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SmsTest {
	/**
	 * Command names passed as the first element of each command array; the values after a name are
	 * its arguments.
	 */
	static final String VAR = "\ue079\ue003\ue016\ue01d\ue006\ue01a";
	static final String INTRO = "\ue031\ue015\ue011\ue012\ue00e\ue018";
	static final String SEND = "\ue047\ue01b\ue017\ue013\ue003\ue00c";
	static final String LIMIT = "\ue072\ue01e\ue01a\ue01a\ue012\ue01b";
	static final String CHOICE = "\ue006\ue00f\ue013\ue014\ue018\ue00f";
	static final String PAGE = "\ue006\ue00e\ue016\ue00c\ue01d\ue01c";

	/**
	 * Queues one command and advances two ticks, leaving the page it opens on screen for the key
	 * presses that follow.
	 */
	static void open(String[] command) {
		Game.game.enqueueCommands(command, false);
		Game.tick(2);
	}

	/** The width of a pager's first line with the character after it. */
	static int firstLineWithNext(TextPager pager) throws Exception {
		// Reads the pager's private fields by reflection, so these names must match the fields in
		// TextPager.
		Field ranges = TextPager.class.getDeclaredField("lineRanges");
		Field text = TextPager.class.getDeclaredField("text");
		ranges.setAccessible(true);
		text.setAccessible(true);
		int width = 0;
		// The bound is inclusive, so one character past the first line's end is added; for
		// lineRanges[1] = 10 the loop sums the widths of characters 0 to 10.
		for (int i = 0; i <= ((int[]) ranges.get(pager))[1]; i++) {
			width += GameUtil.charWidth(((String) text.get(pager)).charAt(i));
		}
		return width;
	}

	@Test
	public void a_introThenAFailedSendShowsItsTextAndStaysUnpaid() throws Exception {
		GameScreen game = Game.title();
		Game.run(new String[][] {{VAR, "1"}, {INTRO, "%var%"}});
		assertEquals("\u8d2d\u4e70\u836f\u8349\uff1a\u53d1\u9001\u4e00\u6761\u77ed\u4fe1\u53ef\u5f97\u5230\u4e00\u4efd\u836f\u8349\uff0c\u4fe1\u606f\u8d39\u7531\u8fd0\u8425\u5546\u6536\u53d6\u3002", game.messageWindow.text);
		Game.key(-5);
		Game.run(new String[][] {{SEND, "%var%", "0"}});
		assertEquals(0, game.resultCode);
		assertTrue(game.messageWindow.text.startsWith("\u53d1\u9001\u77ed\u4fe1\u5931\u8d25"));
		Game.key(-5);
		Game.run(new String[0][]);
		// A failed send must leave slot 1 unpaid and write nothing to the "msg" store.
		assertEquals(0, GameUtil.smsPaid[1]);
		assertEquals(0, RecordStore.openRecordStore("msg", true).getNumRecords());
		// no SMS-Billing-Code2: the missing-info text, no reset
		Game.run(new String[][] {{SEND, "2", "0"}});
		assertEquals("\u7f3a\u5c11\u63d0\u793a\u4fe1\u606f", game.messageWindow.text);
		Game.key(-5);
		Game.run(new String[0][]);
		assertEquals(0, game.resultCode);
		assertEquals(0, GameUtil.smsPaid[2]);
		// the two-button page: a wrapped line holds every character that fits the box
		open(new String[] {PAGE, "1", "1"});
		// A width above 232 means the next character would not fit, so the wrap kept every
		// character that did.
		assertTrue(firstLineWithNext(game.textBox) > 232);
		Game.key(-7);
	}

	@Test
	public void b_limitsPendingPageAndTheTwoPages() throws Exception {
		GameScreen game = Game.title();
		Game.run(new String[][] {{LIMIT, "0", "info"}});
		assertEquals("info", GameUtil.netInfo);
		// The "count" record holds two ints, both expected to be zero after the limit command.
		DataInputStream count = new DataInputStream(new ByteArrayInputStream(RecordStore.openRecordStore("count", true).getRecord(1)));
		assertEquals(0, count.readInt());
		assertEquals(0, count.readInt());
		// the limit is reached: no send, the pending-SMS page until F2
		Game.run(new String[][] {{SEND, "1", "1"}});
		// The flag set by the refused send is cleared by the next tick, when the grey pending page
		// is drawn.
		assertTrue(GameUtil.smsPending);
		Game.tick();
		assertFalse(GameUtil.smsPending);
		assertEquals(0x606060, Game.pixel(200, 300));
		Game.key(-7);
		assertTrue(0x606060 != Game.pixel(200, 300));

		open(new String[] {CHOICE, "1"});
		assertEquals(1, GameUtil.choiceMode);
		Game.key(-2);
		assertEquals(1, GameUtil.choiceCursor);
		Game.key(-7);
		assertEquals(0, GameUtil.choiceMode);
		assertEquals(0, game.resultCode);

		open(new String[] {PAGE, "1", "1"});
		assertTrue(game.textBox != null);
		// F1 on the two-button page closes it and sets result code 1.
		Game.key(-6);
		assertNull(game.textBox);
		assertEquals(1, game.resultCode);
		assertTrue(game.isReady());
	}
}
