package unnamed;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen canvas that runs the game loop. It holds the screens, the music and the loop
 * state that InitThread, GameTimerTask and RenderThread reach through the static accessors. Keys
 * are queued here and handed to the current screen on the timer thread.
 */
public final class GameCanvas extends Canvas {
	static Font font;
	public GameScreen gameScreen;
	public MusicPlayer music;
	public ScrollTextPanel infoScreen;
	public MainMenuScreen mainMenuScreen;
	public MapScreen mapScreen;
	public MainMenuScreen2 mainMenuScreen2;
	public SettingsScreen settingsScreen;
	public SceneState sceneState;
	public int menuFlag;
	private byte state = 0;
	private BaseScreen screen;
	private BaseScreen nextScreen;
	private boolean busy;
	private boolean loading;
	private boolean ready;
	private boolean paused;
	private boolean updating;
	private boolean running = true;
	private int pendingKey = -1;
	private int releasedKey = -1;
	private long startTime;
	private long lastFrameTime;
	private int ticks;
	private int fps;

	public GameCanvas() {
		this.setFullScreenMode(true);
		this.music = new MusicPlayer();
		this.gameScreen = new GameScreen();
		this.gameScreen.canvas = this;
		this.infoScreen = new ScrollTextPanel();
		this.infoScreen.canvas = this;
		this.screen = new SplashScreen();
		this.screen.canvas = this;
		new InitThread(this).start();
	}

	static void logError(Exception e) {
		e.printStackTrace();
	}

	/** The soft keys have no game action in the host, so they are handed on as their key codes. */
	public final int getGameAction(int keyCode) {
		if (keyCode == -6 || keyCode == -7) {
			return keyCode;
		}
		try {
			return super.getGameAction(keyCode);
		} catch (Exception e) {
			return 0;
		}
	}

	/** Switches to the screen on the next tick. */
	public final void setScreen(BaseScreen next) {
		this.nextScreen = next;
	}

	public final void setBusy(boolean busy) {
		this.busy = busy;
	}

	/** While loading, GameTimerTask leaves the repaints to RenderThread. */
	public final void setLoading(boolean loading) {
		this.loading = loading;
	}

	/** Goes back to the title menu. */
	public final void reset() {
		this.gameScreen.changeScreen(0);
	}

	public final void pause() {
		this.paused = true;
		if (this.screen != null) {
			this.screen.onPause();
		}
	}

	public final void resume() {
		this.paused = false;
		if (this.screen != null) {
			this.screen.onResume();
		}
	}

	protected final void paint(Graphics g) {
		BaseScreen current = this.screen;
		if (current != null) {
			current.paint(g);
			if (this.busy) {
				current.paintOverlay(g);
			}
		}
	}

	/**
	 * Keys wait as 16-bit values, so that the up key's code -1 is not taken for an empty queue;
	 * they reach the screen as short again.
	 */
	protected final void keyPressed(int keyCode) {
		this.pendingKey = keyCode & 0xFFFF;
	}

	protected final void keyReleased(int keyCode) {
		this.releasedKey = keyCode & 0xFFFF;
	}

	protected final void hideNotify() {
		this.pause();
	}

	protected final void showNotify() {
		this.resume();
	}

	static int getState(GameCanvas c) {
		return c.state;
	}

	static void setState(GameCanvas c, byte state) {
		c.state = state;
	}

	static void loadResources(GameCanvas c) {
		c.gameScreen.loadSettings();
	}

	static boolean isReady(GameCanvas c) {
		return c.ready;
	}

	static boolean isPaused(GameCanvas c) {
		return c.paused;
	}

	static boolean isBusy(GameCanvas c) {
		return c.busy;
	}

	static boolean isDirty(GameCanvas c) {
		return c.loading;
	}

	static boolean isRunning(GameCanvas c) {
		return c.running;
	}

	static BaseScreen getScreen(GameCanvas c) {
		return c.screen;
	}

	static void setScreen(GameCanvas c, BaseScreen next) {
		c.nextScreen = next;
	}

	static void initFonts(GameCanvas c) {
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
		c.ready = true;
	}

	static void startTimers(GameCanvas c) {
		new Timer().schedule(new GameTimerTask(c), 0L, 50L);
		new RenderThread(c).start();
	}

	static int getPendingKey(GameCanvas c) {
		return c.pendingKey;
	}

	static void handleKey(GameCanvas c, int keyCode) {
		c.screen.keyPressed((short) keyCode);
	}

	static void dispatchInput(GameCanvas c) {
		c.pendingKey = -1;
	}

	/**
	 * Makes a requested screen switch, updates the screen, then hands on a released key: the
	 * update after a key press still sees the key marked.
	 */
	static void updateGame(GameCanvas c) {
		if (c.nextScreen != null) {
			c.screen.hide();
			c.screen = c.nextScreen;
			c.nextScreen = null;
			c.screen.show();
		}
		c.screen.update();
		if (c.releasedKey != -1) {
			int keyCode = c.releasedKey;
			c.releasedKey = -1;
			c.screen.keyReleased((short) keyCode);
		}
	}

	static void setUpdating(GameCanvas c, boolean updating) {
		c.updating = updating;
	}

	static void setStartTime(GameCanvas c, long time) {
		c.startTime = time;
	}

	static void tick(GameCanvas c) {
		c.ticks++;
	}

	static long currentTime(GameCanvas c) {
		return System.currentTimeMillis();
	}

	static long lastFrameTime(GameCanvas c) {
		return c.lastFrameTime;
	}

	static void setLastFrameTime(GameCanvas c, long time) {
		c.lastFrameTime = time;
	}

	static void countFrame(GameCanvas c) {
		c.fps = c.ticks;
	}

	static void presentFrame(GameCanvas c) {
		c.ticks = 0;
	}
}
