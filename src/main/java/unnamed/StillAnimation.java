package unnamed;

/**
 * The mover "still": each tick a mover finishes its sprite's step under way; this one then keeps
 * the sprite where it is. ManualAnimation, AutoAnimation and SerialAnimation choose new steps.
 */
public class StillAnimation {
	protected GameScreen game;

	public StillAnimation(GameScreen game) {
		this.game = game;
	}

	public void move(MapSprite sprite) {
		sprite.walk();
	}
}
