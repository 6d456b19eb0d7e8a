package unnamed;

import Engine.Midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Starts the game as the host does, in a headless MicroEmulator (one game per test JVM), and
 * steps it: tick() does what a timer tick does, key() what a key press and release do.
 */
final class Game {
	static GameCanvas canvas;
	static GameScreen game;
	private static Image screen;
	/** The JAD whose app properties the game reads; a test may name another before boot(). */
	static String jad = "game.jad";

	static synchronized GameCanvas boot() {
		if (canvas == null) {
			Headless.main(new String[] {"--appclassloader", "system", "--resizableDevice", "240", "320", "Engine.Midlet", "--propertiesjad", jad});
			waitFor(new Condition() {
				public boolean holds() {
					return Display.getDisplay(Midlet.instance).getCurrent() != null;
				}
			});
			canvas = (GameCanvas) Display.getDisplay(Midlet.instance).getCurrent();
			game = canvas.gameScreen;
		}
		return canvas;
	}

	/** Waits up to ten seconds for the running loop to make condition true. */
	static boolean waitFor(Condition condition) {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
			}
		}
		return condition.holds();
	}

	/** Presses and releases a key every 300 ms while the loop runs, until condition holds (ten seconds at most). */
	static boolean pressUntil(int keyCode, Condition condition) {
		for (int i = 0; i < 33 && !condition.holds(); i++) {
			canvas.keyPressed(keyCode);
			waitFor(new Condition() {
				public boolean holds() {
					return GameCanvas.getPendingKey(canvas) == -1;
				}
			});
			canvas.keyReleased(keyCode);
			try {
				Thread.sleep(250L);
			} catch (InterruptedException e) {
			}
		}
		return condition.holds();
	}

	/**
	 * Boots, answers the sound prompt with F2 (music off), waits for the title menu, then stops
	 * the loop so that the test steps it.
	 */
	static GameScreen title() {
		boot();
		if (!GameCanvas.isPaused(canvas)) {
			pressUntil(-7, new Condition() {
				public boolean holds() {
					return GameCanvas.getScreen(canvas) == game;
				}
			});
			waitFor(new Condition() {
				public boolean holds() {
					return game.currentState == 0 && game.isReady() && !GameCanvas.isBusy(canvas);
				}
			});
			canvas.pause();
		} else {
			// back to the title menu with no message or script left by an earlier test
			game.messageWindow.active = false;
			game.activeCount = 0;
			game.busyCount = 0;
			game.delayFrames = 0;
			game.enqueueCommands(new String[][] {{ScriptTest.CLEAR}}, true);
			game.changeScreen(0);
			tick(2);
		}
		return game;
	}

	/** One timer tick of the stopped loop: update, then paint. */
	static void tick() {
		GameCanvas.updateGame(canvas);
		paint();
	}

	static void tick(int count) {
		for (int i = 0; i < count; i++) {
			tick();
		}
	}

	/** Paints the canvas into an off-screen 240x320 image and returns it. */
	static Image paint() {
		if (screen == null) {
			screen = Image.createImage(240, 320);
		}
		canvas.paint(screen.getGraphics());
		return screen;
	}

	/** A key pressed: the tick that takes it, as GameTimerTask does. */
	static void press(int keyCode) {
		canvas.keyPressed(keyCode);
		if (GameCanvas.getPendingKey(canvas) != -1) {
			GameCanvas.handleKey(canvas, GameCanvas.getPendingKey(canvas));
			GameCanvas.dispatchInput(canvas);
		}
		paint();
	}

	/** A key pressed (handled on its own tick) and released (handled on the next). */
	static void key(int keyCode) {
		press(keyCode);
		canvas.keyReleased(keyCode);
		tick();
	}

	/** Queues a script as the game's scripts are queued, then ticks until it has run. */
	static void run(String[][] script) {
		game.enqueueCommands(script, false);
		for (int i = 0; i < 400 && !game.isReady(); i++) {
			tick();
		}
	}

	/** The colour of a pixel of the last painted frame. */
	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	interface Condition {
		boolean holds();
	}
}
