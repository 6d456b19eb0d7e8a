/*
 * Drives scene 0 through newGame(), which runs trigger 0 from the title menu and closes its first
 * message, then checks drawing by pixel colour, walking, tile and sprite events, map commands,
 * encounters and save slots. walk() presses a key through Game.press, ticks while it is held,
 * releases it and ticks ten more so a step under way can end; teleport() runs the place command on
 * sprite 0. Every test plays in the one game, so money and item states changed here are put back
 * by hand.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The walking map of scene 0. */
public class SceneTest {
	static final String SAVE = "\ue002\ue01a\ue015\ue008\ue01b\ue00d";
	static final String LOAD = "\ue002\ue01a\ue00e\ue016\ue006\ue00c";
	static final String PLACE = "\ue031\ue01e\ue01a\ue00d\ue01c\ue00e";
	static final String GONE = "\ue04c\ue01a\ue011\ue019\ue00b\ue018";
	static final String HIDE = "\ue017\ue006\ue002\ue01d\ue007\ue004";
	static final String REMOVE = "\ue047\ue001\ue004\ue00b\ue00e\ue016";
	static final String MOVER = "\ue023\ue01e\ue006\ue014\ue009\ue01d";
	static final String SET_PATH = "\ue055\ue013\ue006\ue00e\ue010\ue011";
	static final String FOCUS = "\ue045\ue013\ue002\ue019\ue014\ue017";
	static final String SCROLL = "\ue07e\ue013\ue016\ue018\ue00d\ue01b";
	static final String TILE = "\ue002\ue016\ue01e\ue014\ue006\ue018";

	/** A new game, its first message closed: the hero stands on 3, 3 of scene 0. */
	static SceneState newGame() {
		Game.title();
		// Trigger 0 runs the opening script, which leaves a message open for closeMessage to
		// clear.
		Game.run(new String[][] {{"trigger", "0"}});
		ScriptTest.closeMessage();
		Game.tick(2);
		return Game.canvas.sceneState;
	}

	/** Holds an arrow key for some ticks, then lets it go and lets the step end. */
	static void walk(int keyCode, int ticks) {
		Game.press(keyCode);
		Game.tick(ticks);
		Game.canvas.keyReleased(keyCode);
		Game.tick(10);
	}

	static void teleport(int column, int row, int direction) {
		Game.run(new String[][] {{PLACE, "0", "" + column, "" + row, "" + direction}});
	}

	@Test
	public void sceneDrawsTheMapAndItsSprites() {
		SceneState scene = newGame();
		assertEquals(4, Game.game.currentState);
		assertEquals(8, scene.sprites.size());
		Game.paint();
		MapSprite hero = scene.getSprite(0);
		// Eight pixels into the hero's tile, offset by the view origin, shows the hero's colour;
		// eight pixels into the map's corner shows the grey of its tile.
		assertEquals(0x2040FF, Game.pixel(scene.originX + hero.pixelX + 8, scene.originY + hero.pixelY + 8));
		assertEquals(0x707070, Game.pixel(scene.originX + 8, scene.originY + 8));
	}

	@Test
	public void walkingStopsAtWallsAndSprites() {
		SceneState scene = newGame();
		MapSprite hero = scene.getSprite(0);
		// RIGHT from column 3 stops at column 5 and UP from row 3 stops at row 1, though forty
		// ticks would allow more steps.
		walk(-4, 40);
		assertEquals(5, hero.tileX);
		assertEquals(3, hero.tileY);
		walk(-1, 40);
		assertEquals(1, hero.tileY);
		// the view follows the hero
		teleport(17, 17, 0);
		Game.tick();
		// Near the map's far corner the origin is held at 240 - 320 instead of centring on the
		// hero, so the map's right edge meets the screen's.
		assertEquals(240 - 320, scene.originX);
	}

	@Test
	public void tileEventsRunOnEnteringAndFacing() {
		SceneState scene = newGame();
		teleport(5, 4, 0);
		// Stepping down from 5,4 onto 5,5 runs that tile's event: a message opens and item 1 goes
		// to state 1, which is then set back to 0.
		walk(-2, 2);
		assertEquals(5, scene.getSprite(0).tileY);
		assertTrue(Game.game.messageWindow.active);
		assertTrue(SpriteBank.hasItem(1, 1));
		ScriptTest.closeMessage();
		SpriteBank.setItemState(1, 0);
		// Facing direction 2 at 9,5, FIRE runs the faced tile's event, which shows the notice
		// text.
		teleport(9, 5, 2);
		Game.key(-5);
		Game.tick(2);
		assertEquals("告示：东边常有怪物出没。", Game.game.messageWindow.text);
		ScriptTest.closeMessage();
	}

