package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Shared settings, resource readers, drawing helpers and the stored settings. Most fields are
 * filled from set.prm by GameScreen.loadSettings.
 */
final class GameUtil {
	static DataInputStream dataStream;
	// set.prm values
	static int[][] statTable = new int[4][2];
	static int[] levelTable = new int[12];
	static int[] palette = new int[3];
	static int[] counters = new int[4];
	static String[] saveNames = new String[5];
	static String[] labels = new String[18];
	static Vector levelRewards = new Vector();
	static int difficulty;
	static int gameMode;
	static String heroLayout;
	static int messageColor = 0xFFFFFF;
	static int highlightColor = 0xFFFF00;
	static int noticeColor = 0xFFFFFF;
	static int valueF;
	static String mapName;
	static int statusA;
	static int statusB;
	static int statusC;
	static short posX;
	static short posY;
	static short posW;
	static short posH;
	static short posZ;
	static int messageDelay;
	static byte heroHeight;
	static boolean debugMode;
	static byte loadingFrames;
	static byte blockFrames;
	static byte offsetZ;
	static int volume;
	static int volumeMax;
	static int timer;
	static int tileSize = 16;
	static int spriteSize = 16;
	static int speed;
	static int cursorStyle;
	static boolean smsEnabled;
	static short messageTextX = -1;
	static short messageLines = 3;
	static short messageBoxX = 0;
	static short messageBoxY = 200;
	static short offsetB;
	static short offsetC;
	static int flagD;
	static int flagE;
	static int flagF;
	static boolean fullScreen;
	static short valueG;
	// game state
	static int encounterDelay;
	static boolean keepMenu;
	static int tokenHeight;
	static int iconWidth;
	static int iconHeight;
	static PortraitSprite loadingSprite;
	static PortraitSprite blockSprite;
	static int choiceMode;
	static int choiceCursor;
	// sound
	static int soundLevel = 5;
	static int savedSoundLevel;
	// title menu layout
	static int menuMode = 0;
	static int menuItemSpacing = 20;
	static int menuOffsetX;
	static int menuOffsetY;
	static int spriteMenuX;
	static int spriteMenuY;
	static int textColor = 0xFFFFFF;
	static int[] uiColors = {0, 0x000080};
	// scroll bar colours
	static int trackColor = 0x404040;
	static int arrowColor = 0xFFFFFF;
	static int thumbColor = 0xFFFF00;
	// SMS
	static String netInfo;
	static String smsCode;
	static String smsPort;
	static Object smsInfo;
	static int smsMaxCount;
	static int smsSent;
	static int smsIntroId = -1;
	static int[] smsPaid = new int[8];
	static boolean smsPending;
	static byte varIndex;
	private static final Random random = new Random();

	/** Adds one menu entry per label, keyed by its position. */
	static void addMenuItems(Vector items, String[] labels, Object icons, int[] flags) {
		for (int i = 0; i < labels.length; i++) {
			items.addElement(new KeyedEntry(i, false, false, new Object[] {labels[i]}));
		}
	}

	static Image loadImage(String name) {
		try {
			return Image.createImage(name);
		} catch (Exception e) {
			return null;
		}
	}

	static void openResource(String name) {
		InputStream input = GameUtil.class.getResourceAsStream(name);
		dataStream = input == null ? null : new DataInputStream(input);
	}

	/** Opens entry index of a resource made of entries that each start with their int length. */
	static void openResource(String name, int index) {
		openResource(name);
		try {
			for (int i = 0; i < index; i++) {
				dataStream.skipBytes(dataStream.readInt());
			}
			dataStream.readInt();
		} catch (Exception e) {
			dataStream = null;
		}
	}

	/** A short length, then the bytes; an empty array reads as null. */
	static byte[] readBytes(DataInputStream in) throws Exception {
		int length = in.readShort();
		if (length <= 0) {
			return null;
		}
		byte[] data = new byte[length];
		in.readFully(data);
		return data;
	}

