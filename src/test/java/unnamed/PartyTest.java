package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The party commands, the party in save and load, the screen switch (31). */
public class PartyTest {
	static final String STORE = "\ue059\ue01a\ue01b\ue011\ue01e\ue007";
	static final String REMOVE = "\ue043\ue01b\ue012\ue01b\ue000\ue004";
	static final String DROP = "\ue020\ue01a\ue007\ue013\ue006\ue003";
	static final String EQUIP = "\ue006\ue003\ue013\ue01c\ue00e\ue018";

	@Test
	public void partyCommandsChangeTheParty() {
		Actor hero = BattleTest.hero();
		Vector party = Game.game.party;
		Game.run(new String[][] {{BattleTest.ADD, "1"}});
		Actor second = (Actor) party.elementAt(1);
		second.setStat(0, 0, 5, true);
		// stored and removed, it comes back as it was; unknown ids change nothing
		Game.run(new String[][] {{STORE, "1"}, {REMOVE, "1"}, {REMOVE, "9"}, {DROP, "9"}});
		assertEquals(1, party.size());
		Game.run(new String[][] {{BattleTest.ADD, "1"}});
		assertSame(second, party.elementAt(1));
		// dropped from the store, a new one joins
		Game.run(new String[][] {{STORE, "1"}, {REMOVE, "1"}, {DROP, "1"}, {BattleTest.ADD, "1"}});
		assertEquals(1, ((Actor) party.elementAt(1)).getStat(0, 0));
		// the fifth value finds no free slot
		for (int i = 1; i <= 5; i++) {
			Game.run(new String[][] {{BattleTest.SLOT, "0", String.valueOf(i)}});
		}
		assertEquals(4, hero.slots[3]);
		// -2 leaves the magic points, -1 restores
		Game.run(new String[][] {{BattleTest.POINTS, "3", "-2"}});
		assertEquals(3, hero.getStat(3, 0));
		assertEquals(10, hero.getStat(5, 0));
		hero.down = true;
		Game.run(new String[][] {{BattleTest.POINTS, "-1", "-1"}});
		assertEquals(30, hero.getStat(3, 0));
		assertFalse(hero.down);
		// the sword (+3 attack) to the hero; the armour to no one in the party
		Game.run(new String[][] {{EQUIP, "2", "0"}, {EQUIP, "3", "9"}});
		assertEquals(11, hero.getStat(6, 0));
		assertTrue(SpriteBank.hasItem(2, 1));
		assertTrue(SpriteBank.hasItem(3, 0));
	}

	@Test
	public void saveAndLoadKeepTheParty() {
		Actor hero = BattleTest.hero();
		hero.setStat(0, 0, 4, true);
		hero.setStat(2, 3, 55, true);
		hero.slots[1] = 3;
		Game.run(new String[][] {{SceneTest.SAVE, "2"}});
		assertEquals(1, Game.game.resultCode);
		Game.run(new String[][] {{REMOVE, "0"}, {SceneTest.LOAD, "2"}});
		assertEquals(1, Game.game.resultCode);
		Actor loaded = (Actor) Game.game.party.elementAt(0);
		assertNotSame(hero, loaded);
		assertEquals(4, loaded.getStat(0, 0));
		assertEquals(55, loaded.getStat(2, 3));
		assertEquals(3, loaded.slots[1]);
		assertEquals(hero.label, loaded.label);
	}

	@Test
	public void screenSwitchShowsAnyScreen() {
		BattleTest.hero();
		int[] screens = {1, 3, 0, 4};
		for (int i = 0; i < screens.length; i++) {
			Game.run(new String[][] {{BattleTest.SHOW, String.valueOf(screens[i]), "0"}});
			assertEquals(screens[i], Game.game.currentState);
			assertTrue(Game.game.isReady());
		}
	}
}
