package unnamed;

/** The mover "auto": the sprite wanders a tile at a time in random directions. */
public final class AutoAnimation extends StillAnimation {
	public AutoAnimation(GameScreen game) {
		super(game);
	}

	public final void move(MapSprite sprite) {
		SceneState scene = this.game.canvas.sceneState;
		if (sprite.walk() && scene.free && GameUtil.randomInt(20) == 0) {
			sprite.step(scene, GameUtil.randomInt(4));
		}
	}
}