	static String readString(DataInputStream in) throws Exception {
		return in.readUTF();
	}

	/** A short count of commands, each a byte count of UTF strings; no commands read as null. */
	static Object[] readObjectArray(DataInputStream in) throws Exception {
		int count = in.readShort();
		if (count <= 0) {
			return null;
		}
		Object[] commands = new Object[count];
		for (int i = 0; i < count; i++) {
			String[] command = new String[in.readByte()];
			for (int j = 0; j < command.length; j++) {
				command[j] = in.readUTF();
			}
			commands[i] = command;
		}
		return commands;
	}

	static CommandStack readCommandStack(DataInputStream in) throws Exception {
		Object[] commands = readObjectArray(in);
		return commands == null ? null : new CommandStack(commands);
	}

	/** Splits a script into commands at commandSeparator and each command into arguments. */
	static Object[] parseArgs(String script, char commandSeparator, char argumentSeparator) {
		String[] parts = split(script, commandSeparator);
		Object[] commands = new Object[parts.length];
		for (int i = 0; i < parts.length; i++) {
			commands[i] = split(parts[i], argumentSeparator);
		}
		return commands;
	}

	private static String[] split(String text, char separator) {
		Vector parts = new Vector();
		int start = 0;
		int end;
		while ((end = text.indexOf(separator, start)) != -1) {
			parts.addElement(text.substring(start, end));
			start = end + 1;
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	static int parseRange(String text, int start, int end) {
		return Integer.parseInt(text.substring(start, end).trim());
	}

	/** The number at index: an optional minus sign, then digits. */
	static String readDigits(String text, int index) {
		int end = index;
		if (end < text.length() && text.charAt(end) == '-') {
			end++;
		}
		while (end < text.length() && text.charAt(end) >= '0' && text.charAt(end) <= '9') {
			end++;
		}
		return text.substring(index, end);
	}

	static int randomInt(int bound) {
		return bound <= 0 ? 0 : random.nextInt(bound);
	}

	static int randomShake() {
		return randomInt(5) - 2;
	}

	/** Total experience that reaches a level. */
	static int expForLevel(int level) {
		return 10 * level * level;
	}

	static int getRed(int color) {
		return color >> 16 & 255;
	}

	static int getGreen(int color) {
		return color >> 8 & 255;
	}

	static int getBlue(int color) {
		return color & 255;
	}

	static int charWidth(char ch) {
		return GameCanvas.font.charWidth(ch);
	}

	static int textWidth(String text) {
		return GameCanvas.font.stringWidth(text);
	}

	static int drawChar(Graphics g, char ch, int x, int y, boolean draw) {
		if (draw) {
			BaseScreen.drawChar(g, ch, x, y);
		}
		return charWidth(ch);
	}

	static void drawText(Graphics g, String text, int x, int y) {
		g.setFont(GameCanvas.font);
		g.drawString(text, x, y, 20);
	}

	/** A triangle with its tip at x, y: direction 1 points up, 2 points down. */
	static void drawArrow(Graphics g, int x, int y, int width, int height, int direction) {
		int base = direction == 1 ? y + height : y - height;
		g.fillTriangle(x, y, x - width / 2, base, x + width / 2, base);
	}

	/** Copies the region at srcX, srcY of image to x, y. */
	static void drawTile(Graphics g, Image image, int x, int y, int srcX, int srcY, int width, int height) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipWidth = g.getClipWidth();
		int clipHeight = g.getClipHeight();
		g.clipRect(x, y, width, height);
		g.drawImage(image, x - srcX, y - srcY, 20);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}

	/** A box filled with colors[0], framed with colors[1] outside and colors[2] inside. */
	static void drawPanel(Graphics g, int x, int y, int width, int height, int[] colors) {
		g.setColor(colors[0]);
		g.fillRect(x, y, width, height);
		g.setColor(colors[1]);
		g.drawRect(x, y, width - 1, height - 1);
		g.setColor(colors[2]);
		g.drawRect(x + 1, y + 1, width - 3, height - 3);
	}

	/** The sound level page: levels 1 to 9 as bars, lit up to the current level. */
	static void paintSoundSettings(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, 240, 320);
		g.setColor(textColor);
		String title = "\u97f3\u91cf " + soundLevel;
		drawText(g, title, (240 - textWidth(title)) / 2, 110);
		for (int level = 1; level <= 9; level++) {
			g.setColor(level <= soundLevel ? highlightColor : 0x404040);
			g.fillRect(30 + (level - 1) * 20, 170 - level * 4, 16, level * 4);
		}
		g.setColor(textColor);
		drawText(g, "\u786e\u5b9a", 2, 297);
		drawText(g, "\u8fd4\u56de", 206, 297);
	}

