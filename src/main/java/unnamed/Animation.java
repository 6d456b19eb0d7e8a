package unnamed;

/**
 * A sprite sheet's frame layout "directions*frames*delay": the sheet holds frames frames per
 * direction, direction after direction (down, left, right, up), and a walk shows each frame for
 * delay ticks.
 */
public final class Animation {
	public int[][] frames;
	public int delay;

	public Animation(String layout) {
		int first = layout.indexOf('*');
		int second = layout.indexOf('*', first + 1);
		int directions = Integer.parseInt(layout.substring(0, first));
		int count = Integer.parseInt(layout.substring(first + 1, second));
		this.delay = Integer.parseInt(layout.substring(second + 1));
		this.frames = new int[directions][count];
		for (int direction = 0; direction < directions; direction++) {
			for (int i = 0; i < count; i++) {
				this.frames[direction][i] = direction * count + i;
			}
		}
	}
}
