package unnamed;

/**
 * The mover "manual" of the hero: while the player may move, an arrow key held down walks the
 * hero tile by tile. A tile entered runs its event, or counts towards a random encounter.
 */
public final class ManualAnimation extends StillAnimation {
	public ManualAnimation(GameScreen game) {
		super(game);
	}

	public final void move(MapSprite sprite) {
		boolean moving = sprite.action != 0;
		if (sprite.walk()) {
			if (moving && !this.game.checkEventTrigger(sprite.tileX, sprite.tileY)) {
				this.game.tryRandomEncounter();
			}
			SceneState scene = this.game.canvas.sceneState;
			int direction = MapSprite.direction(ScreenHelper.held);
			if (scene.free && direction != -1) {
				sprite.step(scene, direction);
			}
		}
	}
}