	/** Stores whether music is on (1) or off (0) with the sound level, or loads them. */
	static void applySoundSetting(boolean store, GameCanvas canvas, int on) {
		if (store) {
			writeRecord("sound", new byte[] {(byte) on, (byte) soundLevel});
		} else {
			byte[] data = readRecord("sound");
			if (data == null) {
				return;
			}
			on = data[0];
			soundLevel = data[1];
		}
		canvas.music.setPaused(on == 0);
	}

	/** Stores the SMS counters, or loads them. */
	static void setDirty(boolean store) {
		try {
			if (store) {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				DataOutputStream out = new DataOutputStream(bytes);
				out.writeInt(smsSent);
				out.writeInt(smsMaxCount);
				writeRecord("count", bytes.toByteArray());
			} else {
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(readRecord("count")));
				smsSent = in.readInt();
				smsMaxCount = in.readInt();
			}
		} catch (Exception e) {
		}
	}

	/** Stores which SMS purchases are paid, or loads them. */
	static void setReady(boolean store) {
		if (store) {
			byte[] data = new byte[smsPaid.length];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) smsPaid[i];
			}
			writeRecord("msg", data);
		} else {
			byte[] data = readRecord("msg");
			for (int i = 0; data != null && i < data.length && i < smsPaid.length; i++) {
				smsPaid[i] = data[i];
			}
		}
	}

	/** Stores the paid flag that the billing answer set, or loads it. */
	static void setLoaded(boolean store) {
		if (store) {
			writeRecord("paid", new byte[] {(byte) (Midlet.paid ? 1 : 0)});
		} else {
			byte[] data = readRecord("paid");
			Midlet.paid = data != null && data[0] == 1;
		}
	}

	private static void writeRecord(String name, byte[] data) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0) {
				store.setRecord(1, data, 0, data.length);
			} else {
				store.addRecord(data, 0, data.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
		}
	}

	private static byte[] readRecord(String name) {
		try {
			RecordStore store = RecordStore.openRecordStore(name, true);
			byte[] data = store.getNumRecords() > 0 ? store.getRecord(1) : null;
			store.closeRecordStore();
			return data;
		} catch (Exception e) {
			return null;
		}
	}

	static void setSmsCode(String code) {
		smsCode = code;
	}

	/**
	 * Sends text to number through the phone's SMS connection; false when it can't be sent. Once
	 * smsMaxCount messages are sent it sends none and asks for the pending-SMS page instead.
	 */
	static boolean sendSms(String number, String text) {
		if (smsSent >= smsMaxCount) {
			smsPending = true;
			return false;
		}
		try {
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
			TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
			message.setPayloadText(text);
			connection.send(message);
			connection.close();
			smsSent++;
			setDirty(true);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The SMS details held in smsInfo are not read out here: the answer is always status 0, no
	 * SMS, with the missing-info text, so the purchase stays unpaid.
	 */
	static String[] readSmsInfo() {
		return new String[] {"0", "\u7f3a\u5c11\u63d0\u793a\u4fe1\u606f"};
	}
}
