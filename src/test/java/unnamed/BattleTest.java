package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The battle (fight, screen 3): blows and defeat, winning with level-ups, losing. */
public class BattleTest {
	static final String ADD = "\ue07c\ue01c\ue007\ue019\ue018\ue008";
	static final String POINTS = "\ue006\ue011\ue016\ue008\ue019\ue00d";
	static final String SLOT = "\ue006\ue00b\ue003\ue00e\ue00e\ue00b";
	static final String SHOW = "\ue006\ue011\ue016\ue008\ue00c\ue00d";
	static final String SPRITE = "\ue052\ue019\ue014\ue01e\ue014\ue017";

	/** The hero alone in the party, on the walking map of scene 0, as the new game starts. */
	static Actor hero() {
		Game.title();
		Game.game.party.removeAllElements();
		Game.run(new String[][] {{ADD, "0"}, {SPRITE, "hero"}, {"scene", "0", "3", "3", "0"}, {SHOW, "4", "0"}});
		return (Actor) Game.game.party.elementAt(0);
	}

	/** Attacks the chosen enemy until the battle ends and FIRE leaves it, then runs the rest of the script. */
	static void fight() {
		for (int i = 0; i < 30 && Game.game.currentState == 3; i++) {
			Game.key(-5);
		}
		Game.run(new String[0][]);
	}

	static void win(String enemy) {
		Game.run(new String[][] {{"fight", "1", "1", "1", "1", enemy}});
		fight();
	}

	@Test
	public void blowsCostHitPointsAndFellTheChosenEnemy() {
		Actor hero = hero();
		Game.run(new String[][] {{"fight", "1", "1", "1", "2", "10", "11"}});
		assertEquals(3, Game.game.currentState);
		assertFalse(Game.game.isReady());
		Game.paint();
		assertEquals(0xA08050, Game.pixel(4, 4));
		assertEquals(0xC04040, Game.pixel(60, 80));
		assertEquals(0x4060C0, Game.pixel(120, 170));
		// the hero hits the slime (8 - 1), the slime and the bat strike back (5 - 3 each)
		Game.key(-5);
		assertEquals(26, hero.getStat(3, 0));
		hero.setStat(7, 0, 99, true);
		Game.key(-4);
		Game.key(-5);
		// the bat (8 points) falls; the slime's blow costs at least 1
		assertEquals(25, hero.getStat(3, 0));
		assertEquals(0x404040, Game.pixel(180, 80));
		assertEquals(0xC04040, Game.pixel(60, 80));
		fight();
		assertEquals(4, Game.game.currentState);
	}

	@Test
	public void winningLevelsUpAndTheScriptReadsResult() {
		Actor hero = hero();
		Game.run(new String[][] {{"fight", "1", "1", "1", "3", "10", "10", "10"}, {"if", "result=1"}, {SLOT, "0", "7"}, {"end"}});
		fight();
		assertEquals(4, Game.game.currentState);
		assertEquals(1, Game.game.resultCode);
		assertEquals(7, hero.slots[0]);
		// 36 experience: 30 to level 2, then 6 of the 50 to level 3
		assertEquals(2, hero.getStat(0, 0));
		assertEquals(44, hero.getStat(1, 0));
		assertEquals(40, hero.getStat(2, 3));
		assertEquals(40, hero.getStat(3, 0));
		assertEquals(10, hero.getStat(6, 0));
	}

	@Test
	public void experienceRunsToTheNextLevelUpToLevel50() {
		Actor hero = hero();
		hero.setStat(6, 0, 99, true);
		hero.setStat(0, 0, 2, true);
		hero.setStat(1, 0, 5, true);
		win("10");
		// 12 experience: level 3 (its reward: slot 1), 7 of the 70 to level 4
		assertEquals(3, hero.getStat(0, 0));
		assertEquals(63, hero.getStat(1, 0));
		assertEquals(1, hero.slots[0]);
		hero.setStat(0, 0, 49, true);
		hero.setStat(1, 0, 10, true);
		win("10");
		assertEquals(50, hero.getStat(0, 0));
		win("10");
		assertEquals(50, hero.getStat(0, 0));
	}

	@Test
	public void randomEncounterFightsTheScenesEnemies() {
		Actor hero = hero();
		hero.setStat(6, 0, 99, true);
		Game.canvas.sceneState.encounterSteps = -1;
		GameUtil.encounterDelay = 0;
		Game.game.tryRandomEncounter();
		Game.run(new String[0][]);
		assertEquals(3, Game.game.currentState);
		fight();
		assertEquals(4, Game.game.currentState);
		assertEquals(1, Game.game.resultCode);
	}

	@Test
	public void losingGoesBackToTheTitle() {
		Actor hero = hero();
		Game.run(new String[][] {{POINTS, "1", "-2"}, {"fight", "1", "1", "1", "1", "12"}});
		Game.key(-5);
		assertTrue(hero.down);
		assertEquals(0, hero.getStat(3, 0));
		assertEquals(0x404040, Game.pixel(120, 170));
		Game.key(-5);
		assertEquals(0, Game.game.currentState);
		assertEquals(0, Game.game.resultCode);
	}
}
