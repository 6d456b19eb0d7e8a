package unnamed;

/** Placeholder until the walking map is written. */
public final class SerialAnimation extends StillAnimation {
	public SerialAnimation(GameScreen game) {
		super(game);
	}
}
