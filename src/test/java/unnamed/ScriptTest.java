/*
 * Checks the script engine by queueing commands with enqueueCommands or Game.run and reading the
 * game's fields and painted pixels: the opening script, message paging and name insertion, colour
 * codes, choice prompts, if/end conditions, state commands, effects and box layout. The string
 * constants are the engine's command names as the tests pass them. Each test starts from the title
 * menu and sets money and item states it changed back to the values later tests expect.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The script engine, its messages and the new game. */
public class ScriptTest {
	static final String ASK = "\ue069\ue006\ue011\ue016\ue018\ue00d";
	static final String NOTICE = "\ue002\ue01a\ue00b\ue015\ue00b\ue017";
	static final String LIST = "\ue069\ue003\ue018\ue00c\ue013\ue01c";
	static final String CLEAR = "\ue002\ue01a\ue00a\ue008\ue011\ue01c";
	static final String ITEM = "\ue002\ue01a\ue00b\ue01b\ue00a\ue015";
	static final String MONEY = "\ue006\ue00b\ue011\ue015\ue00b\ue002";
	static final String PATH = "\ue027\ue015\ue004\ue00a\ue01a\ue01d";
	static final String FACE = "\ue048\ue002\ue01b\ue00a\ue010\ue009";
	static final String MUSIC = "\ue057\ue019\ue00b\ue00e\ue000\ue016";
	static final String SILENCE = "\ue03c\ue009\ue01a\ue002\ue002\ue01a";
	static final String CURTAIN = "\ue048\ue003\ue00b\ue00e\ue013\ue00a";
	static final String BOX_X = "\ue081\ue000\ue015\ue001\ue010\ue01c";
	static final String BOX_Y = "\ue081\ue000\ue015\ue001\ue010\ue01d";
	static final String BOX_LINES = "\ue068\ue013\ue004\ue016\ue011\ue019";
	static final String BOX = "\ue006\ue004\ue016\ue00c\ue01d\ue01c";
	static final String WAIT = "\ue006\ue002\ue007\ue013\ue007\ue002";

	/** Presses FIRE until the message window closes. */
	static void closeMessage() {
		// At most twenty tries, each a FIRE and two ticks, so a window that never closes cannot
		// hold the test in a loop.
		for (int i = 0; i < 20 && Game.game.messageWindow.active; i++) {
			Game.key(-5);
			Game.tick(2);
		}
	}

	@Test
	public void newGameRunsTheOpeningScript() {
		GameScreen game = Game.title();
		Game.key(-5);
		// FIRE on entry 0 starts a new game; forty ticks run the opening script up to its first
		// message, with actor 0 in the party on scene 0.
		Game.tick(40);
		assertEquals(0, ((Actor) game.party.elementAt(0)).id);
		assertEquals(4, game.currentState);
		assertEquals(0, Game.canvas.sceneState.sceneId);
		assertTrue(game.messageWindow.active);
		assertEquals("这是哪里？", game.messageWindow.text);
		assertNotNull(game.messageWindow.speakerName);
	}

	@Test
	public void messagesPageAndPutInNames() {
		GameScreen game = Game.title();
		// The $$1 in the text is replaced by item 1's name, while the backslash-n pairs stay in
		// the text; the window breaks its lines at them.
		game.enqueueCommands(new String[][] {{"say", "-1", "一\\n二\\n三\\n四$$1"}}, false);
		Game.tick(2);
		MessageWindow window = game.messageWindow;
		assertEquals("一\\n二\\n三\\n四药草", window.text);
		// three lines make a page: the fourth waits for FIRE
		assertFalse(window.pageDone);
		assertTrue(window.textLength < window.text.length());
		// One FIRE leaves the window open on the fourth line, and the next closes it and brings
		// busyCount back to 0.
		Game.key(-5);
		Game.tick();
		assertTrue(window.active);
		Game.key(-5);
		Game.tick(2);
		assertFalse(window.active);
		assertEquals(0, game.busyCount);
	}

