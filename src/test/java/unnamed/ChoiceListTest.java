/*
 * Checks the choice list by running scripts through Game's stepping, after BattleTest.hero() sets
 * up the party: a script shows the list, key presses pick an entry, and the pick becomes the
 * result code that a later "if" reads.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.Test;

/** The choice list (command 37, screen 2). */
public class ChoiceListTest {
	static final String LIST = "\ue002\ue01a\ue015\ue00f\ue014\ue018";

	@Test
	public void thePickReachesTheScript() {
		BattleTest.hero();
		Game.run(new String[][] {{LIST, "0", "1", "2", "3"}, {"if", "result=3"}, {BattleTest.SHOW, "1", "0"}, {"end"}});
		assertEquals(2, Game.game.currentState);
		assertFalse(Game.game.isReady());
		Vector list = Game.canvas.settingsScreen.choiceList;
		assertEquals(SpriteBank.getItem(1).name, ((ChoiceOption) list.elementAt(0)).name);
		// UP then FIRE leaves result code 3, so the "if result=3" block runs after the list closes
		// and shows screen 1.
		Game.key(-1);
		Game.key(-5);
		assertEquals(3, Game.game.resultCode);
		Game.run(new String[0][]);
		assertEquals(1, Game.game.currentState);
	}

	@Test
	public void f2LeavesWithNothingAndOtherwiseTheOwnedItemsShow() {
		BattleTest.hero();
		Game.run(new String[][] {{LIST, "0", "2", "3"}});
		// DOWN then F2 leaves the list with result 0 and returns to screen 4.
		Game.key(-2);
		Game.key(-7);
		assertEquals(0, Game.game.resultCode);
		assertEquals(4, Game.game.currentState);
		// With item 3 owned, the list given only the argument 1 holds one entry, and FIRE on it
		// returns 3.
		SpriteBank.setItemState(3, 1);
		Game.run(new String[][] {{LIST, "1"}});
		assertEquals(1, Game.canvas.settingsScreen.choiceList.size());
		Game.key(-5);
		assertEquals(3, Game.game.resultCode);
	}
}
