package unnamed;

/**
 * The mover "serial": the sprite walks the path of its command list, a step per command whose
 * first argument is the direction (0 down, 1 left, 2 right, 3 up); a blocked step waits.
 */
public final class SerialAnimation extends StillAnimation {
	public SerialAnimation(GameScreen game) {
		super(game);
	}

	public final void move(MapSprite sprite) {
		if (sprite.walk() && sprite.commands != null) {
			if (sprite.pathDirection == -1 && sprite.commands.items.size() > 0) {
				sprite.pathDirection = Integer.parseInt(((String[]) sprite.commands.pop())[0]);
			}
			if (sprite.pathDirection != -1 && sprite.step(this.game.canvas.sceneState, sprite.pathDirection)) {
				sprite.pathDirection = -1;
			}
		}
	}
}
