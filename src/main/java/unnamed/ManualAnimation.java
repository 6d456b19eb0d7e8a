package unnamed;

/** Placeholder until the walking map is written. */
public final class ManualAnimation extends StillAnimation {
	public ManualAnimation(GameScreen game) {
		super(game);
	}
}
