package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Holds the loaded sprite sheets, the registered animations and movers, the event flags of
 * property.bin, the items of item.bin and the command blocks of event.bin. A sprite name a_b is
 * the image /a/b.png.
 */
final class SpriteBank {
	private static Hashtable sprites = new Hashtable();
	private static Hashtable registry = new Hashtable();
	private static byte[] properties = new byte[0];
	private static ChoiceOption[] items = new ChoiceOption[0];
	private static Object[] commandBlocks = new Object[0];

	static void register(String name, Object animation) {
		registry.put(name, animation);
	}

	static Animation getAnimation(String name) {
		return (Animation) registry.get(name);
	}

	static StillAnimation getMover(String name) {
		return (StillAnimation) registry.get(name);
	}

	/** Loads a sheet of frameCount frames side by side. */
	static void loadSprite(String name, int frameCount) {
		if (!sprites.containsKey(name)) {
			Image image = GameUtil.loadImage("/" + name.replace('_', '/') + ".png");
			if (image != null) {
				sprites.put(name, new PortraitSprite(image, image.getWidth() / frameCount, image.getHeight()));
			}
		}
	}

	static void loadSprite(String name, int frameWidth, int frameHeight) {
		if (!sprites.containsKey(name)) {
			Image image = GameUtil.loadImage("/" + name.replace('_', '/') + ".png");
			if (image != null) {
				sprites.put(name, new PortraitSprite(image, frameWidth, frameHeight));
			}
		}
	}

	static void preload(String name) {
		loadSprite(name, 1);
	}

	static void registerImage(Image image, String name) {
		if (image != null) {
			sprites.put(name, new PortraitSprite(image, image.getWidth(), image.getHeight()));
		}
	}

	static PortraitSprite getSprite(String name) {
		return (PortraitSprite) sprites.get(name);
	}

	static void unload(String name) {
		sprites.remove(name);
	}

	/** property.bin: a short count, then one byte per event flag. */
	static void loadProperties(DataInputStream in) {
		try {
			properties = new byte[in.readShort()];
			in.readFully(properties);
		} catch (Exception e) {
		}
	}

	static void saveProperties(DataOutputStream out) throws Exception {
		out.writeShort(properties.length);
		out.write(properties);
	}

	static void readProperties(DataInputStream in) throws Exception {
		properties = new byte[in.readShort()];
		in.readFully(properties);
	}

	static boolean isEventDone(int id) {
		return properties[id] != 0;
	}

	/**
	 * item.bin: a short count, then per item its name (UTF), kind and state (bytes) and a byte
	 * count of short stat bonuses.
	 */
	static void loadItems(DataInputStream in) {
		try {
			items = new ChoiceOption[in.readShort()];
			for (int i = 0; i < items.length; i++) {
				ChoiceOption item = new ChoiceOption();
				item.id = i;
				item.name = in.readUTF();
				item.kind = in.readByte();
				item.state = in.readByte();
				item.stats = new int[in.readByte()];
				for (int j = 0; j < item.stats.length; j++) {
					item.stats[j] = in.readShort();
				}
				items[i] = item;
			}
		} catch (Exception e) {
		}
	}

	/** Only the item states change, so only they are saved. */
	static void saveItems(DataOutputStream out) throws Exception {
		out.writeShort(items.length);
		for (int i = 0; i < items.length; i++) {
			out.writeByte(items[i].state);
		}
	}

	static void readItems(DataInputStream in) throws Exception {
		int count = in.readShort();
		for (int i = 0; i < count; i++) {
			items[i].state = in.readByte();
		}
	}

	static int itemCount() {
		return items.length;
	}

	static ChoiceOption getItem(int id) {
		return items[id];
	}

	static void setItemState(int id, int state) {
		items[id].state = state;
	}

	static boolean hasItem(int id, int state) {
		return items[id].state == state;
	}

	/** event.bin: a short count of command blocks, each read by GameUtil.readObjectArray. */
	static void loadEvents(DataInputStream in) {
		try {
			commandBlocks = new Object[in.readShort()];
			for (int i = 0; i < commandBlocks.length; i++) {
				commandBlocks[i] = GameUtil.readObjectArray(in);
			}
		} catch (Exception e) {
		}
	}

	static Object[] getCommandBlock(int id) {
		return (Object[]) commandBlocks[id];
	}
}
