package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen 4, the walking map of a scene: GameScreen.loadScene fills it from /scene and /mapdata.
 * It draws the ground layer, the sprites and the upper layer, with the view on the focus sprite
 * (or scrolling as the script asks), moves the sprites through their movers, and runs the script
 * of a sprite the hero faces with FIRE, or the event of the tile faced.
 */
public final class SceneState extends BaseScreen {
	public int sceneId;
	public String mapPicName;
	public int mapWidth;
	public int mapHeight;
	public byte[] layer1;
	public byte[] layer2;
	public byte[] layer3;
	/** The 240x320 picture of the ground layer; the battle draws its map into it too. */
	public Image[] layerBuffers = {Image.createImage(240, 320)};
	public Graphics[] layerGraphics = {this.layerBuffers[0].getGraphics()};
	public int currentLayer;
	public int originX;
	public int originY;
	public Vector sprites = new Vector();
	/** The sprites that take part in the scene (all but those marked hidden), in drawing order. */
	public Vector activeSprites = new Vector();
	public Vector loadedNames = new Vector();
	public MapSprite focusSprite;
	public Object[] eventTables;
	public Object[] commandBlock;
	public byte[] encounterData;
	public byte[] encounterThresholds;
	/** Whether saving is allowed in this scene. */
	public boolean saveAllowed;
	public short[] spawnPoints;
	/** Steps left before a random encounter. */
	public int encounterSteps;
	/** Set when the ground picture must be drawn again. */
	public boolean redraw;
	/** Set when closing curtains have closed. */
	public boolean curtainsClosed;
	public boolean scrolling;
	public int scrollTargetX;
	public int scrollTargetY;
	public int scrollSpeed;
	/** Whether the player may move and talk: not while a message or an effect runs. */
	boolean free = true;
	private int drawnX = 1;
	private int drawnY;

	/** A short count of tables; each a short count of entries (short column, short row), then its commands. */
	public static Object[] readEventTables(DataInputStream in) throws Exception {
		int count = in.readShort();
		if (count <= 0) {
			return null;
		}
		Object[] tables = new Object[count];
		for (int i = 0; i < count; i++) {
			EventTable table = new EventTable();
			table.entries = new Object[in.readShort()];
			for (int j = 0; j < table.entries.length; j++) {
				table.entries[j] = new short[] {in.readShort(), in.readShort()};
			}
			table.commands = GameUtil.readObjectArray(in);
			tables[i] = table;
		}
		return tables;
	}

	/** An int width and height, a byte count of layers, then the layers' tiles: ground, upper, collision. */
	public final void loadMapData(DataInputStream in) throws Exception {
		this.mapWidth = in.readInt();
		this.mapHeight = in.readInt();
		int layers = in.readByte();
		byte[][] tiles = new byte[3][this.mapWidth * this.mapHeight];
		for (int i = 0; i < layers; i++) {
			in.readFully(tiles[i]);
		}
		this.layer1 = tiles[0];
		this.layer2 = tiles[1];
		this.layer3 = tiles[2];
	}

	/** Sets the view on the focus sprite. */
	public final void loadLayout() {
		this.scrolling = false;
		this.look(this.focusSprite.pixelX + GameUtil.tileSize / 2, this.focusSprite.pixelY + GameUtil.tileSize / 2, 0);
		this.redraw = true;
	}

	/** Sorts the sprites that take part into drawing order and counts the steps to the next encounter anew. */
	public final void rebuildSprites() {
		this.activeSprites.removeAllElements();
		for (int i = 0; i < this.sprites.size(); i++) {
			MapSprite sprite = (MapSprite) this.sprites.elementAt(i);
			if (!sprite.hidden) {
				int at = 0;
				while (at < this.activeSprites.size() && before((MapSprite) this.activeSprites.elementAt(at), sprite)) {
					at++;
				}
				this.activeSprites.insertElementAt(sprite, at);
			}
		}
		this.encounterSteps = 10 + GameUtil.randomInt(20);
	}

	private static boolean before(MapSprite a, MapSprite b) {
		return a.layerOrder < b.layerOrder || a.layerOrder == b.layerOrder && a.pixelY <= b.pixelY;
	}

	/** GameScreen passes false while a message or an effect runs, true when none does. */
	public final void setFrozen(boolean free) {
		this.free = free;
	}

	public final int tileIndex(byte tile) {
		return tile & 255;
	}

