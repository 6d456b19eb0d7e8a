package unnamed;

/**
 * The state of a screen effect, which GameScreen runs: 0 closes and 1 opens a circle around
 * centerX, centerY; 2 wipes to black and 3 back; 4 shows a notice, then plays targetX with loop
 * count targetY; 5 closes (centerX 1) or opens (0) curtains (SceneState keeps closed ones drawn); 6 waits.
 */
public final class FadeEffect {
	public GameCanvas canvas;
	public boolean active;
	public int mode = -1;
	public int frame;
	public int[] durations = {0, 20, 14, 14, 30, 0, 10, 0};
	public int centerX;
	public int centerY;
	public int radius;
	public int targetX;
	public int targetY;

	public FadeEffect(GameCanvas canvas) {
		this.canvas = canvas;
	}

	/** Starts an effect; it counts in activeCount and busyCount until paint sees it end. */
	public final void start(int mode, int x, int y) {
		if (this.mode == -1) {
			this.canvas.gameScreen.activeCount++;
			this.canvas.gameScreen.busyCount++;
		}
		this.mode = mode;
		this.active = true;
		this.frame = 0;
		this.centerX = x;
		this.centerY = y;
		this.targetX = x;
		this.targetY = y;
		this.radius = mode == 0 ? 320 : 0;
		if (mode == 3) {
			this.centerY = 320;
		}
		if (mode == 5) {
			this.canvas.sceneState.curtainsClosed = false;
			this.centerY = 160;
			this.radius = x == 1 ? 0 : 160;
		}
	}
}
