package unnamed;

/** The mover of a sprite that stands still. Placeholder until the walking map is written. */
public class StillAnimation {
	protected GameScreen game;

	public StillAnimation(GameScreen game) {
		this.game = game;
	}

	public void move(MapSprite sprite) {
	}
}