	public final MapSprite getSprite(int id) {
		for (int i = 0; i < this.sprites.size(); i++) {
			MapSprite sprite = (MapSprite) this.sprites.elementAt(i);
			if (sprite.id == id) {
				return sprite;
			}
		}
		return null;
	}

	/** The sprite taking part that stands on or walks to a tile. */
	final MapSprite spriteAt(int column, int row) {
		for (int i = 0; i < this.activeSprites.size(); i++) {
			MapSprite sprite = (MapSprite) this.activeSprites.elementAt(i);
			if (sprite.tileX == column && sprite.tileY == row || sprite.anchorTileX == column && sprite.anchorTileY == row) {
				return sprite;
			}
		}
		return null;
	}

	public final void show() {
		this.redraw = true;
	}

	public final void update() {
		MapSprite[] moving = new MapSprite[this.activeSprites.size()];
		this.activeSprites.copyInto(moving);
		for (int i = 0; i < moving.length; i++) {
			if (moving[i].mover != null) {
				moving[i].mover.move(moving[i]);
			}
		}
		if (this.scrolling) {
			if (this.look(this.scrollTargetX, this.scrollTargetY, this.scrollSpeed)) {
				this.scrolling = false;
				this.canvas.gameScreen.activeCount--;
			}
		} else if (this.focusSprite != null) {
			this.look(this.focusSprite.pixelX + GameUtil.tileSize / 2, this.focusSprite.pixelY + GameUtil.tileSize / 2, 0);
		}
	}

	/** Moves the view towards the map point x, y in its centre, by speed pixels (0: at once); true when there. */
	private boolean look(int x, int y, int speed) {
		int size = GameUtil.tileSize;
		int toX = Math.max(Math.min(120 - x, 0), 240 - this.mapWidth * size);
		int toY = Math.max(Math.min(160 - y, 0), 320 - this.mapHeight * size);
		this.originX = approach(this.originX, toX, speed);
		this.originY = approach(this.originY, toY, speed);
		return this.originX == toX && this.originY == toY;
	}

	private static int approach(int value, int target, int speed) {
		if (speed <= 0 || Math.abs(target - value) <= speed) {
			return target;
		}
		return value + (target > value ? speed : -speed);
	}

	/** FIRE: the hero talks to the sprite it faces, or runs the event of the tile it faces. */
	public final void keyPressed(int keyCode) {
		MapSprite hero = this.getSprite(0);
		GameScreen game = this.canvas.gameScreen;
		if (this.gameAction(keyCode) == Canvas.FIRE && this.free && game.isReady() && hero != null && hero.action == 0) {
			MapSprite other = this.spriteAt(hero.facedX(), hero.facedY());
			if (other != null && other.script != null) {
				game.setSpriteDirection(other.id, 3 - hero.moveDir);
				game.enqueueCommands(other.script, false);
			} else {
				game.checkEventTrigger(hero.facedX(), hero.facedY());
			}
		}
	}

	public final void paint(Graphics g) {
		PortraitSprite tiles = SpriteBank.getSprite(this.mapPicName);
		if (tiles == null) {
			return;
		}
		if (this.redraw || this.drawnX != this.originX || this.drawnY != this.originY) {
			Graphics buffer = this.layerGraphics[this.currentLayer];
			buffer.setColor(0);
			buffer.fillRect(0, 0, 240, 320);
			this.drawLayer(buffer, tiles, this.layer1);
			this.redraw = false;
			this.drawnX = this.originX;
			this.drawnY = this.originY;
		}
		g.drawImage(this.layerBuffers[this.currentLayer], 0, 0, 20);
		for (int i = 0; i < this.activeSprites.size(); i++) {
			MapSprite sprite = (MapSprite) this.activeSprites.elementAt(i);
			if (sprite.visible) {
				sprite.draw(g, this.originX, this.originY);
			}
		}
		this.drawLayer(g, tiles, this.layer2);
		if (this.curtainsClosed) {
			g.setColor(0);
			g.fillRect(0, 0, 240, 320);
		}
	}

	private void drawLayer(Graphics g, PortraitSprite tiles, byte[] layer) {
		int size = GameUtil.tileSize;
		for (int row = Math.max(0, -this.originY / size); row < this.mapHeight && this.originY + row * size < 320; row++) {
			for (int column = Math.max(0, -this.originX / size); column < this.mapWidth && this.originX + column * size < 240; column++) {
				int tile = this.tileIndex(layer[row * this.mapWidth + column]);
				if (tile > 0) {
					tiles.draw(g, tile, this.originX + column * size, this.originY + row * size);
				}
			}
		}
	}
}
