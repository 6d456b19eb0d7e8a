package unnamed;

/** A sprite sheet's frame layout. Placeholder until the walking map is written. */
public final class Animation {
	public Animation(String layout) {
	}
}
