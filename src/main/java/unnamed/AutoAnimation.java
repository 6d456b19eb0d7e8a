package unnamed;

/** Placeholder until the walking map is written. */
public final class AutoAnimation extends StillAnimation {
	public AutoAnimation(GameScreen game) {
		super(game);
	}
}