	@Test
	public void colourCodesPaintTheText() {
		GameScreen game = Game.title();
		game.enqueueCommands(new String[][] {{"say", "-1", "国国"}}, false);
		Game.tick(2);
		assertFalse(hasYellow());
		closeMessage();
		// A leading backslash-b turns the text to the yellow that hasYellow looks for; without it,
		// no yellow is found.
		game.enqueueCommands(new String[][] {{"say", "-1", "\\b国国"}}, false);
		Game.tick(2);
		assertTrue(hasYellow());
		closeMessage();
	}

	/** Whether the start of the message box shows text in colorE (yellow), smoothed or not. */
	private static boolean hasYellow() {
		// Scans a 60 by 50 box at the left of the message area; red and green above 180 with blue
		// under 100 also accept smoothed yellow edges.
		for (int x = 0; x < 60; x++) {
			for (int y = 250; y < 300; y++) {
				int colour = Game.pixel(x, y);
				if ((colour >> 16) > 180 && (colour >> 8 & 255) > 180 && (colour & 255) < 100) {
					return true;
				}
			}
		}
		return false;
	}

	@Test
	public void askingFormKeepsTheChoiceAndNoticeClosesByItself() {
		GameScreen game = Game.title();
		// With three choices, the only way three RIGHTs then a LEFT can end on 2 is from 0 with
		// wrapping: 1, 2, 0, then back to 2.
		game.enqueueCommands(new String[][] {{ASK, "-1", "选哪个？", "甲|乙|丙"}}, false);
		Game.tick(2);
		Game.key(-4);
		Game.key(-4);
		Game.key(-4);
		Game.key(-3);
		assertEquals(2, game.messageWindow.choiceIndex);
		Game.key(-5);
		Game.tick(2);
		assertEquals(2, game.resultCode);
		// choice=2 holds after the pick, so MONEY 7 runs.
		Game.run(new String[][] {{"if", "choice=2"}, {MONEY, "7"}, {"end"}});
		assertEquals(7, game.money);
		// The notice waits for input, yet closes on its own once messageDelay ticks pass.
		game.enqueueCommands(new String[][] {{NOTICE, "提示"}}, false);
		Game.tick(2);
		assertTrue(game.messageWindow.active && game.messageWindow.waitForInput);
		Game.tick(GameUtil.messageDelay + 2);
		assertFalse(game.messageWindow.active);
		game.money = 0;
	}

	@Test
	public void conditionsFollowPrecedenceAndNesting() {
		GameScreen game = Game.title();
		game.money = 0;
		// Only 1, 4, 8 and 64 are added: | binds looser than &, so 1|0&0 is 1|(0&0); !(1=1) fails;
		// "(1" does not hold; a false inner if skips only up to its own end, while a false outer
		// if skips its nested block too.
		Game.run(new String[][] {
			{"if", "1|0&0"}, {MONEY, "1"}, {"end"},
			{"if", "!(1=1)"}, {MONEY, "2"}, {"end"},
			{"if", "(1<2)&(3>2)"}, {MONEY, "4"}, {"end"},
			{"if", "2=2&!0"}, {MONEY, "8"}, {"end"},
			{"if", "(1"}, {MONEY, "16"}, {"end"},
			{"if", "1"}, {"if", "0"}, {MONEY, "32"}, {"end"}, {MONEY, "64"}, {"end"},
			{"if", "0"}, {"if", "1"}, {MONEY, "128"}, {"end"}, {MONEY, "256"}, {"end"}});
		assertEquals(1 + 4 + 8 + 64, game.money);
	}

	@Test
	public void conditionsReadTheGameState() {
		GameScreen game = Game.title();
		game.money = 30;
		game.resultCode = 3;
		SpriteBank.setItemState(2, 1);
		// event[1] holds and event[0] does not, item 2 is in state 1 and item 3 in 0, money[5]>35
		// holds with money at 30, and result=3 matches; money>40 and both msg forms fail, giving
		// 30+1+2+4+8.
		Game.run(new String[][] {
			{"if", "event[1]&!event[0]"}, {MONEY, "1"}, {"end"},
			{"if", "item[2,1]&item[3,0]"}, {MONEY, "2"}, {"end"},
			{"if", "money>40"}, {MONEY, "100"}, {"end"},
			{"if", "money[5]>35"}, {MONEY, "4"}, {"end"},
			{"if", "result=3"}, {MONEY, "8"}, {"end"},
			{"if", "msg[1]|msg[%var%]"}, {MONEY, "100"}, {"end"}});
		assertEquals(30 + 1 + 2 + 4 + 8, game.money);
		SpriteBank.setItemState(2, 0);
		game.money = 0;
	}

