package unnamed;

/**
 * The input that GameScreen marks for its screens: the game action of the key pressed last and
 * not taken yet, and the one held down.
 */
final class ScreenHelper {
	static int pressed;
	static int held;

	static void markInput(boolean down, int action) {
		if (down) {
			pressed = action;
			held = action;
		} else if (held == action) {
			held = 0;
		}
	}

	/** Drops the pressed action, so a key that closed a page is not taken again. */
	static void reset() {
		pressed = 0;
	}

	/** Drops all marked input, so a held key stops acting after a change of screen or script. */
	static void refresh() {
		pressed = 0;
		held = 0;
	}
}
