package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Screen 4, the walking map. Placeholder until the walking map is written. */
public final class SceneState extends BaseScreen {
	public int sceneId;
	public String mapPicName;
	public int mapWidth;
	public int mapHeight;
	public byte[] layer1;
	public byte[] layer2;
	public byte[] layer3;
	/** The 240x320 picture of the map; the battle draws its map into it too. */
	public Image[] layerBuffers = {Image.createImage(240, 320)};
	public Graphics[] layerImages = {this.layerBuffers[0].getGraphics()};
	public int currentLayer;
	public int originX;
	public int originY;
	public Vector sprites = new Vector();
	public Vector cachedSprites = new Vector();
	public Vector loadedNames = new Vector();
	public MapSprite focusSprite;
	public Object[] eventTables;
	public Object[] commandBlock;
	public byte[] encounterData;
	public byte[] encounterThresholds;
	public boolean encounterEnabled;
	public short[] spawnPoints;
	public int busyCount;
	public boolean fadeDone;
	public boolean curtainOpen;
	public boolean scrolling;
	public int scrollTargetX;
	public int scrollTargetY;
	public int scrollSpeed;

	public static Object[] readEventTables(DataInputStream in) {
		return null;
	}

	public final void loadMapData(DataInputStream in) {
	}

	public final void loadLayout() {
	}

	public final void rebuildSprites() {
	}

	public final void setFrozen(boolean frozen) {
	}

	public final int tileIndex(byte tile) {
		return tile & 255;
	}

	public final MapSprite getSprite(int id) {
		return null;
	}
}