	@Test
	public void fireTalksToTheFacedSpriteAndSpritesMove() {
		SceneState scene = newGame();
		// From 5,3 facing direction 2, FIRE talks to the sprite ahead and its speaker name is
		// shown; RIGHT and FIRE are then pressed while the talk runs.
		teleport(5, 3, 2);
		Game.key(-5);
		Game.tick(2);
		assertEquals("村长", Game.game.messageWindow.speakerName);
		Game.key(-4);
		Game.key(-5);
		Game.tick(4);
		ScriptTest.closeMessage();
		MapSprite guard = scene.getSprite(3);
		MapSprite dog = scene.getSprite(2);
		int dogX = dog.pixelX;
		int dogY = dog.pixelY;
		// the dog wanders: it leaves its place at some tick (it may wander back)
		boolean dogMoved = false;
		for (int i = 0; i < 200; i++) {
			Game.tick();
			dogMoved |= dog.pixelX != dogX || dog.pixelY != dogY;
		}
		assertTrue(dogMoved);
		assertTrue(guard.commands.items.size() < 16);
		// Path 5 is stored as 1/1, given to sprite 3 and run in serial mode; after 80 ticks the
		// guard stands two tiles left of its start column.
		Game.run(new String[][] {{ScriptTest.PATH, "5", "1/1"}, {SET_PATH, "3", "5"}, {MOVER, "3", "serial"}});
		int guardX = guard.tileX;
		Game.tick(80);
		assertEquals(guardX - 2, guard.tileX);
	}

	@Test
	public void spriteAndViewCommandsActOnTheMap() {
		SceneState scene = newGame();
		// One script drops sprite 1 from the active list, hides sprite 2, removes sprite 7 so
		// getSprite returns null, and places sprite 4 at 2,2.
		Game.run(new String[][] {{GONE, "1"}, {HIDE, "2", "0"}, {REMOVE, "7"}, {PLACE, "4", "2", "2", "0"}});
		assertFalse(scene.activeSprites.contains(scene.getSprite(1)));
		assertFalse(scene.getSprite(2).visible);
		assertNull(scene.getSprite(7));
		assertEquals(2, scene.getSprite(4).tileX);
		// These tile arguments make 3,4 a tile the hero can no longer enter.
		Game.run(new String[][] {{TILE, "2", "3", "4", "1"}});
		assertFalse(scene.getSprite(0).canEnter(3, 4));
		// Scrolling to 19,19 holds the origin at the same edge as the walking test; focusing
		// sprite 0 brings it back to 0 on the next tick.
		Game.run(new String[][] {{SCROLL, "19", "19", "8"}, {ScriptTest.MONEY, "1"}});
		assertEquals(240 - 320, scene.originX);
		assertEquals(1, Game.game.money);
		Game.run(new String[][] {{FOCUS, "0"}});
		Game.tick();
		assertEquals(0, scene.originX);
		Game.game.money = 0;
	}

	@Test
	public void stepsRunIntoARandomEncounter() {
		SceneState scene = newGame();
		// With the step counter at 0, the first step still leaves screen 4; after the second step
		// and 40 ticks, encounter screen 3 is up with its map tiles loaded.
		scene.encounterSteps = 0;
		walk(-2, 2);
		assertEquals(4, Game.game.currentState);
		walk(-2, 2);
		Game.tick(40);
		assertEquals(3, Game.game.currentState);
		assertNotNull(Game.canvas.mainMenuScreen2.mapTiles);
	}

	@Test
	public void saveAndLoadRestoreTheGame() {
		SceneState scene = newGame();
		teleport(8, 8, 1);
		Game.game.money = 42;
		// Slot 1 keeps the hero's place and the money, so loading after a teleport and a money
		// reset brings both back with result code 1.
		Game.run(new String[][] {{SAVE, "1"}});
		assertEquals(1, Game.game.resultCode);
		teleport(2, 2, 0);
		Game.game.money = 0;
		Game.run(new String[][] {{LOAD, "1"}});
		assertEquals(1, Game.game.resultCode);
		assertEquals(8, scene.getSprite(0).tileX);
		assertEquals(42, Game.game.money);
		assertEquals(1, Game.game.party.size());
		// a failed write is no save: slot 6 is none of the five
		Game.run(new String[][] {{SAVE, "6"}});
		assertEquals(0, Game.game.resultCode);
		// on a sprite's spawn point saving is refused
		teleport(6, 3, 0);
		Game.run(new String[][] {{SAVE, "1"}});
		assertEquals(0, Game.game.resultCode);
		// the title menu's Continue loads slot 1
		Game.title();
		Game.key(-4);
		Game.key(-5);
		// Ten ticks let the load finish; the scene object is the same one, and the hero is back in
		// column 8.
		Game.tick(10);
		assertEquals(4, Game.game.currentState);
		assertEquals(8, scene.getSprite(0).tileX);
		Game.game.money = 0;
	}
}
