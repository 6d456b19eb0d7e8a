package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A sprite on the walking map. It stands on tile tileX, tileY; a step walks it to the next tile,
 * anchorTileX, anchorTileY, speed pixels a tick. Its mover drives it each tick; FIRE facing it
 * runs its script.
 */
public final class MapSprite {
	private static final int[] STEP_X = {0, -1, 1, 0};
	private static final int[] STEP_Y = {1, 0, 0, -1};
	public int id;
	public String displayName;
	public String imageName;
	public int tileX;
	public int tileY;
	public int anchorTileX;
	public int anchorTileY;
	public int pixelX;
	public int pixelY;
	public short screenX;
	public short screenY;
	public int stepX;
	public int stepY;
	public int moveDir;
	public int action;
	public int speed;
	public int size;
	public byte layerOrder;
	public boolean visible = true;
	public boolean hidden;
	public Object[] frameList;
	public Object[] script;
	public StillAnimation mover;
	public CommandStack commands;
	public int pathDirection = -1;
	private int frameDelay;
	private int face;
	private int walkTick;
	private int mapWidth;
	private int mapHeight;
	private byte[] walls;

	public MapSprite(int id, String name, int tileX, int tileY, byte direction, byte action, byte speed, byte unused, Animation animation, String imageName, StillAnimation mover, CommandStack commands, byte behavior, Object[] script, byte size) {
		this.id = id;
		this.displayName = name;
		this.tileX = tileX;
		this.tileY = tileY;
		this.moveDir = direction;
		this.face = direction;
		this.action = action;
		this.speed = speed;
		this.setAnimation(animation);
		this.imageName = imageName;
		this.mover = mover;
		this.commands = commands;
		this.script = script;
		this.size = size;
	}

	/** Places the sprite on its tile of a map of the given size and collision layer. */
	public final void init(int mapWidth, int mapHeight, byte[] walls) {
		this.mapWidth = mapWidth;
		this.mapHeight = mapHeight;
		this.walls = walls;
		this.pixelX = this.tileX * GameUtil.tileSize;
		this.pixelY = this.tileY * GameUtil.tileSize;
		this.anchorTileX = this.tileX;
		this.anchorTileY = this.tileY;
	}

	/** Stops a step under way. */
	public final void release() {
		this.stepX = 0;
		this.stepY = 0;
		this.action = 0;
	}

	public final void setAnimation(Animation animation) {
		if (animation != null) {
			this.frameList = animation.frames;
			this.frameDelay = animation.delay;
		}
	}

	public final void setMover(StillAnimation mover) {
		this.mover = mover;
	}

	public final void setCommands(CommandStack commands) {
		this.commands = commands;
		this.pathDirection = -1;
	}

	/** Shows the sprite facing a direction. */
	public final void setFrame(byte direction) {
		this.face = direction;
	}

	/** The direction (0 down, 1 left, 2 right, 3 up) of a game action, or -1. */
	static int direction(int action) {
		return action == Canvas.DOWN ? 0 : action == Canvas.LEFT ? 1 : action == Canvas.RIGHT ? 2 : action == Canvas.UP ? 3 : -1;
	}

	/**
	 * Goes on with a step under way; true when the sprite stands on a tile, whose position then
	 * follows its pixels.
	 */
	final boolean walk() {
		int size = GameUtil.tileSize;
		if (this.action != 0) {
			this.pixelX += this.stepX * this.speed;
			this.pixelY += this.stepY * this.speed;
			this.walkTick++;
			if ((this.anchorTileX * size - this.pixelX) * this.stepX > 0 || (this.anchorTileY * size - this.pixelY) * this.stepY > 0) {
				return false;
			}
			this.pixelX = this.anchorTileX * size;
			this.pixelY = this.anchorTileY * size;
			this.release();
		}
		this.tileX = this.anchorTileX = this.pixelX / size;
		this.tileY = this.anchorTileY = this.pixelY / size;
		return true;
	}

	/** Turns to a direction and starts a step there when the tile is free; false when blocked. */
	final boolean step(SceneState scene, int direction) {
		this.moveDir = direction;
		this.setFrame((byte) direction);
		int column = this.tileX + STEP_X[direction];
		int row = this.tileY + STEP_Y[direction];
		if (!this.canEnter(column, row) || scene.spriteAt(column, row) != null) {
			return false;
		}
		this.anchorTileX = column;
		this.anchorTileY = row;
		this.stepX = STEP_X[direction];
		this.stepY = STEP_Y[direction];
		this.action = 1;
		return true;
	}

	/** The tile next to this sprite in the direction it faces. */
	final int facedX() {
		return this.tileX + STEP_X[this.moveDir];
	}

	final int facedY() {
		return this.tileY + STEP_Y[this.moveDir];
	}

	/** Inside the map and no wall on the collision layer. */
	final boolean canEnter(int column, int row) {
		return column >= 0 && row >= 0 && column < this.mapWidth && row < this.mapHeight && this.walls[row * this.mapWidth + column] == 0;
	}

	/** Draws the sprite's frame with its feet on its tile; originX, originY place the map. */
	final void draw(Graphics g, int originX, int originY) {
		PortraitSprite sheet = SpriteBank.getSprite(this.imageName);
		if (sheet != null && this.frameList != null) {
			int[] frames = (int[]) this.frameList[this.face < this.frameList.length ? this.face : 0];
			int frame = this.action != 0 ? frames[this.walkTick / this.frameDelay % frames.length] : frames[0];
			sheet.draw(g, frame, originX + this.pixelX, originY + this.pixelY + GameUtil.tileSize - sheet.height());
		}
	}
}
