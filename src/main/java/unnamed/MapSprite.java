package unnamed;

/** A sprite on the walking map. Placeholder until the walking map is written. */
public final class MapSprite {
	public int action;
	public int anchorTileX;
	public int anchorTileY;
	public String displayName;
	public Object[] frameList;
	public boolean hasItem;
	public String imageName;
	public byte layerOrder;
	public int moveDir;
	public StillAnimation mover;
	public int pixelX;
	public int pixelY;
	public short screenX;
	public short screenY;
	public int size;
	public int stepX;
	public int stepY;
	public int tileX;
	public int tileY;
	public boolean visible = true;

	public MapSprite(int id, String name, int tileX, int tileY, byte direction, byte speed, byte width, byte height, Animation animation, String imageName, StillAnimation mover, CommandStack commands, byte behavior, Object[] overrides, byte size) {
		this.displayName = name;
		this.tileX = tileX;
		this.tileY = tileY;
		this.imageName = imageName;
		this.mover = mover;
		this.size = size;
	}

	public final void init(int mapWidth, int mapHeight, byte[] collision) {
	}

	public final void release() {
	}

	public final void setAnimation(Animation animation) {
	}

	public final void setAnimation(StillAnimation mover) {
		this.mover = mover;
	}

	public final void setCommands(CommandStack commands) {
	}

	public final void setFrame(byte frame) {
	}
}