	@Test
	public void scriptStateCommands() {
		GameScreen game = Game.title();
		game.money = 0;
		// ITEM sets item 3 to state 1; LIST stores its two commands in variable 3 as an array,
		// split at the slash; PATH stores three entries in variable 4 as a CommandStack.
		Game.run(new String[][] {{ITEM, "3", "1"}, {MONEY, "50"}, {LIST, "3", "say,-1,甲/say,-1,乙"}, {PATH, "4", "0/0/3"}});
		assertTrue(SpriteBank.hasItem(3, 1));
		assertEquals(50, game.money);
		assertEquals(2, ((Object[]) game.variables[3]).length);
		assertEquals(3, ((CommandStack) game.variables[4]).items.size());
		// waiting holds the queue; clearing drops what is queued
		game.enqueueCommands(new String[][] {{WAIT, "5"}, {MONEY, "1"}, {CLEAR}, {MONEY, "100"}}, false);
		// WAIT 5 holds the queue: after two ticks money is still 50, after six more MONEY 1 has
		// run, and CLEAR has dropped MONEY 100, leaving the queue empty.
		Game.tick(2);
		assertEquals(50, game.money);
		Game.tick(6);
		assertEquals(51, game.money);
		assertTrue(game.isReady());
		Game.run(new String[][] {{MUSIC, "1", "-1"}});
		assertEquals(1, Game.canvas.music.musicId);
		Game.run(new String[][] {{SILENCE}});
		assertEquals(-1, Game.canvas.music.musicId);
		// FACE 0 puts a say_head sprite in SpriteBank, and FACE -1 takes it out.
		Game.run(new String[][] {{FACE, "0"}});
		assertNotNull(SpriteBank.getSprite("say_head"));
		Game.run(new String[][] {{FACE, "-1"}});
		assertNull(SpriteBank.getSprite("say_head"));
		SpriteBank.setItemState(3, 0);
		game.money = 0;
	}

	@Test
	public void effectsHoldTheScriptUntilTheyEnd() {
		GameScreen game = Game.title();
		// Effect 2 holds the queue: after three ticks MONEY has not run and the top of the screen
		// is black; sixteen more ticks let it run.
		game.enqueueCommands(new String[][] {{"effect", "2"}, {MONEY, "1"}}, false);
		Game.tick(3);
		assertEquals(0, game.money);
		assertEquals(0, Game.pixel(120, 10));
		Game.tick(16);
		assertEquals(1, game.money);
		// the notice of effect 4 is a black screen
		game.enqueueCommands(new String[][] {{"effect", "4"}}, false);
		Game.tick(2);
		assertEquals(0, Game.pixel(5, 5));
		// Forty ticks let effect 4 finish and the queue empty.
		Game.tick(40);
		assertTrue(game.isReady());
		// closing curtains stay closed until opening ones start
		Game.run(new String[][] {{CURTAIN, "1"}});
		assertTrue(Game.canvas.sceneState.curtainsClosed);
		Game.run(new String[][] {{CURTAIN, "0"}});
		assertFalse(Game.canvas.sceneState.curtainsClosed);
		game.money = 0;
	}

	@Test
	public void boxLayoutCommandsPlaceTheMessage() {
		GameScreen game = Game.title();
		// The layout commands run before say, and the window that say opens carries their position
		// and line count.
		game.enqueueCommands(new String[][] {{BOX, "1"}, {BOX_LINES, "2"}, {BOX_X, "10"}, {BOX_Y, "50"}, {"say", "-1", "好"}}, false);
		Game.tick(2);
		MessageWindow window = game.messageWindow;
		assertEquals(10, window.boxX);
		assertEquals(50, window.boxY);
		assertEquals(2, window.maxLines);
		closeMessage();
		Game.run(new String[][] {{BOX, "0"}});
		assertTrue(game.paintOverlay(Game.paint().getGraphics()));
	}
}
