/*
 * Runs the game's scripted event engine and hosts every other screen. Commands queued in
 * commandQueue are taken one per step by runScript (called from update when nothing blocks),
 * resolved through commandCodes by the hash of their name, and carried out by executeCommand,
 * which either continues the loop or pauses it until a later frame. The counters activeCount and
 * busyCount are shared by messages, fades, scrolls and dialogs: the script only advances while
 * activeCount is 0, and busyCount toggles scene freezing. show() must run first, since it creates
 * the parser, fade, message window and the screens vector that changeScreen indexes. A separate
 * state field drives a payment dialog whose network step ends in requestPayment, and
 * saveGame/loadGame keep the game in a record store in one fixed field order.
 */
package unnamed;

import Engine.Midlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

// Represents the primary gameplay screen of the application
public final class GameScreen extends BaseScreen {
	
	/**
	 * State value requestPayment sets once its result text is in messageDialog; keyPressed closes
	 * that dialog on the right soft key.
	 */
	private static final int PAYMENT_RESULT = 6;
	/**
	 * Two soft-key images, index 0 drawn at the bottom left and index 1 at the bottom right; each
	 * dialog (payment, SMS notice, two-way choice) replaces the array with its own pair.
	 */
	private Image[] buttonImages;
	private Image choiceBackground;
	/**
	 * Soft-key captions drawn under the textBox pager; show() fills them from manifest attributes
	 * or built-in fallbacks.
	 */
	private String payLeftLabel;
	private String payRightLabel;
	/**
	 * Payment dialog state: 0 idle, 1 requested by command 61 and built in update, 2 waiting for
	 * confirm or cancel, 3 confirmed, 5 checks the paid flag, 4 waiting on the network, 6 showing
	 * the result; paint draws the dialog for 2 to 6.
	 */
	private int state = 0;
	/**
	 * Scrolling text shown by the payment dialog in states 2 to 6; requestPayment replaces it with
	 * the result text.
	 */
	private ScrollTextPanel messageDialog;
	/**
	 * Non-null while the SMS limit notice is up; paint and keyPressed then serve only this panel
	 * until the right soft key clears it.
	 */
	private ScrollTextPanel smsDialog;
	/**
	 * Prompt text of the two-option choice opened by command 63; painted only while
	 * GameUtil.choiceMode is 1.
	 */
	private ScrollTextPanel choiceDialog;
	/**
	 * Flat list of news strings, three per entry in read order; null when /news is missing or a
	 * read fails.
	 */
	public static Vector newsList = null;
	/**
	 * Text pager opened by command 65; while set, keyPressed closes it with resultCode 1 (left
	 * soft key) or 0 (right) and paint shows only it.
	 */
	public TextPager textBox = null;
	int pendingTime = 0;
	/**
	 * Frame counter for the loading animation in paintOverlay; wraps to 0 after 127.
	 */
	private int blinkTimer = 0;
	/**
	 * Written to and read from saves; command 60 sets it.
	 */
	private int stepSize = 1;
	/**
	 * True only while changeScreen runs, so update, paint and key handling leave currentScreen
	 * alone during a switch.
	 */
	private boolean busy = false;
	/**
	 * Recomputed each update as activeCount > 0; while true the queue is not run that frame.
	 */
	private boolean needsRedraw;
	/**
	 * Set by command 48; runScript then returns without running anything until the flag is
	 * cleared, which happens on the next call for a non-instant window or, for an instant window,
	 * once messageWindow.active() reports true.
	 */
	private boolean pendingAck = false;
	/**
	 * Count of activities the script must wait for (non-instant messages, fades, scrolls,
	 * dialogs); each start adds one and its end subtracts one, and runScript is only called from
	 * update while it is 0.
	 */
	public int activeCount;
	// Frames left before executing the next queued command
	public int delayFrames;
	/**
	 * Counts the same activities plus instant messages; update uses its transitions between zero
	 * and non-zero to toggle scene freezing.
	 */
	public int busyCount;
	/**
	 * Records which way the scene was last toggled so setFrozen is called once per change of
	 * busyCount between zero and non-zero, not every frame.
	 */
	private boolean sceneHeld;
	/**
	 * Active party; element 0 supplies the hero label in loadScene, so the party must not be empty
	 * when a scene loads.
	 */
	public Vector party = new Vector();
	/**
	 * Actors held outside the party; commands 23, 25 and 27 move, copy and remove members here,
	 * and saves store it after the party.
	 */
	private Vector reserve = new Vector();
	/**
	 * Image name of the hero, always stored with the "sprite_" prefix that command 28 adds.
	 */
	private String heroImage;
	private byte heroSpeed = 2;
	/**
	 * Clamped to 0..99999 at the start of every update that gets past the SMS notice.
	 */
	public int money;
	/**
	 * Option index of the last closed message-window choice; "choice" in an if expression reads
	 * it.
	 */
	private int lastChoice;
	public int mapX;
	/**
	 * Outcome of the last save, load, SMS send, payment, choice or pager; "result" in an if
	 * expression reads it, so scripts branch on it right after those commands.
	 */
	public int resultCode;
	public int mapY;
	/**
	 * Set by setSpriteDirection and cleared in update before each runScript, so only the first
	 * direction change per script pass takes effect.
	 */
	public boolean choosing;
	/**
	 * Script variable slots: command 5 stores parsed argument arrays and command 15 stores
	 * CommandStacks; addSprite and command 16 look them up by index, so indices must be 0..31.
	 */
	public Object[] variables = new Object[32];
	// The primary command stack for parsing and executing event scripts
	private CommandStack commandQueue = new CommandStack((byte) 0);
	/**
	 * Cleared together with commandQueue in show().
	 */
	private CommandStack pendingQueue = new CommandStack((byte) 0);
	/**
	 * Set whenever runScript dispatches a command other than "end"; checkEventTrigger clears it
	 * before running and reads it after to learn whether a trigger did anything.
	 */
	private boolean commandExecuted;
	/**
	 * Reusable one-element block that lets enqueueCommands treat a single command like a block; it
	 * holds only the latest single command.
	 */
	private Object[] argBuffer = new Object[1];
	/**
	 * Screen indices into screens; -1 means no screen has been shown yet, and update, paint and
	 * key forwarding do nothing for the screen until then.
	 */
	int nextState = -1;
	int currentState = -1;
	// The primary message window element for all generic text display
	public MessageWindow messageWindow;
	// The animation controller orchestrating screen transition fades and effects
	private FadeEffect fadeEffect;
	/**
	 * Holds the expression text, the value and operator stacks and the precedence table that
	 * runScript uses to evaluate "if" conditions inline.
	 */
	private ScriptParser scriptParser;
	/**
	 * Screens in index order 0 mainMenuScreen, 1 mapScreen, 2 settingsScreen, 3 mainMenuScreen2, 4
	 * sceneState; changeScreen and every caller depend on this order.
	 */
	private Vector screens;
	// The currently active screen instance being run by the state machine
	private BaseScreen currentScreen;
	private boolean initialized = false;
	/**
	 * Random offsets drawn each update while shaking; paint shifts the screen by them except on
	 * screens 1 and 3.
	 */
	private int shakeX = 0;
	private int shakeY = 0;
	private boolean shaking = false;
	/**
	 * Toggled by command 58 and saved; tryRandomEncounter does nothing while false.
	 */
	private boolean randomEncounters = true;
	/**
	 * Loaded once in show(); its height minus one is stored as GameUtil.tokenHeight.
	 */
	public static Image tokenImage;
	public static Image cursorImage;
	/**
	 * Parallel lists parsed from /data.bin so that the code at one index pairs with the message at
	 * the same index; both are reset to null when the payment dialog closes, so the next dialog
	 * parses the file again.
	 */
	private Vector netResultMessages = null;
	private Vector netResultCodes = null;
	
	// Hash codes of the script command names mapped to their command codes
	private static final int[][] commandCodes = {
		{113643, 0},
		{-1361218025, 1},
		{3237038, 2},
		{97429520, 3},
		{-1059891784, 4},
		{-1363789801, 5},
		{3194945, 6},
		{1004631328, 7},
		{88498496, 8},
		{-1637069502, 9},
		{-5706639, 10},
		{3242771, 11},
		{104079552, 12},
		{2121976803, 13},
		{107868, 14},
		{1057679383, 15},
		{-1922130905, 16},
		{1914661512, 17},
		{-747849531, 18},
		{1067838696, 19},
		{1955342377, 20},
		{951543133, 21},
		{1352940914, 22},
		{-797241726, 23},
		{1985579330, 24},
		{-1800520736, 25},
		{1865269317, 26},
		{861990307, 27},
		{-2002044652, 28},
		{109757585, 29},
		{3237136, 30},
		{109757182, 31},
		{109254796, 32},
		{-1306084975, 33},
		{3522941, 34},
		{3327206, 35},
		{108404047, 36},
		{3529462, 37},
		{103655853, 38},
		{96757808, 39},
		{-1859183013, 40},
		{1648456269, 41},
		{1986030133, 42},
		{-909705013, 43},
		{585718215, 44},
		{1419108417, 45},
		{111187026, 46},
		{112201342, 47},
		{-679366008, 48},
		{-679560777, 49},
		{-679560776, 50},
		{-1378228891, 51},
		{-1313396661, 52},
		{97755795, 53},
		{-905767035, 54},
		{1344365487, 55},
		{1979927289, 56},
		{95467907, 57},
		{-120288704, 58},
		{550689101, 59},
		{1431111278, 60},
		{1421917923, 61},
		{-1081119371, 62},
		{107832673, 63},
		{950398559, 64},
		{106991005, 65}
	};
	
	/**
	 * The first call builds the whole engine and queues the boot command; later calls only clear
	 * the canvas busy flag. Any exception is logged by GameCanvas.logError and leaves the rest of
	 * that first setup undone while initialized stays true.
	 */
	public final void show() {
		try {
			if (this.initialized) {
				canvas.setBusy(false);
			} else {
				this.initialized = true;
				canvas.setBusy(true);
				// Initialize all screen instances
				this.scriptParser = new ScriptParser(canvas);
				this.fadeEffect = new FadeEffect(canvas);
				// Created before any script runs because showTextBox, update and paint reach it
				// without null checks.
				this.messageWindow = new MessageWindow(this);
				this.screens = new Vector();
				canvas.mapScreen = new MapScreen();
				canvas.mainMenuScreen2 = new MainMenuScreen2();
				canvas.settingsScreen = new SettingsScreen();
				canvas.sceneState = new SceneState();
				canvas.mainMenuScreen = new MainMenuScreen();
				// Link all screens back to the shared game canvas reference
				canvas.mapScreen.canvas = canvas;
				canvas.mainMenuScreen2.canvas = canvas;
				canvas.settingsScreen.canvas = canvas;
				canvas.sceneState.canvas = canvas;
				canvas.mainMenuScreen.canvas = canvas;
				// Register all screen instances in the state vector
				this.screens.addElement(canvas.mainMenuScreen);
				this.screens.addElement(canvas.mapScreen);
				this.screens.addElement(canvas.settingsScreen);
				this.screens.addElement(canvas.mainMenuScreen2);
				this.screens.addElement(canvas.sceneState);
				// Load custom button labels from the application manifest
				this.payLeftLabel = Midlet.getAttribute("PayLeft");
				if (this.payLeftLabel == null) {
					// Fallback caption used when the manifest lacks the attribute.
					this.payLeftLabel = "\u70b9\u64ad";
				}
				this.payRightLabel = Midlet.getAttribute("PayRight");
				if (this.payRightLabel == null) {
					this.payRightLabel = "\u8fd4\u56de";
				}
				// Initialize state with no active screen
				this.currentScreen = null;
				GameUtil.setDirty(false);
				// The value is stored through setSmsCode and then parsed from GameUtil.smsCode; a
				// non-numeric value throws and lands in the outer catch.
				String smsMax = Midlet.getAttribute("SMS-MaxCount");
				if (smsMax != null) {
					GameUtil.setSmsCode(smsMax);
					GameUtil.smsMaxCount = Integer.parseInt(GameUtil.smsCode);
				}
				// Queue the initialization command to start the game boot sequence
				this.commandQueue.clear();
				this.pendingQueue.clear();
				this.commandQueue.push(new String[]{"init"});
				// Icon loading has its own catch, so missing images leave the static fields null
				// without stopping setup.
				try {
					// Load the icons required for various menu overlays and UI elements
					GameScreen.tokenImage = Image.createImage("/tok.png");
					if (GameScreen.tokenImage != null) {
						GameUtil.tokenHeight = GameScreen.tokenImage.getHeight() - 1;
					}
					GameScreen.cursorImage = Image.createImage("/tce.png");
				} catch (Exception e) {
				}
				canvas.setBusy(false);
			}
		} catch (Exception e) {
			GameCanvas.logError(e);
		}
	}
	
	public final void release() {
		canvas.music.reset();
		Midlet.exitApp();
	}
	
	// True when no script, message or effect is running, so the title menu may take input
	public final boolean isReady() {
		return this.activeCount <= 0 && this.commandQueue.items.size() == 0;
	}
	
	// Reads and applies environment variables from property configuration files
	public final void loadSettings() {
		try {
			GameUtil.openResource("/set.prm");
			// The file stores two rows of three bytes; columns 1..3 of statTable are filled, and
			// applyLevelUp later reads statTable[actor.level][0] and [1].
			for (int row = 0; row < 2; row++) {
				for (int col = 1; col < 4; col++) {
					int rawStat = GameUtil.dataStream.readUnsignedByte();
					GameUtil.statTable[col][row] = rawStat;
				}
			}
			// Bytes read without storing are still consumed to keep every later field at its fixed
			// offset.
			GameUtil.dataStream.readUnsignedByte();
			GameUtil.difficulty = GameUtil.dataStream.readUnsignedByte();
			this.pendingTime = GameUtil.dataStream.readInt();
			GameUtil.gameMode = GameUtil.dataStream.readUnsignedByte();
			// Exactly five strings are always consumed; when saveNames is shorter the extras are
			// read and dropped.
			for (int i = 0; i < 5; i++) {
				if (i < GameUtil.saveNames.length) {
					GameUtil.saveNames[i] = GameUtil.dataStream.readUTF();
				} else {
					GameUtil.dataStream.readUTF();
				}
			}
			GameUtil.heroLayout = null;
			GameUtil.heroLayout = GameUtil.dataStream.readUTF();
			GameUtil.palette[0] = GameUtil.dataStream.readInt();
			GameUtil.palette[1] = GameUtil.dataStream.readInt();
			GameUtil.palette[2] = GameUtil.dataStream.readInt();
			GameUtil.messageColor = GameUtil.dataStream.readInt();
			GameUtil.highlightColor = GameUtil.dataStream.readInt();
			GameUtil.valueF = GameUtil.dataStream.readInt();
			GameUtil.dataStream.readUnsignedByte();
			GameUtil.mapName = GameUtil.dataStream.readUTF();
			GameUtil.dataStream.readUTF();
			GameUtil.dataStream.readUTF();
			GameUtil.statusA = GameUtil.dataStream.readUnsignedByte();
			GameUtil.statusB = GameUtil.dataStream.readUnsignedByte();
			GameUtil.statusC = GameUtil.dataStream.readUnsignedByte();
			GameUtil.posX = GameUtil.dataStream.readShort();
			GameUtil.posY = GameUtil.dataStream.readShort();
			GameUtil.posW = GameUtil.dataStream.readShort();
			GameUtil.posH = GameUtil.dataStream.readShort();
			GameUtil.posZ = GameUtil.dataStream.readShort();
			GameUtil.messageDelay = GameUtil.dataStream.readUnsignedByte();
			GameUtil.heroHeight = (byte) GameUtil.dataStream.readUnsignedByte();
			GameUtil.debugMode = GameUtil.dataStream.readUnsignedByte() == 1;
			GameUtil.loadingFrames = (byte) GameUtil.dataStream.readUnsignedByte();
			GameUtil.blockFrames = (byte) GameUtil.dataStream.readUnsignedByte();
			GameUtil.offsetZ = (byte) GameUtil.dataStream.readUnsignedByte();
			// The counts of these loops come from the existing array lengths, so the file layout
			// must match the array sizes GameUtil was built with.
			for (int i = 0; i < GameUtil.counters.length; i++) {
				GameUtil.counters[i] = GameUtil.dataStream.readInt();
			}
			GameUtil.noticeColor = GameUtil.dataStream.readInt();
			for (int index = 0; index < GameUtil.levelTable.length; index++) {
				GameUtil.levelTable[index] = GameUtil.dataStream.readUnsignedByte();
			}
			GameUtil.volume = GameUtil.dataStream.readInt();
			GameUtil.volumeMax = GameUtil.dataStream.readInt();
			GameUtil.timer = GameUtil.dataStream.readInt();
			GameUtil.tileSize = GameUtil.dataStream.readUnsignedByte();
			GameUtil.spriteSize = GameUtil.tileSize;
			GameUtil.speed = GameUtil.dataStream.readUnsignedByte();
			// Each entry is four bytes in file order level, kind (signed), value, actor id; they
			// are stored as {value, kind, level, actor id}, the order applyLevelUp reads.
			int encounterEntryCount = GameUtil.dataStream.readUnsignedByte();
			GameUtil.levelRewards.removeAllElements();
			for (int i = 0; i < encounterEntryCount; i++) {
				int p1 = GameUtil.dataStream.readUnsignedByte();
				byte p2 = GameUtil.dataStream.readByte();
				int p3 = GameUtil.dataStream.readUnsignedByte();
				int p4 = GameUtil.dataStream.readUnsignedByte();
				int[] entry = new int[4];
				entry[0] = p3;
				entry[1] = p2;
				entry[2] = p1;
				entry[3] = p4;
				GameUtil.levelRewards.addElement(entry);
			}
			// Always 18 strings; labels[0] is the text paint shows during fade mode 4.
			GameUtil.labels = new String[18];
			for (int i = 0; i < GameUtil.labels.length; i++) {
				GameUtil.labels[i] = GameUtil.dataStream.readUTF();
			}
			// Any exception in this block ends reading silently: fields already read keep their
			// new values and the rest keep their previous ones.
			GameUtil.cursorStyle = GameUtil.dataStream.readUnsignedByte();
			GameUtil.smsEnabled = GameUtil.dataStream.readBoolean();
			// Non-positive values keep the current defaults
			short tempShort = GameUtil.dataStream.readShort();
			if (tempShort > 0) {
				GameUtil.messageTextX = tempShort;
			}
			tempShort = GameUtil.dataStream.readShort();
			if (tempShort > 0) {
				GameUtil.messageLines = tempShort;
			}
			tempShort = GameUtil.dataStream.readShort();
			if (tempShort > 0) {
				GameUtil.messageBoxX = tempShort;
			}
			tempShort = GameUtil.dataStream.readShort();
			if (tempShort > 0) {
				GameUtil.messageBoxY = tempShort;
			}
			GameUtil.offsetB = GameUtil.dataStream.readShort();
			GameUtil.offsetC = GameUtil.dataStream.readShort();
			GameUtil.dataStream.readUnsignedByte();
			GameUtil.flagD = GameUtil.dataStream.readUnsignedByte();
			GameUtil.flagE = GameUtil.dataStream.readUnsignedByte();
			GameUtil.flagF = GameUtil.dataStream.readUnsignedByte();
			GameUtil.fullScreen = GameUtil.dataStream.readUnsignedByte() > 0;
			GameUtil.valueG = GameUtil.dataStream.readShort();
		} catch (Exception e) {
		}
		
		// Load the property data from a resource file
		GameUtil.openResource("/property.bin");
		SpriteBank.loadProperties(GameUtil.dataStream);
		GameUtil.dataStream = null;
		System.gc();
		// Load the game item definitions from another resource file
		GameUtil.openResource("/item.bin");
		SpriteBank.loadItems(GameUtil.dataStream);
		GameUtil.dataStream = null;
		System.gc();
		try {
			// Load news feed content, three strings per entry
			GameUtil.openResource("/news");
			// A missing resource leaves dataStream null and newsList null; a read failure midway
			// also sets newsList to null, discarding the entries already read.
			if (GameUtil.dataStream != null) {
				byte newsCount = GameUtil.dataStream.readByte();
				newsList = new Vector();
				for (int col = 0; col < newsCount; col++) {
					newsList.addElement(GameUtil.dataStream.readUTF());
					newsList.addElement(GameUtil.dataStream.readUTF());
					newsList.addElement(GameUtil.dataStream.readUTF());
				}
			} else {
				newsList = null;
			}
		} catch (Exception e) {
			newsList = null;
		}
		GameUtil.dataStream = null;
		GameUtil.setLoaded(false);
		GameUtil.setReady(false);
	}
	
	// Enqueues a preparsed block of game logic commands for sequential execution
	public final boolean enqueueCommands(Object[] commands, boolean first) {
		if (commands != null && commands.length >= 1) {
			
			// A single command is wrapped into a one-element block
			if (commands instanceof String[]) {
				this.argBuffer[0] = commands;
				commands = this.argBuffer;
			}
			
			// Commands already queued are moved behind the new block
			Object[] savedCommands = null;
			int commandCount;
			// Draining the queue into savedCommands and pushing it back after the block is what
			// places the new block ahead of waiting commands.
			if (first && this.commandQueue.items.size() > 0) {
				savedCommands = new Object[this.commandQueue.items.size()];
				for (commandCount = 0; commandCount < savedCommands.length; ++commandCount) {
					savedCommands[commandCount] = this.commandQueue.pop();
				}
			}
			
			commandCount = 0;
			while (commandCount < commands.length) {
				String[] command = (String[]) commands[commandCount];
				
				// Apply a visual effect if the command involves a scene transition
				if (command[0].equals("scene")) {
					this.commandQueue.push(new String[]{"effect", String.valueOf(0)});
				}
				
				// Apply a visual effect if the command involves combat
				if (command[0].equals("fight")) {
					this.commandQueue.push(new String[]{"effect", String.valueOf(2)});
				}
				
				this.commandQueue.push(command);
				++commandCount;
			}
			if (savedCommands != null) {
				for (commandCount = 0; commandCount < savedCommands.length; ++commandCount) {
					this.commandQueue.push((String[]) savedCommands[commandCount]);
				}
			}
			return true;
		}
		return false;
	}
	
	// Main logic function that processes and executes scripted game commands
	public final void runScript() {
		// While an acknowledgement is pending nothing runs this frame; for a non-instant window
		// the flag clears on this call, so exactly one pass is skipped.
		if (this.pendingAck) {
			if (!this.messageWindow.instant || this.messageWindow.active()) {
				this.pendingAck = false;
			}
			return;
		}
		nextCommand:
		while (this.commandQueue.items.size() >= 1) {
			String[] command = (String[]) this.commandQueue.pop();
			// Handle conditional control flow
			if (command[0].equals("if")) {
				// Counts open "if" blocks while skipping, so nested blocks inside a false one are
				// skipped whole.
				int nestedDepth = 1;
				ScriptParser parser = this.scriptParser;
				String expression = command[1];
				parser.expression = expression;
				parser.pos = 0;
				// The parser walks the expression by index; lastIndex marks the last character.
				parser.lastIndex = expression.length() - 1;
				parser.values.clear();
				parser.operators.clear();
				parser.operators.push('#'); // marks the bottom of the operator stack
				int value;
				evaluate:
				while (true) {
					// Evaluation ends when the input is used up and only the sentinel remains; any
					// value above 0 counts as true.
					if (parser.pos > parser.lastIndex && parser.operators.peek() == '#') {
						// Evaluation complete, check final result
						value = parser.values.pop() > 0 ? 1 : 0;
						break;
					}
					
					// The '#' character is used as an end-of-expression marker
					char operator;
					// Past the end the sentinel stands in as the current operator, which reduces
					// everything left on the stack.
					if (parser.pos <= parser.lastIndex) {
						operator = parser.expression.charAt(parser.pos);
					} else {
						operator = '#';
					}
					
					int opIndex;
					// Characters not in operatorChars start an operand: letters, digits, brackets,
					// commas and '%' are scanned up to the next operator or the end, leaving pos
					// at the first character after the operand.
					if ((opIndex = parser.operatorChars.indexOf(operator)) < 0) {
						// Current character is not an operator, scan an operand
						int start = parser.pos;
						for (char ch = parser.expression.charAt(parser.pos); parser.pos <= parser.lastIndex && (ch >= 'a'
								&& ch <= 'z' || ch >= 'A' && ch <= 'Z'
								|| ch >= '0' && ch <= '9' || ch == '[' || ch == ']'
								|| ch == ',' || ch == '%') && ++parser.pos <= parser.lastIndex; ch = parser.expression.charAt(parser.pos)) {}
						String text = parser.expression;
						int end = parser.pos;
						int offset = start;
						int operand;
						// event[n] is 1 when event n is done, else 0.
						if (text.indexOf("event[", offset) == offset) {
							offset += 6;
							operand = SpriteBank.isEventDone(GameUtil.parseRange(text, offset, text.indexOf(']', offset))) ? 1 : 0;
						} else if (text.indexOf("item[", offset) == offset) {
							offset += 5;
							int closeIndex = text.indexOf(']', offset);
							int commaIndex = text.indexOf(",", offset);
							operand = SpriteBank.hasItem(GameUtil.parseRange(text, offset, commaIndex), GameUtil.parseRange(text, commaIndex + 1, closeIndex)) ? 1 : 0;
						} else if (text.indexOf("choice", offset) == offset) {
							operand = parser.canvas.gameScreen.lastChoice;
						} else if (text.indexOf("result", offset) == offset) {
							operand = parser.canvas.gameScreen.resultCode;
						} else if (text.indexOf("msg[", offset) == offset) {
							offset += 4;
							int closeIndex = text.indexOf(']', offset);
							int smsIndex;
							if (text.substring(offset, closeIndex).equals("%var%")) {
								smsIndex = GameUtil.varIndex;
							} else {
								smsIndex = GameUtil.parseRange(text, offset, closeIndex);
							}
							operand = GameUtil.smsPaid[smsIndex] == 1 ? 1 : 0;
						} else if (text.indexOf("money", offset) == offset) {
							offset += 5;
							operand = text.charAt(offset) == '[' ? GameUtil.parseRange(text, offset + 1, text.indexOf(']', offset + 1)) + parser.canvas.gameScreen.money
									: parser.canvas.gameScreen.money;
						} else if (text.indexOf("status[", offset) == offset) {
							offset += 7;
							int statusId;
							operand = (statusId = GameUtil.parseRange(text, offset, text.indexOf(']', offset))) == 0 ? parser.canvas.sceneState.getSprite(0).action
									: statusId == 1 ? parser.canvas.sceneState.getSprite(0).screenX
									: statusId == 2 ? parser.canvas.sceneState.getSprite(0).screenY
									: statusId == 3 ? parser.canvas.sceneState.getSprite(0).tileX
									: statusId == 4 ? parser.canvas.sceneState.getSprite(0).tileY
									: statusId == 5 ? parser.canvas.sceneState.getSprite(0).stepX
									: statusId == 6 ? parser.canvas.sceneState.getSprite(0).stepY : -1;
						} else {
							// Anything else is read as a number from the scanned characters.
							operand = GameUtil.parseRange(text, offset, end);
						}
						parser.values.push(operand);
						// pos already points past the operand, so the loop goes on to the next
						// character without advancing.
						continue;
					}
					
					// Current character is an operator, compare precedence with the stack top
					switch (parser.precedence[parser.operatorChars.indexOf(parser.operators.peek())][opIndex]) {
						case '<': // shift the operator onto the stack
							parser.operators.push(operator);
							parser.pos++;
							continue;
						case '=': // matching pair, drop it and advance
							parser.operators.pop();
							parser.pos++;
							continue;
						case '>': { // reduce the top operator
							int topOperator = parser.operators.pop();
							int right = 0;
							// '!' takes one operand, so only one value is popped for it; every
							// other operator pops right then left.
							if (topOperator != '!') { // '!' is unary
								right = parser.values.pop();
							}
							int left = parser.values.pop();
							// Comparisons yield 1 or 0, and '&', '|' and '!' treat any value above
							// 0 as true.
							switch (topOperator) {
								case '!':
									left = left > 0 ? 0 : 1;
									break;
								case '&':
									left = left > 0 && right > 0 ? 1 : 0;
									break;
								case '<':
									left = left < right ? 1 : 0;
									break;
								case '=':
									left = left == right ? 1 : 0;
									break;
								case '>':
									left = left > right ? 1 : 0;
									break;
								case '|':
									left = left <= 0 && right <= 0 ? 0 : 1;
									break;
								default:
									break;
							}
							parser.values.push(left);
							continue;
						}
						// An invalid expression counts as false, so its block is skipped.
						case 'E': // the expression is invalid
							value = 0;
							break evaluate;
						default:
							continue;
					}
				}
				// Skip the block up to its matching 'end' when the condition fails
				if (value == 0) {
					String[] blockCommand;
					do {
						if ((blockCommand = (String[]) this.commandQueue.pop())[0].equals("if")) {
							nestedDepth++;
						}
						if (blockCommand[0].equals("end")) {
							nestedDepth--;
						}
					} while (blockCommand != null && nestedDepth != 0);
					continue nextCommand;
				}
			}
			// An "end" reached normally (the condition held) is simply dropped.
			if (!command[0].equals("end")) {
				this.commandExecuted = true;
				int commandCode = -1;
				
				// Convert string command name to its command code through its hash
				int cmdHash = command[0].hashCode();
				for (int i = 0; i < commandCodes.length; i++) {
					if (cmdHash == commandCodes[i][0]) {
						commandCode = commandCodes[i][1];
						break;
					}
				}
				
				// A false result halts processing until the next frame
				if (commandCode != -1 && !this.executeCommand(commandCode, command)) {
					return;
				}
			}
		}
	}
	
	// Puts a value into the first free slot of the party member with the given id
	private void setActorSlot(int actorId, int value) {
		int index = 0;
		while (index < party.size()) {
			Actor actor = (Actor) party.elementAt(index);
			if (actor.id != actorId) {
				index++;
				continue;
			}
			for (int slotIndex = 0; slotIndex < actor.slots.length; slotIndex++) {
				if (actor.slots[slotIndex] == 0) {
					actor.slots[slotIndex] = (short) value;
					return;
				}
			}
			break;
		}
	}
	
	// Loads and prepares a new map location within the game world
	private void loadMap(String[] args) {
		this.mapX = Integer.parseInt(args[1]);
		this.mapY = Integer.parseInt(args[2]);
		GameUtil.openResource("/mapdata", Math.abs(Integer.parseInt(args[3])));
		// A negative number is stored in mapIndex and made positive again below, where it names
		// the "mappic_" picture to load; otherwise the current scene's picture, copied into
		// mapName, is used.
		if (Integer.parseInt(args[3]) < 0) {
			canvas.mainMenuScreen2.mapIndex = Integer.parseInt(args[3]);
		}
		canvas.mainMenuScreen2.mapName = null;
		canvas.mainMenuScreen2.mapName = canvas.sceneState.mapPicName;
		MainMenuScreen2 map = canvas.mainMenuScreen2;
		DataInputStream dataStream = GameUtil.dataStream;
		try {
			map.mapCols = dataStream.readInt();
			map.mapRows = dataStream.readInt();
			dataStream.readByte();
			int mapLimitX = map.mapCols;
			int mapLimitY = map.mapRows;
			// All cells are read into mapTiles, but the drawing loops stop at 240 columns and 320
			// rows.
			if (map.mapCols > 240) {
				mapLimitX = 240;
			}
			if (map.mapRows > 320) {
				mapLimitY = 320;
			}
			int totalMapCells = map.mapRows * map.mapCols;
			map.mapTiles = null;
			map.mapTiles = new byte[totalMapCells];
			dataStream.read(map.mapTiles, 0, map.mapCols * map.mapRows);
			map.mapSprite = null;
			if (map.mapIndex < 0) {
				map.mapIndex = -map.mapIndex;
				SpriteBank.loadSprite("mappic_" + map.mapIndex, GameUtil.tileSize, GameUtil.tileSize);
				map.mapSprite = SpriteBank.getSprite("mappic_" + map.mapIndex);
			} else {
				map.mapSprite = SpriteBank.getSprite(map.mapName);
			}
			int drawStartY = 0;
			for (int row = 0; row < mapLimitY; row++) {
				int drawStartX = 0;
				int rowTotalIndex = row * map.mapCols;
				for (int col = 0; col < mapLimitX; col++) {
					byte tileDataByte = map.mapTiles[rowTotalIndex + col];
					int drawIndex;
					// Each tile with index above 0 is drawn into layer 0 at (col * tileSize, row *
					// tileSize); index 0 leaves the cell undrawn.
					if ((drawIndex = map.canvas.sceneState.tileIndex(tileDataByte)) > 0) {
						map.mapSprite.draw(map.canvas.sceneState.layerGraphics[0], drawIndex, drawStartX, drawStartY);
					}
					drawStartX += GameUtil.tileSize;
				}
				drawStartY += GameUtil.tileSize;
			}
		} catch (Exception ignored) {
		}
		GameUtil.dataStream = null;
		int index = 0;
		// Party members come first, each with damage reset to 0, then the map's own actors are
		// created from the id list.
		for (; index < party.size(); index++) {
			Actor actor = (Actor) party.elementAt(index);
			actor.damage = 0;
			canvas.mainMenuScreen2.addActor(actor);
		}
		int totalMapActors = Integer.parseInt(args[4]);
		for (index = 0; index < totalMapActors; index++) {
			canvas.mainMenuScreen2.addActor(new Actor(Integer.parseInt(args[index + 5]), true));
		}
		// The 16-frame delay keeps the script from running its next command until the new screen
		// has been up for 16 updates.
		this.delayFrames = 16;
		this.changeScreen(3);
	}
	
	// Shows the choice list (screen 2): with 0 first the items named, else the items owned
	private void showChoiceList(String[] listItems) {
		if (Integer.parseInt(listItems[1]) == 0) {
			// Each listed item id is fetched and tagged with kind 2 before being shown; any other
			// first argument leaves the list as it is and only switches screen.
			SettingsScreen.choiceMode = true;
			canvas.settingsScreen.choiceList.removeAllElements();
			for (int index = 2; index < listItems.length; index++) {
				ChoiceOption option = SpriteBank.getItem(Integer.parseInt(listItems[index]));
				option.kind = 2;
				canvas.settingsScreen.choiceList.addElement(option);
			}
		} else {
			SettingsScreen.choiceMode = false;
		}
		this.changeScreen(2);
	}
	
	// Sets the hit and magic points (stats 3 and 5) of the party; -1 restores them to their maximums
	private void setPartyPoints(int hitPoints, int magicPoints) {
		// Negative values other than -1 leave that stat alone; any value of 0 or more, 0 included,
		// also clears the down flag.
		for (int index = 0; index < party.size(); index++) {
			Actor actor = (Actor) party.elementAt(index);
			if (hitPoints >= 0) {
				actor.setStat(3, 0, hitPoints, true);
				if (hitPoints >= 0) {
					actor.down = false;
				} else {
					actor.down = true;
				}
			}
			if (hitPoints == -1) {
				actor.setStat(3, 0, actor.getStat(2, 3), true);
				actor.down = false;
			}
			if (magicPoints >= 0) {
				actor.setStat(5, 0, magicPoints, true);
			}
			if (magicPoints == -1) {
				actor.setStat(5, 0, actor.getStat(4, 3), true);
			}
		}
	}
	
	// Triggers a global visual fade effect, centered on the player if applicable
	private void sendEffect(int mode) {
		// Modes 0 and 1 center the circle on the hero's tile center: with tileSize 16, originX 0
		// and tileX 5 the center x is 5 * 16 + 8 = 88. Without a hero no effect starts.
		if (mode == 0 || mode == 1) {
			MapSprite target = null;
			if (canvas.sceneState != null) {
				target = canvas.sceneState.getSprite(0);
			}
			if (target != null) {
				int tileSize = GameUtil.tileSize;
				this.fadeEffect.start(mode, canvas.sceneState.originX + target.tileX * tileSize + tileSize / 2, canvas.sceneState.originY + target.tileY * tileSize + tileSize / 2);
			}
		}
		// Mode 5 is not started here; command 42 starts it directly.
		if (mode == 2 || mode == 3) {
			this.fadeEffect.start(mode, 0, 0);
		}
		if (mode == 4) {
			this.fadeEffect.start(mode, 32, 0);
		}
		if (mode == 6) {
			this.fadeEffect.start(mode, 0, 0);
		}
	}
	
	// Loads a new interactive scene/area from resource data
	private void loadScene(int sceneId, int tileX, int tileY, int pixelX, int pixelY, int direction) {
		try {
			canvas.setBusy(true);
			GameUtil.openResource("/scene", sceneId);
			SceneState state1 = canvas.sceneState;
			DataInputStream stream = GameUtil.dataStream;
			try {
				state1.canvas.setBusy(true);
				// Old sprites, event tables and layers are dropped and collected before loading so
				// both scenes' data are never held at once.
				if (state1.sprites != null) {
					state1.sprites.removeAllElements();
				}
				if (state1.activeSprites != null) {
					state1.activeSprites.removeAllElements();
				}
				if (state1.eventTables != null) {
					state1.commandBlock = null;
					state1.eventTables = null;
				}
				state1.layer3 = null;
				state1.layer2 = null;
				state1.layer1 = null;
				System.gc();
				state1.sceneId = sceneId;
				// Collects every image name the new scene needs; names loaded for the old scene
				// but not in this list are unloaded afterwards.
				Vector list = new Vector();
				int pictureId = stream.readUnsignedShort();
				state1.mapPicName = "mappic_" + pictureId;
				list.addElement(state1.mapPicName);
				// Opening the map data replaces GameUtil.dataStream, but the local stream still
				// reads the scene resource, so map data must be read fully here before the scene
				// reading continues.
				GameUtil.openResource("/mapdata", stream.readUnsignedShort());
				state1.loadMapData(GameUtil.dataStream);
				GameUtil.dataStream = null;
				state1.encounterData = GameUtil.readBytes(stream);
				if (state1.encounterData != null) {
					// Cumulative weights of the encounter entries
					state1.encounterThresholds = new byte[state1.encounterData.length / 2];
					byte sum = 0;
					for (int index = 0; index < state1.encounterData.length / 2; index++) {
						state1.encounterThresholds[index] = (byte) (sum + state1.encounterData[(index << 1) + 2]);
						sum = state1.encounterThresholds[index];
					}
				}
				state1.saveAllowed = stream.readBoolean();
				state1.eventTables = SceneState.readEventTables(stream);
				state1.commandBlock = GameUtil.readObjectArray(stream);
				// Every marker's tile is also kept in spawnPoints as an x, y pair, which saveGame
				// checks before allowing a save.
				int markerCount = stream.readInt();
				state1.spawnPoints = null;
				if (markerCount > 0) {
					state1.spawnPoints = new short[markerCount << 1];
				}
				for (int index = 0; index < markerCount; index++) {
					byte spriteType = stream.readByte();
					String name = GameUtil.readString(stream);
					short x = stream.readShort();
					state1.spawnPoints[index << 1] = x;
					short y = stream.readShort();
					state1.spawnPoints[(index << 1) + 1] = y;
					byte startFrame = stream.readByte();
					byte speed = stream.readByte();
					byte sizeWidth = stream.readByte();
					byte sizeHeight = stream.readByte();
					Animation animation = SpriteBank.getAnimation(GameUtil.readString(stream));
					String imageName = "sprite_" + GameUtil.readString(stream);
					list.addElement(imageName);
					StillAnimation mover = SpriteBank.getMover(GameUtil.readString(stream));
					CommandStack commands = GameUtil.readCommandStack(stream);
					byte behavior = stream.readByte();
					Object[] script = GameUtil.readObjectArray(stream);
					byte height = (byte) stream.readUnsignedByte();
					MapSprite sprite = new MapSprite(spriteType, name, x, y, startFrame, speed, sizeWidth, sizeHeight, animation, imageName, mover, commands, behavior, script, height);
					sprite.init(state1.mapWidth, state1.mapHeight, state1.layer3);
					state1.sprites.addElement(sprite);
				}
				// The hero is appended last, named after party member 0, uses the "manual" mover,
				// and gets the pixel position after init so it overrides the tile-based one.
				list.addElement(state1.canvas.gameScreen.heroImage);
				MapSprite hero = new MapSprite(0, ((Actor) state1.canvas.gameScreen.party.elementAt(0)).label, tileX, tileY, (byte) direction, (byte) 0, state1.canvas.gameScreen.heroSpeed, (byte) 2, SpriteBank.getAnimation(GameUtil.heroLayout), state1.canvas.gameScreen.heroImage, SpriteBank.getMover("manual"), null, (byte) 0, null, GameUtil.heroHeight);
				hero.init(state1.mapWidth, state1.mapHeight, state1.layer3);
				hero.screenX = (short) pixelX;
				hero.screenY = (short) pixelY;
				state1.sprites.addElement(hero);
				state1.focusSprite = hero;
				state1.loadLayout();
				stream.close();
				// Unload resources the new scene does not use
				for (int index = 0; index < state1.loadedNames.size(); index++) {
					if (list.indexOf(state1.loadedNames.elementAt(index)) == -1) {
						SpriteBank.unload((String) state1.loadedNames.elementAt(index));
						state1.loadedNames.removeElementAt(index--);
					}
				}
				int index;
				System.gc();
				// Only tile pictures load in this loop, at tile size; sprite images load in the
				// next loop at each sprite's own height.
				for (index = 0; index < list.size(); index++) {
					String name;
					if ((name = (String) list.elementAt(index)).indexOf("mappic") > -1) {
						SpriteBank.loadSprite(name, GameUtil.tileSize, GameUtil.tileSize);
					}
					if (state1.loadedNames.indexOf(name) == -1) {
						state1.loadedNames.addElement(name);
					}
				}
				for (index = 0; index < state1.sprites.size(); index++) {
					MapSprite sprite = (MapSprite) state1.sprites.elementAt(index);
					SpriteBank.loadSprite(sprite.imageName, GameUtil.spriteSize, sprite.size);
				}
				list.removeAllElements();
				state1.rebuildSprites();
				state1.redraw = true;
				state1.currentLayer = 0;
				// Layer 0 is cleared to black over the full 240 x 320 screen so no tiles from the
				// previous scene remain.
				if (state1.layerGraphics != null) {
					state1.layerGraphics[state1.currentLayer].setColor(0);
					state1.layerGraphics[state1.currentLayer].setClip(0, 0, 240, 320);
					state1.layerGraphics[state1.currentLayer].fillRect(0, 0, 240, 320);
				}
				state1.canvas.setBusy(false);
			} catch (Exception ignored) {
			}
			this.sceneHeld = false;
			if (canvas.sceneState.commandBlock != null) {
				// first=true places the scene's entry commands ahead of anything still queued.
				this.enqueueCommands(canvas.sceneState.commandBlock, true);
			}
			GameUtil.dataStream = null;
			ScreenHelper.refresh();
			System.gc();
			Thread.yield();
			canvas.setBusy(false);
		} catch (Exception ignored) {
		}
	}
	
	// Transitions the game to the specified screen index
	public final void changeScreen(int stateId) {
		this.busy = true;
		try {
			this.nextState = stateId;
			// Set busy state except when switching to or from screens 1 and 2
			if (this.nextState != 1 && this.nextState != 2 && this.currentState != 1 && this.currentState != 2) {
				canvas.setBusy(true);
			}
			Thread.sleep(30L);
			// Hide previous screen if one exists
			if (this.currentState != -1 && this.currentScreen != null) {
				this.currentScreen.hide();
			}
			int previousState = this.currentState;
			this.currentState = stateId;
			this.currentScreen = (BaseScreen) this.screens.elementAt(stateId);
			if (this.currentScreen != null) {
				this.currentScreen.show();
			}
			if (previousState == 4 && stateId == 3) {
				this.sendEffect(3);
			}
		} catch (Exception e) {
			return;
		} finally {
			// finally runs on both the normal and the exception path, so busy and the canvas busy
			// flag are always cleared.
			ScreenHelper.refresh();
			this.busy = false;
			canvas.setBusy(false);
		}
	}
	
	// Adds a new sprite/entity into the current area from a command
	private boolean addSprite(String[] spriteParams) {
		try {
			int spriteIndex = Integer.parseInt(spriteParams[1]);
			String spriteName = spriteParams[2];
			int spriteX = Integer.parseInt(spriteParams[3]);
			int spriteY = Integer.parseInt(spriteParams[4]);
			byte spriteStart = (byte) Integer.parseInt(spriteParams[5]);
			byte spriteSpeed = (byte) Integer.parseInt(spriteParams[6]);
			byte spriteWidth = (byte) Integer.parseInt(spriteParams[7]);
			byte spriteHeight = (byte) Integer.parseInt(spriteParams[8]);
			Animation animation = SpriteBank.getAnimation(spriteParams[9]);
			String imageName = "sprite_" + spriteParams[10];
			StillAnimation mover = SpriteBank.getMover(spriteParams[11]);
			CommandStack commandStack;
			// Slot -1 or an empty slot means the sprite gets no commands or script.
			if (Integer.parseInt(spriteParams[12]) != -1 && this.variables[Integer.parseInt(spriteParams[12])] != null) {
				commandStack = (CommandStack) this.variables[Integer.parseInt(spriteParams[12])];
			} else {
				commandStack = null;
			}
			byte behavior = (byte) Integer.parseInt(spriteParams[13]);
			Object[] script;
			if (Integer.parseInt(spriteParams[14]) != -1 && this.variables[Integer.parseInt(spriteParams[14])] != null) {
				script = (Object[]) this.variables[Integer.parseInt(spriteParams[14])];
			} else {
				script = null;
			}
			byte height = 24;
			if (spriteParams.length == 16 && spriteParams[15] != null) {
				height = (byte) Integer.parseInt(spriteParams[15]);
			}
			// The name goes into loadedNames so the next scene change can unload it.
			canvas.sceneState.loadedNames.addElement(imageName);
			SpriteBank.loadSprite(imageName, GameUtil.spriteSize, height);
			MapSprite sprite = new MapSprite(spriteIndex, spriteName, spriteX, spriteY, spriteStart, spriteSpeed, spriteWidth, spriteHeight, animation, imageName, mover, commandStack, behavior, script, height);
			sprite.init(canvas.sceneState.mapWidth, canvas.sceneState.mapHeight, canvas.sceneState.layer3);
			SceneState state;
			if ((state = canvas.sceneState).sprites.indexOf(sprite) < 0) {
				state.sprites.addElement(sprite);
			}
			if (commandStack == null) {
				return true;
			}
			return false;
		} catch (Exception e) {
			return true;
		}
	}
	
	// Displays a dialog message
	public final void showMessage(int speakerId, String text, String choiceString, boolean centered) {
		this.showTextBox(speakerId, text, choiceString, centered, GameUtil.messageDelay);
	}
	
	// Prepares and displays the main game message dialog box
	private void showTextBox(int speakerId, String text, String choiceString, boolean centerText, int autoDelay) {
		MapSprite sprite;
		String speaker = (sprite = canvas.sceneState.getSprite(speakerId)) != null && speakerId >= 0 ? sprite.displayName : null;
		MessageWindow window = this.messageWindow;
		boolean framed = speakerId != -2;
		if (!window.active) {
			// Instant windows add only to busyCount, so the script keeps running while they show;
			// update subtracts the same counts when the window closes.
			if (!window.instant) {
				window.owner.activeCount++;
			}
			window.owner.busyCount++;
			window.speakerId = speakerId;
			window.framed = framed;
			window.speakerName = speaker;
			window.text = text;
			window.choices = choiceString;
			window.waitForInput = centerText;
			window.textDone = false;
			window.lineCount = 1;
			int index = 0;
			StringBuffer buffer = new StringBuffer();
			buffer.append(text);
			// Replace "$$n" markers by item names (n > 0) or sprite names (n <= 0)
			while (true) {
				window.text = buffer.toString();
				if ((index = window.text.indexOf("$$", index)) == -1) {
					break;
				}
				String number;
				if ((number = GameUtil.readDigits(window.text, index + 2)).length() > 0) {
					buffer.delete(index, index + (number.length() + 2));
					int id;
					String name;
					if ((id = Integer.parseInt(number)) > 0) {
						name = SpriteBank.getItem(id).name;
					} else {
						name = window.owner.canvas.sceneState.getSprite(-id).displayName;
					}
					buffer.insert(index, name);
				}
			}
			// Only the first two-character "\n" in the text is counted, so a centered text has at
			// most two lines here.
			if (centerText) {
				int pos;
				for (pos = 0; pos < text.length(); pos++) {
					if (text.charAt(pos) == '\\' && text.charAt(pos + 1) == 'n') {
						window.lineCount++;
						break;
					}
				}
				// A positive lineWidth is the second line's width when it is narrower, and paint
				// centers wrapped lines with it; otherwise lineWidth is minus the first line's
				// width and paint centers the first line. First 100 and second 60 give 60; first
				// 60 and second 100 give -60.
				if (window.lineCount > 1) {
					int secondWidth = GameUtil.textWidth(text.substring(pos + 2, text.length()));
					window.lineWidth = GameUtil.textWidth(text.substring(0, pos));
					window.lineWidth = secondWidth < window.lineWidth ? secondWidth : -window.lineWidth;
				} else {
					window.lineWidth = GameUtil.textWidth(text);
				}
			}
			// A delay of 0 falls back to the configured message delay.
			window.autoDelay = autoDelay == 0 ? GameUtil.messageDelay : autoDelay;
			window.pageDone = true;
			window.active = true;
			window.tick = 0;
			window.textLength = 0;
			window.revealed = 0;
			window.textLength = window.text.length();
			if (choiceString != null) {
				window.choiceCursor = SpriteBank.getSprite("system_9");
			}
			// A centered box fits the text plus 5 pixels and 20 pixels per line plus 6: a
			// 100-pixel single line gives a 105 x 26 box at (67, 147).
			if (centerText) {
				window.boxWidth = GameUtil.textWidth(text) + 5;
				window.boxHeight = 20 * window.lineCount + 6;
				window.boxX = (240 - window.boxWidth) / 2;
				window.boxY = (320 - window.boxHeight) / 2;
				window.textLength = window.text.length();
			} else {
				// The default box spans the screen width, holds 3 lines (height 70) and sits at y
				// = 320 - 70 - 1 = 249; a custom box takes its line count and position from the
				// window's settings or from the configured defaults.
				window.boxWidth = 239;
				if (!window.customBox) {
					window.maxLines = 3;
				} else {
					window.maxLines = (byte) (window.customLines > 0 ? window.customLines : GameUtil.messageLines);
				}
				window.boxHeight = 20 * window.maxLines + 10;
				window.boxX = 0;
				if (!window.customBox) {
					window.boxY = 320 - window.boxHeight - 1;
				} else {
					window.boxX = window.offsetX > 0 ? window.offsetX : GameUtil.messageBoxX;
					window.boxY = window.offsetY > 0 ? window.offsetY : GameUtil.messageBoxY;
				}
			}
			// Options are separated by '|', so "Yes|No" gives 2; counting stops after the fifth
			// option.
			if (choiceString != null) {
				window.choiceCount = 1;
				window.choiceIndex = 0;
				for (int i = 0; i < choiceString.length(); i++) {
					if (choiceString.charAt(i) == '|') {
						window.choiceCount++;
						if (window.choiceCount > 4) {
							break;
						}
					}
				}
			}
		}
		this.needsRedraw = true;
	}
	
	// Saves the current game state to persistent storage
	public final boolean saveGame(int recordIndex, boolean isNewSave) {
		MapSprite playerSprite = canvas.sceneState.getSprite(0);
		// Only save where the scene allows it, unless the save is forced
		if (!canvas.sceneState.saveAllowed && !isNewSave) {
			return false;
		}
		// Prevent saving on the same tile as an existing spawn point
		if (canvas.sceneState.spawnPoints != null) {
			// Spawn points are x, y pairs, so each check compares the hero's tileX with the even
			// entry and tileY with the next one.
			for (int spawnIndex = 0; spawnIndex < canvas.sceneState.spawnPoints.length / 2; spawnIndex++) {
				if (playerSprite.tileX == canvas.sceneState.spawnPoints[spawnIndex << 1] && playerSprite.tileY == canvas.sceneState.spawnPoints[(spawnIndex << 1) + 1]) {
					return false;
				}
			}
		}
		// Prepare the stream to write all state data into a byte array
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(outStream);
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("record", true);
			// Write all state variables in a fixed order (must be replicated for loading)
			for (int i = 0; i < GameUtil.palette.length; i++) {
				dataOut.writeInt(GameUtil.palette[i]);
			}
			dataOut.writeInt(this.party.size());
			for (int i = 0; i < this.party.size(); i++) {
				Actor localActor = (Actor) this.party.elementAt(i);
				dataOut.writeInt(localActor.id);
				localActor.write(dataOut);
			}
			dataOut.writeInt(this.reserve.size());
			for (int i = 0; i < this.reserve.size(); i++) {
				Actor localActor = (Actor) this.reserve.elementAt(i);
				dataOut.writeInt(localActor.id);
				localActor.write(dataOut);
			}
			SpriteBank.saveProperties(dataOut);
			SpriteBank.saveItems(dataOut);
			dataOut.writeInt(this.money);
			dataOut.writeUTF(GameUtil.heroLayout);
			dataOut.writeUTF(this.heroImage);
			dataOut.writeByte(this.heroSpeed);
			dataOut.writeInt(canvas.sceneState.sceneId);
			dataOut.writeInt(playerSprite.tileX);
			dataOut.writeInt(playerSprite.tileY);
			dataOut.writeInt(playerSprite.screenX);
			dataOut.writeInt(playerSprite.screenY);
			dataOut.writeInt(playerSprite.moveDir);
			dataOut.writeInt(canvas.sceneState.encounterSteps);
			dataOut.writeInt(GameUtil.encounterDelay);
			dataOut.writeByte(GameUtil.statusA);
			dataOut.writeByte(GameUtil.statusB);
			dataOut.writeInt(this.stepSize);
			dataOut.writeBoolean(this.randomEncounters);
			// An existing store has its record recordIndex overwritten; otherwise records for
			// slots 1 to 5 are added in order, and the slots other than recordIndex get four zero
			// bytes, which loadGame treats as empty.
			if (recordStore.getNumRecords() > 2) {
				recordStore.setRecord(recordIndex, outStream.toByteArray(), 0, outStream.toByteArray().length);
			} else {
				// Create all five slots, filling the unused ones with placeholders
				for (int slot = 1; slot < 6; slot++) {
					if (slot == recordIndex) {
						recordStore.addRecord(outStream.toByteArray(), 0, outStream.toByteArray().length);
					} else {
						recordStore.addRecord(new byte[]{0, 0, 0, 0}, 0, 4);
					}
				}
			}
			outStream.close();
			recordStore.closeRecordStore();
			// Marks stored data as present after a successful write.
			GameUtil.setDirty(true);
		} catch (Exception e) {
			// A store that failed to open is null here; the inner catch absorbs the resulting
			// exception.
			try {
				recordStore.closeRecordStore();
			} catch (Exception ignored) {
			}
			return false;
		}
		return true;
	}
	
	// Loads game state data from persistent storage into the active game variables
	public final boolean loadGame(int recordIndex) {
		RecordStore recordStore = null;
		try {
			recordStore = RecordStore.openRecordStore("record", false);
			ByteArrayInputStream inStream = new ByteArrayInputStream(recordStore.getRecord(recordIndex));
			DataInputStream dataIn = new DataInputStream(inStream);
			// Placeholder slots hold no saved game
			if (inStream.available() <= 4) {
				recordStore.closeRecordStore();
				return false;
			}
			// Read all variables in the exact same order they were written
			for (int i = 0; i < GameUtil.palette.length; i++) {
				GameUtil.palette[i] = dataIn.readInt();
			}
			int partyCount;
			// A stored count of 0 keeps the current party instead of emptying it; the reserve
			// works the same way.
			if ((partyCount = dataIn.readInt()) > 0) {
				System.gc();
				this.party.removeAllElements();
				for (int index = 0; index < partyCount; ++index) {
					Actor localActor = new Actor(dataIn.readInt(), false);
					localActor.read(dataIn);
					this.party.addElement(localActor);
				}
			}
			int storedCount;
			if ((storedCount = dataIn.readInt()) > 0) {
				System.gc();
				this.reserve.removeAllElements();
				for (int index = 0; index < storedCount; ++index) {
					Actor localActor = new Actor(dataIn.readInt(), false);
					localActor.read(dataIn);
					this.reserve.addElement(localActor);
				}
			}
			SpriteBank.readProperties(dataIn);
			SpriteBank.readItems(dataIn);
			this.money = dataIn.readInt();
			GameUtil.heroLayout = null;
			GameUtil.heroLayout = dataIn.readUTF();
			this.heroImage = dataIn.readUTF();
			this.heroSpeed = dataIn.readByte();
			int sceneId = dataIn.readInt();
			int tileX = dataIn.readInt();
			int tileY = dataIn.readInt();
			int screenX = dataIn.readInt();
			int screenY = dataIn.readInt();
			int direction = dataIn.readInt();
			int encounterSteps = dataIn.readInt();
			GameUtil.encounterDelay = dataIn.readInt();
			GameUtil.statusA = dataIn.readByte();
			GameUtil.statusB = dataIn.readByte();
			this.stepSize = dataIn.readInt();
			this.randomEncounters = dataIn.readBoolean();
			inStream.close();
			recordStore.closeRecordStore();
			System.gc();
			this.loadScene(sceneId, tileX, tileY, screenX, screenY, direction);
			System.gc();
			this.changeScreen(4);
			// Assigned only after the scene load and screen switch, so the saved count is the one
			// in effect.
			canvas.sceneState.encounterSteps = encounterSteps;
			return true;
		} catch (Exception e) {
			try {
				recordStore.closeRecordStore();
			} catch (Exception ignored) {
			}
			canvas.sceneState.encounterSteps = 0;
			return false;
		}
	}
	
	/**
	 * Sets a sprite's frame only on the first call of a script pass; when the sprite is missing or
	 * has no frames, choosing is cleared so a later call can try.
	 */
	public final void setSpriteDirection(int spriteId, int direction) {
		if (!this.choosing) {
			this.choosing = true;
			MapSprite sprite;
			if ((sprite = canvas.sceneState.getSprite(spriteId)) != null && sprite.frameList != null && sprite.frameList.length > 0) {
				sprite.setFrame((byte) direction);
				return;
			}
			this.choosing = false;
		}
	}
	
	public final void refreshScene() {
		canvas.sceneState.rebuildSprites();
	}
	
	// Runs the commands of the event table entry at the given position, if any
	public final boolean checkEventTrigger(int column, int row) {
		SceneState sceneState = canvas.sceneState;
		Object[] commands;
		found: {
			if (sceneState.eventTables != null) {
				for (int tableIndex = 0; tableIndex < sceneState.eventTables.length; ++tableIndex) {
					EventTable table = (EventTable) sceneState.eventTables[tableIndex];
					int entryIndex = 0;
					Object[] tableCommands;
					while (true) {
						if (entryIndex >= table.entries.length) {
							tableCommands = null;
							break;
						}
						short[] entry;
						if ((entry = (short[]) table.entries[entryIndex])[0] == column && entry[1] == row) {
							tableCommands = table.commands;
							break;
						}
						entryIndex++;
					}
					if (tableCommands != null) {
						commands = tableCommands;
						break found;
					}
				}
			}
			commands = null;
		}
		
		this.enqueueCommands(commands, false);
		this.commandExecuted = false;
		this.runScript();
		if (this.commandExecuted) {
			ScreenHelper.refresh();
			return true;
		}
		return false;
	}
	
	// Starts a random battle when the scene's encounter counter runs out
	public final void tryRandomEncounter() {
		SceneState sceneState;
		if ((sceneState = canvas.sceneState).encounterData != null && sceneState.canvas.gameScreen.randomEncounters) {
			if (GameUtil.encounterDelay > 0) {
				GameUtil.encounterDelay--;
				return;
			}
			if (sceneState.encounterSteps-- < 0) {
				sceneState.rebuildSprites();
				// Fewer enemies allow higher rolls: the bound is 120 - 20 * enemyCount, so 100 for
				// one enemy and 60 for three.
				int enemyCount = GameUtil.randomInt(3) + 1;
				int[] candidates = new int[sceneState.encounterThresholds.length + 1];
				String[] fightCommand;
				(fightCommand = new String[enemyCount + 5])[0] = "fight";
				fightCommand[1] = "1";
				fightCommand[2] = "1";
				fightCommand[3] = String.valueOf(sceneState.encounterData[0]);
				fightCommand[4] = String.valueOf(enemyCount);
				// Fill the command with random enemy types based on encounter thresholds
				for (int enemy = 0; enemy < enemyCount; ++enemy) {
					int roll = GameUtil.randomInt(120 - enemyCount * 20);
					int candidateCount = 0;
					// Every entry whose cumulative threshold exceeds the roll is a candidate, and
					// one is picked at random: with thresholds 30 and 80 a roll of 50 leaves only
					// entry 1. When none qualify, the first candidate slot's earlier value, 0 at
					// the start, is used.
					for (int index = 0; index < sceneState.encounterThresholds.length; ++index) {
						if (roll < sceneState.encounterThresholds[index]) {
							candidates[candidateCount] = index;
							++candidateCount;
						}
					}
					int pick = 0;
					if (candidateCount > 1) {
						pick = GameUtil.randomInt(candidateCount);
					}
					fightCommand[enemy + 5] = String.valueOf(sceneState.encounterData[(candidates[pick] << 1) + 1]);
				}
				// Trigger the battle sequence using the generated command
				ScreenHelper.refresh();
				// Passed as a single command, so it is queued at the back with an effect 2 command
				// inserted ahead of it.
				sceneState.canvas.gameScreen.enqueueCommands(fightCommand, false);
			}
		}
	}
	
	// Restores the hit and magic points of an actor to their maximums
	public static void restorePoints(Actor actor) {
		// Stat 3 takes the value of getStat(2, 3) and stat 5 that of getStat(4, 3).
		actor.setStat(3, 0, actor.getStat(2, 3), true);
		actor.setStat(5, 0, actor.getStat(4, 3), true);
	}
	
	// Raises an actor by one level
	public final void levelUp(Actor actor, int experience) {
		int newLevel;
		if ((newLevel = actor.getStat(0, 0) + 1) < actor.getStat(0, 0)) {
			return;
		}
		int delta = GameUtil.expForLevel(newLevel) - GameUtil.expForLevel(newLevel + 1);
		int levelsToApply = newLevel - actor.getStat(0, 0);
		for (int index = 0; index < levelsToApply; index++) {
			applyLevelUp(actor, delta);
		}
		restorePoints(actor);
	}

	// Applies one level-up to the actor, up to level 50
	public final boolean applyLevelUp(Actor actor, int experience) {
		if (actor.getStat(0, 0) + 1 > 50) {
			return false;
		}
		actor.setStat(0, 0, 1, false);
		actor.setStat(1, 0, Math.abs(experience), true);
		actor.setStat(2, 3, GameUtil.statTable[actor.level][0], false);
		actor.setStat(4, 3, GameUtil.statTable[actor.level][1], false);
		// (actor.level - 1) << 2 is four entries per level, since subtraction binds before the
		// shift: level 3 reads entries 8 to 11.
		actor.setStat(6, 0, GameUtil.levelTable[actor.level - 1 << 2], false);
		actor.setStat(7, 0, GameUtil.levelTable[(actor.level - 1 << 2) + 1], false);
		actor.setStat(8, 0, GameUtil.levelTable[(actor.level - 1 << 2) + 2], false);
		actor.setStat(9, 0, GameUtil.levelTable[(actor.level - 1 << 2) + 3], false);
		// Rewards match on the new level and the actor id: kind 0 fills a free slot with the
		// value, kind 1 sets item state 1 for the value, other kinds do nothing.
		for (int index = 0; index < GameUtil.levelRewards.size(); index++) {
			int[] entry;
			if ((entry = (int[]) GameUtil.levelRewards.elementAt(index)) != null && actor.getStat(0, 0) == entry[2] && actor.id == entry[3]) {
				switch (entry[1]) {
					case 0:
						setActorSlot(actor.id, entry[0]);
						break;
					case 1:
						SpriteBank.setItemState(entry[0], 1);
						break;
					default:
						break;
				}
			}
		}
		return true;
	}
	
	/**
	 * Runs once per frame: advances the payment dialog, shows a pending SMS notice, runs the
	 * script when nothing blocks it, updates the current screen, steps the fade and times the
	 * message window. Case 1 and a pending SMS notice return early and skip the rest of that
	 * frame.
	 */
	public final void update() {
		switch (this.state) {
			case 1: {
				this.buttonImages = null;
				this.buttonImages = new Image[2];
				this.buttonImages[0] = GameUtil.loadImage("/nok.png");
				this.buttonImages[1] = GameUtil.loadImage("/nce.png");
				this.messageDialog = new ScrollTextPanel();
				String info;
				if (GameUtil.netInfo != null) {
					info = GameUtil.netInfo;
				} else if ((info = Midlet.getAttribute("netInfo")) == null) {
					info = "\u7f3a\u5c11\u63d0\u793a\u4fe1\u606f";
				}
				this.messageDialog.showText(info, 240, 320 - this.buttonImages[1].getHeight() - 4, 6);
				
				// Loads numeric result codes and their text descriptions from a data file
				int index = 0;
				int start = 0;
				try {
					// The table is parsed only while both lists are null; any read error leaves
					// whatever was parsed so far.
					if (this.netResultMessages == null && this.netResultCodes == null) {
						if (this.netResultMessages == null) {
							this.netResultMessages = new Vector();
						}
						if (this.netResultCodes == null) {
							this.netResultCodes = new Vector();
						}
						InputStream resourceAsStream = this.getClass().getResourceAsStream("/data.bin");
						DataInputStream stream = new DataInputStream(resourceAsStream);
						String data = stream.readUTF();
						stream.close();
						char[] chars = data.toCharArray();
						StringBuffer buffer = new StringBuffer();
						for (; index < chars.length; index++) {
							if (String.valueOf(chars[index]).equals(" ")) { // A space ends a code
								buffer.append(chars, start, index - start);
								this.netResultCodes.addElement(buffer.toString());
								index++;
								start = index;
								buffer.delete(0, buffer.length());
							}
							if (String.valueOf(chars[index]).equals(";")) { // A semicolon ends a message
								buffer.append(chars, start, index - start);
								this.netResultMessages.addElement(buffer.toString());
								index++;
								start = index + 2;
								buffer.delete(0, buffer.length());
							}
						}
					}
				} catch (Exception e) {
				}
				this.state = 2;
				return;
			}
			case 3:
				this.state = 5;
				break;
			// When already paid, the result is set to success without going to the network;
			// otherwise state 4 shows the connecting box while a LoaderThread built on this screen
			// works.
			case 5:
				if (Midlet.paid) {
					this.resultCode = 1;
					this.state = 6;
				} else {
					// Not paid yet, query the payment server
					this.state = 4;
					new LoaderThread(this).start();
				}
				break;
			default:
				break;
		}
		// A pending SMS notice replaces the button pair with only a right button and ends this
		// frame's update.
		if (GameUtil.smsPending) {
			GameUtil.smsPending = false;
			this.buttonImages = null;
			this.buttonImages = new Image[2];
			this.buttonImages[0] = null;
			this.buttonImages[1] = GameUtil.loadImage("/nce.png");
			this.smsDialog = new ScrollTextPanel();
			String info;
			if ((info = Midlet.getAttribute("smsMax")) == null) {
				info = "\u7f3a\u5c11\u63d0\u793a\u4fe1\u606f";
			}
			this.smsDialog.showText(info, 240, 320 - this.buttonImages[1].getHeight() - 4, 6);
			return;
		}
		if (this.money > 99999) {
			this.money = 99999;
		}
		if (this.money < 0) {
			this.money = 0;
		}
		this.needsRedraw = this.activeCount > 0;
		if (this.delayFrames > 0) {
			--this.delayFrames;
		}
		// The script advances only when no activity holds it, no delay remains and commands are
		// waiting; choosing is cleared first so setSpriteDirection works once per pass.
		if (!this.needsRedraw && this.delayFrames == 0 && this.commandQueue.items.size() > 0) {
			this.choosing = false;
			this.runScript();
		}
		if (this.busyCount > 0 && !this.sceneHeld) {
			canvas.sceneState.setFrozen(false);
			this.sceneHeld = true;
		}
		if (this.busyCount == 0 && this.sceneHeld) {
			canvas.sceneState.setFrozen(true);
			this.sceneHeld = false;
		}
		if (this.shaking) {
			this.shakeX = GameUtil.randomShake();
			this.shakeY = GameUtil.randomShake();
		}
		if (this.currentState != -1 && !this.busy && this.currentScreen != null) {
			this.currentScreen.update();
		}
		FadeEffect fade;
		// Per-frame geometry: mode 0 shrinks the radius by 16, mode 1 grows it, mode 2 moves
		// centerY down 24, mode 3 moves centerX down 24, and mode 5 grows the radius by 4 up to
		// centerY when centerX is 1, else shrinks it to 0.
		if ((fade = this.fadeEffect).active) {
			switch (fade.mode) {
				case 0:
					fade.radius -= 16;
					break;
				case 1:
					fade.radius += 16;
					break;
				case 2:
					fade.centerY += 24;
					break;
				case 3:
					fade.centerX += 24;
					break;
				case 5:
					if (fade.centerX == 1) {
						if (fade.radius <= fade.centerY) {
							fade.radius += 4;
						}
						break;
					}
					if (fade.radius >= 0) {
						fade.radius -= 4;
					}
					break;
				default:
					break;
			}
			
			// After its duration a fade ends, except that mode 0 also waits for the radius to drop
			// below 16, mode 4 starts music on ending, mode 5 waits until fully closed or open,
			// and mode 7 never ends here. paint resets the mode and releases the counters only
			// after active goes false.
			if (fade.mode != -1 && fade.frame++ >= fade.durations[fade.mode]) {
				switch (fade.mode) {
					case 0:
						if (fade.radius >= 16) {
							break;
						}
						fade.active = false;
						break;
					case 4:
						fade.canvas.music.play(fade.targetX, fade.targetY);
						fade.active = false;
						break;
					case 5:
						if (fade.radius < fade.centerY && fade.centerX == 1) {
							break;
						}
						if (fade.radius >= fade.centerY && fade.centerX == 1) {
							fade.canvas.sceneState.curtainsClosed = true;
						}
						if (fade.radius > 0 && fade.centerX == 0) {
							break;
						}
						fade.active = false;
						break;
					case 7:
						break;
					default:
						fade.active = false;
						break;
				}
			}
		}
		MessageWindow window;
		if ((window = this.messageWindow).active) {
			// pageDone false means the page is fully drawn and waiting: a window that waits on its
			// own closes after autoDelay ticks, others close when a key sets textDone. Closing
			// copies the choice into lastChoice and resultCode and releases the counters that
			// showTextBox took.
			if (!window.pageDone) {
				if (window.waitForInput && ++window.tick > window.autoDelay) {
					window.textDone = true;
				}
				if (window.textDone) {
					if (window.choices != null) {
						window.owner.lastChoice = window.choiceIndex;
						window.owner.resultCode = window.choiceIndex;
						window.choiceCursor = null;
					}
					window.active = false;
					if (!window.instant) {
						window.owner.activeCount--;
					}
					window.owner.busyCount--;
				}
			} else {
				window.tick = 0;
			}
			window.frame++;
		}
	}

	/**
	 * Keys go to the first layer present: payment dialog (states 2 and 6), SMS notice, two-way
	 * choice, text pager, then the current screen and message window. -6 and -7 are compared with
	 * gameAction's result and act as the left and right soft keys.
	 */
	public final void keyPressed(int keyCode) {
		int keyAction = this.gameAction(keyCode);
		switch (this.state) {
			case 2:
				if (keyAction == Canvas.UP) {
					this.messageDialog.scroll(true);
					return;
				}
				if (keyAction == Canvas.DOWN) {
					this.messageDialog.scroll(false);
					return;
				}
				// Confirming moves to state 3; update then moves on to the payment check.
				if (keyAction == -6) {
					this.state = 3;
					return;
				}
				// Cancelling closes the dialog with resultCode 0 and releases the counts command
				// 61 added.
				if (keyAction == -7) {
					this.state = 0;
					this.netResultMessages = null;
					this.netResultCodes = null;
					this.messageDialog = null;
					this.buttonImages = null;
					this.activeCount--;
					this.busyCount--;
					this.resultCode = 0;
				}
				return;
			case 6:
				if (keyAction == Canvas.UP) {
					this.messageDialog.scroll(true);
					return;
				}
				if (keyAction == Canvas.DOWN) {
					this.messageDialog.scroll(false);
					return;
				}
				// Closing the result keeps the resultCode requestPayment set.
				if (keyAction == -7) {
					this.state = 0;
					this.netResultMessages = null;
					this.netResultCodes = null;
					this.messageDialog = null;
					this.buttonImages = null;
					this.activeCount--;
					this.busyCount--;
				}
				return;
			default:
				if (this.smsDialog != null) {
					if (keyAction == Canvas.UP) {
						this.smsDialog.scroll(true);
						return;
					}
					if (keyAction == Canvas.DOWN) {
						this.smsDialog.scroll(false);
						return;
					}
					if (keyCode == -7) {
						this.smsDialog = null;
						this.buttonImages = null;
					}
					return;
				}
				// The cursor wraps between options 0 and 1; the left soft key gives resultCode 1
				// and the right gives 0, both releasing the counts command 63 added.
				if (GameUtil.choiceMode == 1) {
					if (keyAction == Canvas.UP && --GameUtil.choiceCursor < 0) {
						GameUtil.choiceCursor = 1;
					}
					if (keyAction == Canvas.DOWN && ++GameUtil.choiceCursor > 1) {
						GameUtil.choiceCursor = 0;
					}
					if (keyAction == -6) {
						GameUtil.choiceMode = 0;
						this.resultCode = 1;
						this.buttonImages = null;
						this.choiceBackground = null;
						this.activeCount--;
						this.busyCount--;
					}
					if (keyAction == -7) {
						GameUtil.choiceMode = 0;
						this.resultCode = 0;
						this.buttonImages = null;
						this.choiceBackground = null;
						this.activeCount--;
						this.busyCount--;
					}
					return;
				}
				// The pager closes with resultCode 0 or 1 and the scene is redrawn in full; up and
				// down page through it.
				if (this.textBox != null) {
					int action;
					switch (action = this.gameAction(keyCode)) {
						case -7:
							this.textBox = null;
							this.resultCode = 0;
							canvas.sceneState.redraw = true;
							this.activeCount--;
							this.busyCount--;
							break;
						case -6:
							this.textBox = null;
							this.resultCode = 1;
							canvas.sceneState.redraw = true;
							this.activeCount--;
							this.busyCount--;
							break;
						case Canvas.UP:
						case Canvas.DOWN:
							this.textBox.handleKey(action);
							break;
						default:
							break;
					}
					ScreenHelper.refresh();
					return;
				}
				if (this.currentState != -1 && !this.busy && this.currentScreen != null) {
					ScreenHelper.refresh();
					ScreenHelper.markInput(true, keyAction);
					this.currentScreen.keyPressed(keyCode);
					MessageWindow window = this.messageWindow;
					// Only windows that wait for a key react: FIRE or the left soft key shows the
					// whole page at once and, when no text is left, marks the message done.
					if (window.active && !window.pageDone && !window.waitForInput) {
						if (keyAction == Canvas.FIRE || keyAction == -6) {
							// Reveal the whole page at once
							window.pageDone = true;
							window.revealed = window.textLength;
							if (window.textLength >= window.text.length()) {
								window.textDone = true;
							}
							ScreenHelper.refresh();
							return;
						}
						// Choices wrap at both ends: with 3 options, LEFT at 0 goes to 2.
						if (window.choices != null) {
							if (keyAction == Canvas.LEFT) {
								if (--window.choiceIndex < 0) {
									window.choiceIndex = window.choiceCount - 1;
								}
								ScreenHelper.refresh();
							}
							if (keyAction == Canvas.RIGHT) {
								if (++window.choiceIndex >= window.choiceCount) {
									window.choiceIndex = 0;
								}
								ScreenHelper.refresh();
							}
						}
					}
				}
				return;
		}
	}
	
	/**
	 * Releases reach the current screen only when no dialog, notice or choice is open.
	 */
	public final void keyReleased(int keyCode) {
		if (this.state != 0) {
			return;
		}
		if (this.smsDialog != null) {
			return;
		}
		if (GameUtil.choiceMode == 1) {
			return;
		}
		if (this.currentState != -1 && !this.busy && this.currentScreen != null) {
			ScreenHelper.refresh();
			ScreenHelper.markInput(false, this.gameAction(keyCode));
			this.currentScreen.keyReleased(keyCode);
		}
	}
	
	public final void onResume() {
		ScreenHelper.refresh();
	}
	
	/**
	 * Marking the scene for a full redraw makes it repaint completely when the game resumes.
	 */
	public final void onPause() {
		if (canvas.sceneState != null) {
			canvas.sceneState.redraw = true;
		}
		ScreenHelper.refresh();
	}
	
	/**
	 * The SMS notice, the text pager and the two-way choice each take the whole screen and return
	 * early; otherwise the current screen is drawn, then the fade, the message window and the
	 * payment dialog on top.
	 */
	public final void paint(Graphics g) {
		if (this.smsDialog != null) {
			g.setClip(0, 0, 240, 320);
			this.smsDialog.paintPanel(g);
			g.setClip(0, 0, 240, 320);
			g.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth() - 1, 320 - this.buttonImages[1].getHeight() - 1, 20);
			return;
		}
		if (this.textBox != null) {
			g.setClip(0, 0, 240, 320);
			GameUtil.drawPanel(g, 0, 0, 240, 320, GameUtil.palette);
			g.setColor(GameUtil.messageColor);
			this.textBox.render(g);
			// A separator line at y 297 with the two soft-key captions under it.
			g.drawLine(2, 297, 236, 297);
			g.setClip(0, 0, 240, 320);
			g.setColor(255, 0, 0);
			g.setColor(GameUtil.messageColor);
			GameUtil.drawText(g, this.payLeftLabel, 4, 298);
			g.setColor(GameUtil.messageColor);
			GameUtil.drawText(g, this.payRightLabel, 196, 298);
			return;
		}
		if (GameUtil.choiceMode == 1) {
			g.setClip(0, 0, 240, 320);
			this.choiceDialog.paintPanel(g);
			// choiceBackground is cut into six equal rows: rows 0 and 1 are the first option plain
			// and highlighted, rows 2 and 3 the second option, rows 4 and 5 are always drawn
			// below. With 3 prompt lines and a 120-pixel image, rowHeight is 20, textHeight 64 and
			// top 64 + (320 - 64 - 80) / 2 = 152.
			int left = (240 - this.choiceBackground.getWidth()) / 2;
			int textHeight = this.choiceDialog.lineCount * 20 + 4;
			int rowHeight = this.choiceBackground.getHeight() / 6;
			int top = textHeight + (320 - textHeight - (rowHeight << 2)) / 2;
			if (GameUtil.choiceCursor == 0) {
				GameUtil.drawTile(g, this.choiceBackground, left, top, 0, rowHeight, this.choiceBackground.getWidth(), rowHeight);
				GameUtil.drawTile(g, this.choiceBackground, left, top + (rowHeight + 1), 0, rowHeight * (2 + GameUtil.choiceCursor), this.choiceBackground.getWidth(), rowHeight);
			} else {
				GameUtil.drawTile(g, this.choiceBackground, left, top, 0, 0, this.choiceBackground.getWidth(), rowHeight);
				GameUtil.drawTile(g, this.choiceBackground, left, top + (rowHeight + 1), 0, rowHeight * 3, this.choiceBackground.getWidth(), rowHeight);
			}
			// A small red marker with arrows above and below is drawn at the cursor's option row.
			int cursorY = top + rowHeight * GameUtil.choiceCursor + 1;
			g.setColor(255, 0, 0);
			g.fillRect(left, cursorY + (rowHeight - 4) / 2, 6, 4);
			GameUtil.drawArrow(g, left + 6, cursorY + (rowHeight - 4) / 2 - 1, 4, 5, 1);
			GameUtil.drawArrow(g, left + 6, cursorY + (rowHeight - 4) / 2 + 3 + 2 - 1, 4, 5, 2);
			GameUtil.drawTile(g, this.choiceBackground, left, top + (rowHeight + 1 << 1), 0, rowHeight << 2, this.choiceBackground.getWidth(), rowHeight);
			GameUtil.drawTile(g, this.choiceBackground, left, top + (rowHeight + 1) * 3, 0, rowHeight * 5, this.choiceBackground.getWidth(), rowHeight);
			g.setClip(0, 0, 240, 320);
			g.drawImage(this.buttonImages[0], 0, 320 - this.buttonImages[0].getHeight(), 20);
			g.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth(), 320 - this.buttonImages[1].getHeight(), 20);
			return;
		}
		g.setClip(0, 0, 240, 320);
		// The shake offset is not applied on screens 1 and 3; the translation is undone after the
		// screen so overlays stay still.
		if (this.shaking && this.currentState != 1 && this.currentState != 3) {
			g.translate(this.shakeX, this.shakeY);
		}
		try {
			if (this.currentState != -1 && !this.busy && this.currentScreen != null) {
				this.currentScreen.paint(g);
			}
		} catch (Exception e) {
		}
		if (this.shaking) {
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		
		FadeEffect fade = this.fadeEffect;
		if (fade.mode != -1) {
			g.setColor(0);
			// Modes 0 and 1 black out everything outside a square of half-width radius: center
			// (120, 160) and radius 40 leave 80..160 by 120..200 visible. Modes 2 and 3 fill a
			// band from y = centerX to y = centerY, mode 4 fills the screen and shows labels[0],
			// and mode 5 draws top and bottom bars radius pixels tall.
			switch (fade.mode) {
				case 0:
				case 1:
					g.fillRect(0, 0, fade.centerX - fade.radius, 320);
					g.fillRect(fade.centerX + fade.radius, 0, 240 - fade.centerX - fade.radius, 320);
					g.fillRect(fade.centerX - fade.radius, 0, fade.radius << 1, fade.centerY - fade.radius);
					g.fillRect(fade.centerX - fade.radius, fade.centerY + fade.radius, fade.radius << 1, 320 - fade.centerY - fade.radius);
					break;
				case 2:
				case 3:
					g.fillRect(0, fade.centerX, 240, fade.centerY - fade.centerX);
					break;
				case 4:
					g.fillRect(0, 0, 240, 320);
					g.setColor(16777215);
					g.drawString(GameUtil.labels[0], (240 - GameUtil.textWidth(GameUtil.labels[0])) / 2, 150, 0);
					break;
				case 5:
					g.fillRect(0, 0, 240, fade.radius);
					g.fillRect(0, 320 - fade.radius, 240, fade.radius);
					break;
				default:
					break;
			}
			// The only place a finished fade releases the counters its start added.
			if (!fade.active) {
				fade.mode = -1;
				fade.canvas.gameScreen.activeCount--;
				fade.canvas.gameScreen.busyCount--;
			}
		}
		
		MessageWindow window = this.messageWindow;
		try {
			if (window.active) {
				g.setClip(0, 0, 240, 320);
				if (window.framed && !window.customBox) {
					GameUtil.drawPanel(g, window.boxX, window.boxY, window.boxWidth, window.boxHeight, GameUtil.palette);
				}
				g.setColor(GameUtil.messageColor);
				int lines = 0;
				int x;
				// A negative lineWidth centers the first line; otherwise text starts 3 pixels
				// inside the box.
				if (window.lineCount > 1 && window.lineWidth < 0) {
					x = window.boxX + (window.boxWidth - -window.lineWidth) / 2;
				} else {
					x = window.boxX + 3;
				}
				int y = window.boxY + 2;
				// Speaker 0 gets the loaded portrait drawn just above the box.
				if (window.speakerId == 0) {
					PortraitSprite head = SpriteBank.getSprite("say_head");
					g.setClip(0, 0, 240, 320);
					if (head != null) {
						head.draw(g, x, y - head.height() - 3);
					}
				}
				// The speaker name and a separator glyph are drawn only on the first page, before
				// any text has been revealed.
				if (window.revealed == 0 && window.speakerName != null) {
					g.setColor(GameUtil.highlightColor);
					GameUtil.drawText(g, window.speakerName, x, y + 1);
					int nameEnd = x + GameUtil.textWidth(window.speakerName);
					GameUtil.drawChar(g, '\uff1a', nameEnd, y + 1, true);
					x = nameEnd + GameUtil.charWidth('\uff1a');
					g.setColor(GameUtil.messageColor);
				}
				int pos = 0;
				while (pos < window.textLength) {
					char ch;
					// Backslash sequences switch colors, break lines or draw an icon
					if ((ch = window.text.charAt(pos)) == '\\') {
						char code;
						if ((code = window.text.charAt(pos + 1)) == '1') {
							g.setColor(255, 255, 255);
						} else if (code == 'b') {
							g.setColor(GameUtil.highlightColor);
						} else if (code == 'c') {
							g.setColor(GameUtil.messageColor);
						}
						if (code == 'n' && pos >= window.revealed) {
							x += 240;
						} else if (code == 'd' && pos >= window.revealed) {
							SpriteBank.getSprite("system_12").draw(g, 0, x, y + 2 + Math.abs(4));
							x += 13;
							pos++;
							pos++;
							continue;
						}
						// When an escape's second character lies past the page end, the end grows
						// by one so the pair is never split.
						if (pos >= window.textLength - 1) {
							window.textLength++;
						}
						pos++;
						if (code != '"') {
							pos++;
							continue;
						}
					}
					// Characters before revealed belong to earlier pages and are only stepped
					// over.
					if (pos < window.revealed) {
						pos++;
						continue;
					}
					// Centered windows wrap at the box's right edge plus 3; a custom box wraps at
					// its own text limit or the configured one, where -1 means the box width minus
					// 10; the default box wraps at the box width minus 10.
					int limit = 0;
					if (window.waitForInput) {
						limit = window.boxWidth + window.boxX + 3;
					} else if (window.customBox) {
						if ((limit = window.customTextX > 0 ? window.customTextX : GameUtil.messageTextX) == -1) {
							limit = window.boxWidth - 6 - 4;
						}
					} else if (!window.waitForInput) {
						limit = window.boxWidth - 6 - 4;
					}
					// A character is drawn on the current line while x + 10 is below the limit;
					// otherwise the text moves down 20 pixels. When the count of line breaks
					// reaches maxLines (3 lines for maxLines 3), the page ends there and
					// textLength records where.
					if (x + 10 < limit) {
						x += GameUtil.drawChar(g, ch, x, y + 1, true);
						pos++;
						continue;
					}
					lines++;
					if (lines >= window.maxLines) {
						window.pageDone = false;
						window.textLength = pos;
						break;
					}
					if (window.lineCount > 1 && window.lineWidth > 0) {
						x = window.boxX + (window.boxWidth - window.lineWidth) / 2;
					} else {
						x = window.boxX + 3;
					}
					y += 20;
					x += GameUtil.drawChar(g, ch, x, y + 1, true);
					pos++;
				}
				// A page that ends by itself finishes the reveal: if textLength still marks an
				// earlier page end it is widened to the whole text so the next paint draws the
				// following page, otherwise pageDone goes false and the window waits.
				if (window.pageDone) {
					if (window.textLength < window.text.length()) {
						window.textLength = window.text.length();
					} else {
						window.pageDone = false;
					}
				} else if (!window.pageDone && window.choices != null) {
					// Each option gets room for the cursor plus 3 pixels besides its text, with
					// the widths of the '|' separators removed; the row is centered at y 151.
					int width = window.choiceCount * (window.choiceCursor.width() + 3) + GameUtil.textWidth(window.choices) - GameUtil.textWidth("|") * (window.choiceCount - 1);
					int left = (240 - width) / 2;
					if (window.framed && !window.customBox) {
						GameUtil.drawPanel(g, left, 151, width, 24, GameUtil.palette);
					}
					int choiceX = left + (window.choiceCursor.width() + 1);
					int option = 0;
					for (int i = 0; i < window.choices.length(); i++) {
						char ch;
						if ((ch = window.choices.charAt(i)) != '|') {
							g.setColor(GameUtil.messageColor);
							GameUtil.drawChar(g, ch, choiceX, 154, true);
						}
						if (ch == '|') {
							option++;
							choiceX += window.choiceCursor.width() + 3;
						} else {
							// The cursor is drawn once, left of the selected option's first
							// character, shifting by frame % 4 - 2 pixels; option is set to 255 so
							// no later character matches.
							if (option == window.choiceIndex) {
								window.choiceCursor.draw(g, choiceX - window.choiceCursor.width() + window.frame % 4 - 2, 154);
								option = 255;
							}
							choiceX += GameUtil.charWidth(ch);
						}
					}
				}
			}
		} catch (Exception e) {
		}
		
		switch (this.state) {
			case 0:
				return;
			case 1:
				return;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
				this.messageDialog.paintPanel(g);
				g.setClip(0, 0, 240, 320);
				// The left button appears only in state 2, where there is something to confirm;
				// states 4 and 5 add a centered connecting box.
				if (this.state == 2) {
					g.drawImage(this.buttonImages[0], 1, 320 - this.buttonImages[0].getHeight() - 1, 20);
				}
				g.drawImage(this.buttonImages[1], 240 - this.buttonImages[1].getWidth() - 1, 320 - this.buttonImages[1].getHeight() - 1, 20);
				switch (this.state) {
					case 4:
					case 5: {
						String connecting = "\u8fde\u63a5\u4e2d...";
						int boxWidth = GameCanvas.font.stringWidth(connecting) + 8;
						int boxX = (240 - boxWidth) / 2;
						GameUtil.drawPanel(g, boxX, 146, boxWidth, 28, GameUtil.palette);
						g.setColor(GameUtil.noticeColor);
						g.drawString(connecting, boxX + 4, 150, 20);
						return;
					}
					default:
						return;
				}
			default:
				break;
		}
	}
	
	// Draws the loading screen; returns false when there is none to draw
	public final boolean paintOverlay(Graphics g) {
		g.setClip(0, 0, 240, 320);
		if (GameUtil.loadingFrames != 0 && GameUtil.loadingSprite != null) {
			int frameCount = GameUtil.loadingFrames;
			int x = (240 - GameUtil.textWidth("\u8bfb\u53d6\u4e2d")) / 2;
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, 240, 320);
			g.setColor(255, 255, 255);
			if (frameCount > 0) {
				g.drawString("\u8bfb\u53d6\u4e2d", x + 4, 154, 20);
			} else {
				x = 120 + GameUtil.loadingSprite.width() / 2;
				frameCount = -frameCount;
			}
			GameUtil.loadingSprite.draw(g, this.blinkTimer % frameCount, x - GameUtil.loadingSprite.width(), 164 - GameUtil.loadingSprite.height() / 2);
			++this.blinkTimer;
			if (this.blinkTimer > 127) {
				this.blinkTimer = 0;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Executes a single mapped command with its arguments.
	 * @return true if the runScript loop should continue with the next command, false if it should stop for this frame.
	 */
	private boolean executeCommand(int commandCode, String[] args) {
		switch (commandCode) {
			case 0:
				this.showMessage(Integer.parseInt(args[1]), args[2], null, false);
				break;
			// An optional args[4] swaps the text for the manifest attribute "GameInfo-Text" plus
			// that number when it exists; args is changed in place.
			case 1: {
				String text;
				if (args.length >= 5 && (text = Midlet.getAttribute("GameInfo-Text" + Integer.parseInt(args[4]))) != null) {
					args[2] = text;
				}
				this.showMessage(Integer.parseInt(args[1]), args[2], args[3], false);
				break;
			}
			// Two elements show a framed centered text with the default delay; three show it
			// unframed with delay args[2]; four frame it only when args[3] is 1; longer commands
			// show nothing.
			case 2:
				if (args.length <= 2) {
					this.showMessage(-1, args[1], null, true);
					break;
				}
				if (args.length <= 3) {
					this.showTextBox(-2, args[1], null, true, Integer.parseInt(args[2]));
					break;
				}
				if (args.length <= 4) {
					this.showTextBox(Integer.parseInt(args[3]) == 1 ? -1 : -2, args[1], null, true, Integer.parseInt(args[2]));
				}
				break;
			case 3:
				this.loadMap(args);
				break;
			case 4: {
				int flag;
				// Flag 0 empties party and reserve before the block for that flag is queued ahead
				// of everything waiting.
				if ((flag = Integer.parseInt(args[1])) == 0) {
					this.party.removeAllElements();
					this.reserve.removeAllElements();
				}
				this.enqueueCommands(SpriteBank.getCommandBlock(flag), true);
				return true;
			}
			case 5:
				this.variables[Integer.parseInt(args[1])] = GameUtil.parseArgs(args[2], '/', ',');
				return true;
			case 6:
				this.commandQueue.clear();
				break;
			case 7:
			case 8:
				GameUtil.statusA = Integer.parseInt(args[1]);
				GameUtil.statusB = Integer.parseInt(args[2]);
				canvas.sceneState.rebuildSprites();
				return true;
			case 9:
			case 10: {
				// heroLayout takes the new name even when no such animation exists; only the
				// hero's animation change is skipped then.
				GameUtil.heroLayout = null;
				Animation animation;
				if ((animation = SpriteBank.getAnimation(GameUtil.heroLayout = args[1])) != null) {
					canvas.sceneState.getSprite(0).setAnimation(animation);
				}
				return true;
			}
			case 11:
				SpriteBank.setItemState(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				return true;
			case 12:
				this.money += Integer.parseInt(args[1]);
				return true;
			case 13:
				canvas.sceneState.getSprite(Integer.parseInt(args[1])).hidden = true;
				canvas.sceneState.rebuildSprites();
				break;
			case 14: {
				// Replaces one tile of a map layer
				SceneState scene = canvas.sceneState;
				int layer = Integer.parseInt(args[1]);
				int column = Integer.parseInt(args[2]);
				int row = Integer.parseInt(args[3]);
				int tile = Integer.parseInt(args[4]);
				byte[] tiles;
				switch (layer) {
					case 0:
						tiles = scene.layer1;
						if (tile > 0) {
							int tileX = scene.originX + (column + 1) * GameUtil.tileSize;
							int tileY = scene.originY + (row + 1) * GameUtil.tileSize;
							SpriteBank.getSprite(scene.mapPicName).draw(scene.layerGraphics[scene.currentLayer], tile, tileX, tileY);
						}
						break;
					case 1:
						tiles = scene.layer2;
						break;
					default:
						tiles = scene.layer3;
						break;
				}
				tiles[row * scene.mapWidth + column] = (byte) tile;
				scene.redraw = true;
				return true;
			}
			case 15:
				this.variables[Integer.parseInt(args[1])] = new CommandStack(GameUtil.parseArgs(args[2], '/', ','));
				return true;
			case 16:
				canvas.sceneState.getSprite(Integer.parseInt(args[1])).setCommands((CommandStack) this.variables[Integer.parseInt(args[2])]);
				break;
			case 17:
				canvas.sceneState.focusSprite = canvas.sceneState.getSprite(Integer.parseInt(args[1]));
				return true;
			case 18: {
				// Scrolls the view to a tile or to a sprite's anchor tile
				int spriteId = 0;
				int column;
				int row;
				int speed;
				if (args.length == 4) {
					column = Integer.parseInt(args[1]);
					row = Integer.parseInt(args[2]);
					speed = Integer.parseInt(args[3]);
				} else {
					spriteId = Integer.parseInt(args[1]);
					column = -1;
					row = -1;
					speed = Integer.parseInt(args[2]);
				}
				if (column == -1) {
					column = canvas.sceneState.getSprite(spriteId).anchorTileX;
				}
				if (row == -1) {
					row = canvas.sceneState.getSprite(spriteId).anchorTileY;
				}
				SceneState scene = canvas.sceneState;
				int targetX = column * GameUtil.tileSize - GameUtil.spriteSize / 2;
				int targetY = row * GameUtil.tileSize - GameUtil.heroHeight / 2;
				// A scroll already running ignores the new one; a new scroll raises activeCount so
				// the script waits for it.
				if (!scene.scrolling) {
					scene.scrollTargetX = targetX;
					scene.scrollTargetY = targetY;
					scene.scrollSpeed = speed;
					scene.focusSprite = null;
					scene.scrolling = true;
					scene.canvas.gameScreen.activeCount++;
				}
				break;
			}
			case 19:
				if (this.addSprite(args)) {
					return true;
				}
				break;
			case 20: {
				SceneState scene = canvas.sceneState;
				int spriteId = Integer.parseInt(args[1]);
				MapSprite sprite;
				if ((sprite = scene.getSprite(spriteId)) != null) {
					// The sprite is released before removal; a missing sprite is ignored.
					sprite.release();
					scene.sprites.removeElementAt(scene.sprites.indexOf(sprite));
				}
				return true;
			}
			case 21:
				canvas.sceneState.getSprite(Integer.parseInt(args[1])).setMover(SpriteBank.getMover(args[2]));
				return true;
			case 22: {
				int spriteId = Integer.parseInt(args[1]);
				int column = Integer.parseInt(args[2]);
				int row = Integer.parseInt(args[3]);
				byte direction = (byte) Integer.parseInt(args[4]);
				MapSprite sprite = canvas.sceneState.getSprite(spriteId);
				// Moves a sprite to a tile: pixel position becomes tile * tileSize, its mover
				// repositions it, then the facing and frame are set.
				sprite.release();
				sprite.pixelX = column * GameUtil.tileSize;
				sprite.pixelY = row * GameUtil.tileSize;
				sprite.mover.move(sprite);
				sprite.moveDir = direction;
				sprite.setFrame(direction);
				return true;
			}
			case 23: {
				// Moves a member from the reserve back into the party, or creates it
				boolean found = false;
				int actorId = Integer.parseInt(args[1]);
				for (int index = 0; index < this.reserve.size(); index++) {
					if (((Actor) this.reserve.elementAt(index)).id == actorId) {
						this.party.addElement(this.reserve.elementAt(index));
						this.reserve.removeElementAt(index);
						found = true;
						break;
					}
				}
				if (!found) {
					this.party.addElement(new Actor(actorId, false));
				}
				return true;
			}
			case 24:
				// -1 removes the portrait; any other number replaces it with /system/4_<n>.png
				// under the name "say_head".
				if (args[1] != null) {
					if (SpriteBank.getSprite("say_head") != null || Integer.parseInt(args[1]) == -1) {
						SpriteBank.unload("say_head");
					}
					if (Integer.parseInt(args[1]) != -1) {
						SpriteBank.registerImage(GameUtil.loadImage("/system/4_" + args[1] + ".png"), "say_head");
					}
				}
				return true;
			case 25: {
				// Adds the party member to the reserve without removing it from the party.
				int actorId = Integer.parseInt(args[1]);
				for (int index = 0; index < this.party.size(); index++) {
					Actor actor;
					if ((actor = (Actor) this.party.elementAt(index)).id == actorId) {
						this.reserve.addElement(actor);
						break;
					}
				}
				return true;
			}
			case 26: {
				int actorId = Integer.parseInt(args[1]);
				for (int index = 0; index < this.party.size(); index++) {
					if (((Actor) this.party.elementAt(index)).id == actorId) {
						this.party.removeElementAt(index);
						break;
					}
				}
				return true;
			}
			case 27: {
				int actorId = Integer.parseInt(args[1]);
				for (int index = 0; index < this.reserve.size(); index++) {
					if (((Actor) this.reserve.elementAt(index)).id == actorId) {
						this.reserve.removeElementAt(index);
						break;
					}
				}
				return true;
			}
			case 28: {
				// Updates the hero's image name and loads it only when the scene does not already
				// have it.
				this.heroImage = "sprite_" + args[1];
				SceneState scene = canvas.sceneState;
				String name = this.heroImage;
				MapSprite hero;
				if ((hero = scene.getSprite(0)) != null) {
					hero.imageName = name;
					if (scene.loadedNames.indexOf(name) == -1) {
						SpriteBank.loadSprite(name, GameUtil.spriteSize, hero.size);
						scene.loadedNames.addElement(name);
					}
				}
				return true;
			}
			case 29:
				this.setPartyPoints(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				return true;
			case 30:
				// Boot step: registers the animations and movers, loads the loading and block
				// sprites, event data and system sprites, then switches to screen 0. An exception
				// stops partway with the canvas still busy and no screen change.
				canvas.setBusy(true);
				try {
					SpriteBank.register("1*1*1", new Animation("1*1*1"));
					SpriteBank.register("4*1*1", new Animation("4*1*1"));
					SpriteBank.register("4*2*2", new Animation("4*2*2"));
					SpriteBank.register("still", new StillAnimation(this));
					SpriteBank.register("manual", new ManualAnimation(this));
					SpriteBank.register("1*2*2", new Animation("1*2*2"));
					SpriteBank.register("4*2*3", new Animation("4*2*3"));
					SpriteBank.register("4*2*4", new Animation("4*2*4"));
					SpriteBank.register("auto", new AutoAnimation(this));
					SpriteBank.register("serial", new SerialAnimation(this));
					if (GameUtil.loadingFrames != 0) {
						int frames;
						if ((frames = GameUtil.loadingFrames) < 0) {
							frames = -frames;
						}
						SpriteBank.loadSprite("system_18", frames);
						GameUtil.loadingSprite = SpriteBank.getSprite("system_18");
					}
					if (GameUtil.blockFrames > 0) {
						SpriteBank.loadSprite("system_19", GameUtil.blockFrames);
						GameUtil.blockSprite = SpriteBank.getSprite("system_19");
					}
					GameUtil.openResource("/event.bin");
					SpriteBank.loadEvents(GameUtil.dataStream);
					GameUtil.dataStream = null;
					System.gc();
					SpriteBank.loadSprite("system_10", 12, 12);
					SpriteBank.loadSprite("system_11", 11);
					GameUtil.iconWidth = SpriteBank.getSprite("system_11").width();
					GameUtil.iconHeight = SpriteBank.getSprite("system_11").height();
					SpriteBank.loadSprite("system_12", 4);
					SpriteBank.preload("system_14");
					SpriteBank.preload("system_15");
					SpriteBank.loadSprite("system_16", 3);
					SpriteBank.preload("system_1");
					SpriteBank.preload("system_8");
					SpriteBank.preload("system_9");
					SpriteBank.loadSprite("system_5", 11);
					if (GameUtil.smsEnabled) {
						SpriteBank.preload("system_27");
						GameUtil.smsInfo = SpriteBank.getSprite("system_27").frames;
					}
					canvas.setBusy(false);
					this.changeScreen(0);
					break;
				} catch (Exception e) {
					break;
				}
			case 31: {
				canvas.music.reset();
				// args[2] is only parsed, so it must still be a number.
				int screenId = Integer.parseInt(args[1]);
				Integer.parseInt(args[2]);
				this.changeScreen(screenId);
				return true;
			}
			case 32:
				canvas.music.reset();
				// args[2] and args[3] give both the tile and the pixel position of the hero.
				this.loadScene(Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]));
				return true;
			case 33:
				this.sendEffect(Integer.parseInt(args[1]));
				break;
			case 34: {
				int slot = 1;
				// The slot defaults to 1; the result is 1 on success and 0 otherwise, and saving
				// is forced even where the scene forbids it.
				if (args.length >= 2) {
					slot = Integer.parseInt(args[1]);
				}
				this.resultCode = this.saveGame(slot, true) ? 1 : 0;
				return true;
			}
			case 35: {
				int slot = 1;
				if (args.length >= 2) {
					slot = Integer.parseInt(args[1]);
				}
				this.resultCode = this.loadGame(slot) ? 1 : 0;
				return true;
			}
			case 36:
				canvas.music.reset();
				canvas.reset();
				break;
			case 37:
				this.showChoiceList(args);
				break;
			case 38:
				this.setActorSlot(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				return true;
			case 39: {
				Actor actor = null;
				// The item is equipped only when the party has the actor: its state is set to 1
				// and its stats applied to that actor.
				int actorId = Integer.parseInt(args[2]);
				for (int index = 0; index < this.party.size(); index++) {
					if (((Actor) this.party.elementAt(index)).id == actorId) {
						actor = (Actor) this.party.elementAt(index);
						break;
					}
				}
				if (actor != null) {
					SpriteBank.setItemState(Integer.parseInt(args[1]), 1);
					actor.setStats(SpriteBank.getItem(Integer.parseInt(args[1])), true);
				}
				return true;
			}
			case 40:
				canvas.music.play(Integer.parseInt(args[1]), Integer.parseInt(args[2]));
				return true;
			case 41:
				canvas.music.reset();
				return true;
			case 42:
				if (args[1] != null) {
					this.fadeEffect.start(5, Integer.parseInt(args[1]), 0);
				}
				break;
			case 43:
				// With flagD 0 the script continues; otherwise it pauses for this frame.
				if (GameUtil.flagD == 0) {
					return true;
				}
				break;
			case 44: {
				SceneState scene = canvas.sceneState;
				int spriteId = Integer.parseInt(args[1]);
				boolean visible = Integer.parseInt(args[2]) != 0;
				scene.getSprite(spriteId).visible = visible;
				return true;
			}
			case 45:
				// Packs args 2 to 4 as red, green and blue: 255, 128, 0 give 0xFF8000.
				GameUtil.palette[Integer.parseInt(args[1])] = Integer.parseInt(args[2]) << 16 | Integer.parseInt(args[3]) << 8 | Integer.parseInt(args[4]);
				return true;
			case 46: {
				MapSprite sprite;
				if ((sprite = canvas.sceneState.getSprite(Integer.parseInt(args[1]))) != null) {
					sprite.layerOrder = (byte) Integer.parseInt(args[2]);
				}
				return true;
			}
			case 47:
				this.shaking = Integer.parseInt(args[1]) != 0;
				return true;
			case 48:
				this.pendingAck = true;
				break;
			case 49:
				this.messageWindow.offsetX = Integer.parseInt(args[1]);
				return true;
			case 50:
				this.messageWindow.offsetY = Integer.parseInt(args[1]);
				return true;
			case 51:
				this.messageWindow.customLines = Integer.parseInt(args[1]);
				return true;
			case 52:
				this.messageWindow.customTextX = Integer.parseInt(args[1]);
				return true;
			case 53:
				// Fewer than three arguments also resets keepMenu and instant; an instant window
				// stops the hero by giving it the "still" mover.
				this.messageWindow.customBox = Integer.parseInt(args[1]) != 0;
				if (args.length >= 3 && args[2] != null) {
					GameUtil.keepMenu = Integer.parseInt(args[2]) != 0;
				}
				if (args.length >= 4 && args[3] != null) {
					this.messageWindow.instant = Integer.parseInt(args[3]) != 0;
					if (this.messageWindow.instant) {
						canvas.sceneState.getSprite(0).setMover(SpriteBank.getMover("still"));
					}
				}
				if (args.length < 3) {
					GameUtil.keepMenu = false;
					this.messageWindow.instant = false;
				}
				break;
			case 54:
				GameUtil.varIndex = (byte) Integer.parseInt(args[1]);
				return true;
			case 55: {
				// Queues the slot's manifest intro ahead of other commands unless SMS is off, or
				// args[2] is 1 and the slot is already paid.
				if (!GameUtil.smsEnabled) {
					return true;
				}
				int smsIndex;
				if (args[1].equals("%var%")) {
					smsIndex = GameUtil.varIndex;
				} else {
					smsIndex = Integer.parseInt(args[1]);
				}
				if (args.length > 2 && Integer.parseInt(args[2]) == 1 && GameUtil.smsPaid[smsIndex] == 1) {
					return true;
				}
				String intro;
				if ((intro = Midlet.getAttribute("SMS-Intro" + smsIndex)) != null) {
					this.enqueueCommands(new String[]{"say", "-1", intro}, true);
				}
				return true;
			}
			case 56: {
				// resultCode ends as 0 when SMS is off or sending fails, 1 when sent, and keeps 3
				// when the slot was already paid.
				this.resultCode = 0;
				if (!GameUtil.smsEnabled) {
					return true;
				}
				this.resultCode = 3;
				int markPaid = 1;
				int noBillingCode = 0;
				int smsIndex;
				if (args[1].equals("%var%")) {
					smsIndex = GameUtil.varIndex;
				} else {
					smsIndex = Integer.parseInt(args[1]);
				}
				if (GameUtil.smsPaid[smsIndex] == 0) {
					String billingCode;
					// Without a billing code attribute the code stored in GameUtil is used, unless
					// readSmsInfo reports 0, which shows its message and fails.
					if ((billingCode = Midlet.getAttribute("SMS-Billing-Code" + smsIndex)) == null) {
						String[] smsInfo;
						if (Integer.parseInt((smsInfo = GameUtil.readSmsInfo())[0]) == 0) {
							this.enqueueCommands(new String[]{"say", "-1", smsInfo[1]}, true);
							this.resultCode = 0;
							return true;
						}
						noBillingCode = 1;
					}
					if (billingCode != null || noBillingCode != 0) {
						if (noBillingCode == 0) {
							GameUtil.setSmsCode(billingCode);
						}
						if (GameUtil.sendSms(GameUtil.smsPort, GameUtil.smsCode)) {
							// Sending marks the slot paid unless args[3] is present and not 1.
							if (args.length >= 4) {
								if (Integer.parseInt(args[3]) == 1) {
									markPaid = 1;
								} else {
									markPaid = 0;
								}
							}
							if (markPaid != 0) {
								GameUtil.smsPaid[smsIndex] = 1;
								GameUtil.setReady(true);
							}
							this.resultCode = 1;
						} else {
							this.resultCode = 0;
						}
					} else {
						this.resultCode = 0;
					}
				}
				// On failure with args[2] of 0, "reset" and then the message are each placed at
				// the front, so the message runs first and the reset after it. args[2] is read on
				// every path that reaches here.
				if (this.resultCode == 0 && Integer.parseInt(args[2]) == 0) {
					this.enqueueCommands(new String[]{"reset"}, true);
					String failText;
					if ((failText = Midlet.getAttribute("SMS-Faile")) == null) {
						this.enqueueCommands(new String[]{"say", "-1",
								"\u53d1\u9001\u77ed\u4fe1\u5931\u8d25,\u65e0\u6cd5\u7ee7\u7eed\u6e38\u620f\uff0c\u6e38\u620f\u5c06\u9000\u51fa\u3002"},
								true);
					} else {
						this.enqueueCommands(new String[]{"say", "-1", failText}, true);
					}
				}
				return true;
			}
			case 57:
				this.delayFrames = Integer.parseInt(args[1]);
				break;
			case 58:
				this.randomEncounters = Integer.parseInt(args[1]) == 1;
				canvas.sceneState.rebuildSprites();
				break;
			case 59:
				canvas.sceneState.saveAllowed = Integer.parseInt(args[1]) != 0;
				return true;
			case 60:
				this.stepSize = Integer.parseInt(args[1]);
				break;
			case 61:
				// Already paid sets resultCode 1; otherwise the dialog is requested through state
				// 1 and the script waits on the counts added here.
				if (Midlet.paid) {
					this.resultCode = 1;
					break;
				}
				if (args.length > 1) {
					Integer.parseInt(args[1]);
				}
				this.activeCount++;
				this.busyCount++;
				this.state = 1;
				break;
			case 62:
				GameUtil.smsMaxCount = Integer.parseInt(args[1]);
				if (args.length > 2) {
					GameUtil.netInfo = args[2];
				}
				GameUtil.setDirty(true);
				break;
			// Opens a two-option choice with the slot's manifest intro or a fallback text; the
			// script waits until keyPressed releases the counts.
			case 63: {
				GameUtil.choiceMode = 1;
				this.choiceDialog = new ScrollTextPanel();
				String intro;
				if ((intro = Midlet.getAttribute("SMS-Intro" + Integer.parseInt(args[1]))) == null) {
					intro = "\u7f3a\u5c11\u63d0\u793a\u4fe1\u606f";
				}
				this.choiceBackground = GameUtil.loadImage("/bean.png");
				this.buttonImages = null;
				this.buttonImages = new Image[2];
				this.buttonImages[0] = GameUtil.loadImage("/nok.png");
				this.buttonImages[1] = GameUtil.loadImage("/nce.png");
				this.choiceDialog.showText(intro, 240, 320 - this.buttonImages[1].getHeight() - 4, 20);
				this.activeCount++;
				this.busyCount++;
				break;
			}
			case 64:
				break;
			case 65:
				try {
					int mode;
					String text;
					// Mode 1 uses the numbered manifest intro, -1 a fixed manifest text, and any
					// other mode args[2]. Once the sent count reaches the maximum, the text
					// becomes the full-limit notice when smsIntroId is -1, else that intro.
					if ((mode = Integer.parseInt(args[1])) == 1) {
						int introId = Integer.parseInt(args[2]);
						GameUtil.readSmsInfo();
						if ((text = Midlet.getAttribute("SMS-Intro" + introId)) == null) {
							text = "\u7f3a\u5c11\u5bf9\u5e94\u5b57\u6bb5 " + "SMS-Intro" + introId;
						}
					} else if (mode == -1) {
						text = Midlet.getAttribute("SMS-Cheat-Text1");
					} else {
						text = args[2];
					}
					if (args.length > 3) {
						GameUtil.smsIntroId = Integer.parseInt(args[3]);
					}
					if (GameUtil.smsSent >= GameUtil.smsMaxCount) {
						if (GameUtil.smsIntroId == -1) {
							if ((text = Midlet.getAttribute("SMS-Full")) == null) {
								text = "\u7f3a\u5c11\u5fc5\u8981\u5b57\u6bb5 SMS-Full";
							}
						} else {
							text = Midlet.getAttribute("SMS-Intro" + GameUtil.smsIntroId);
						}
					}
					// A null text opens nothing and does not block the script.
					if (text != null) {
						this.textBox = new TextPager();
						this.textBox.setText(text, 6, 5, 232, 292, GameUtil.noticeColor, 6);
						this.activeCount++;
						this.busyCount++;
					}
					break;
				} catch (Exception e) {
					break;
				}
			// Codes without a case continue the script.
			default:
				return true;
		}
		return false;
	}
	
	// Queries the payment server and shows the result message
	static void requestPayment(GameScreen screen) {
		StringBuffer response = new StringBuffer();
		try {
			NetConnection connection = null;
			NetRequest request = new NetRequest();
			String sender = "?sender=" + Midlet.getAttribute("sender");
			String cpId = "&cpId=" + Midlet.getAttribute("cpId");
			String cpServiceId = "&cpServiceId=" + Midlet.getAttribute("cpServiceId");
			String channelId = "&channelId=" + Midlet.getAttribute("ChannelID");
			String fid = Midlet.getAttribute("fid");
			String packageId = null;
			// With a non-empty fid the query carries fid and packageId; otherwise it carries
			// channelId.
			if (fid != null && fid.length() > 0) {
				fid = "&fid=" + fid;
				packageId = "&packageId=" + Midlet.getAttribute("packageId");
			}
			
			request.host = Midlet.getAttribute("host");
			request.path = Midlet.getAttribute("path");
			if (fid != null && packageId != null) {
				request.query = Midlet.getAttribute("name") + sender + cpId + cpServiceId + fid + packageId;
			} else {
				request.query = Midlet.getAttribute("name") + sender + cpId + cpServiceId + channelId;
			}
			
			// Even attempts go through the proxy, odd ones connect directly
			int attempt = 0;
			// Up to three attempts: attempts 0 and 2 go through the proxy, attempt 1 connects
			// directly; the first attempt that opens ends the loop.
			while (attempt <= 2) {
				if (attempt % 2 == 0) {
					request.proxyIp = "10.0.0.172";
					request.proxyPort = 80;
				} else {
					request.proxyIp = null;
					request.proxyPort = -1;
				}
				attempt++;
				try {
					Thread.sleep(30L);
					(connection = new NetConnection(request)).open();
					DataInput input = connection.openInput();
					try {
						// Bytes are read until the stream throws at its end, each cast to a char,
						// so only single-byte text keeps its meaning.
						while (true) {
							response.append((char) input.readByte());
						}
					} catch (Exception e) {
						connection.close();
					}
				} catch (Exception e) {
					if (connection != null) {
						connection.close();
					}
					connection = null;
					continue;
				}
				break;
			}
			
			String text = response.toString();
			screen.resultCode = 0;
			int index;
			// The one digit after "hRet=" decides success (0 gives resultCode 1); all digits after
			// "status=" become netResult. "hRet=0&status=1300" gives resultCode 1 and netResult
			// "1300".
			if ((index = text.indexOf("hRet=")) != -1) {
				screen.resultCode = Integer.parseInt(text.substring(index + 5, index + 5 + 1)) == 0 ? 1 : 0;
				int statusIndex;
				if ((statusIndex = text.indexOf("status=")) != -1) {
					response.delete(0, statusIndex + 7);
				}
				// Keep only the digits of the status
				StringBuffer digits = new StringBuffer();
				for (int i = 0; i < response.length(); i++) {
					char ch;
					if ((ch = response.charAt(i)) >= '0' && ch <= '9') {
						digits.append(ch);
					}
				}
				Midlet.netResult = digits.toString();
			} else {
				screen.resultCode = 0;
				Midlet.netResult = null;
			}
			
			if (screen.resultCode == 1) {
				Midlet.paid = true;
				GameUtil.setLoaded(true);
			}
		} catch (Exception e) {
		}
		
		screen.messageDialog = null;
		screen.messageDialog = new ScrollTextPanel();
		// Status 1300 or 1301 after success shows the manifest text for that status or a fallback;
		// any other number is looked up in the /data.bin table and stays as digits when absent; a
		// non-number or a result shorter than two characters becomes an error text.
		if (Midlet.netResult != null && Midlet.netResult.length() > 1) {
			int status = -1;
			try {
				status = Integer.parseInt(Midlet.netResult);
			} catch (Exception e) {
				Midlet.netResult = "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef!";
				screen.resultCode = 0;
			}
			if (status != 1300 && status != 1301) {
				if (status != -1) {
					try {
						for (int i = 0; i < screen.netResultCodes.size(); i++) {
							if (Integer.parseInt((String) screen.netResultCodes.elementAt(i)) == status) {
								Midlet.netResult = (String) screen.netResultMessages.elementAt(i);
								break;
							}
						}
					} catch (Exception e) {
						Midlet.netResult = "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef!";
						screen.resultCode = 0;
					}
				}
			} else if (screen.resultCode == 1) {
				if (status == 1300) {
					if ((Midlet.netResult = Midlet.getAttribute("netInfo0")) == null) {
						Midlet.netResult = "\u4ed8\u8d39\u6210\u529f\uff01\u5df2\u6263\u8d39";
					}
				} else if (status == 1301 && (Midlet.netResult = Midlet.getAttribute("netInfo1")) == null) {
					Midlet.netResult = "\u66fe\u7ecf\u6fc0\u6d3b\u8fc7\uff0c\u672c\u6b21\u672a\u6263\u8d39";
				}
			}
		} else {
			Midlet.netResult = "\u7f51\u7edc\u8fde\u63a5\u9519\u8bef!";
		}
		
		// state is set last, after messageDialog holds the text that paint will draw.
		screen.messageDialog.showText(Midlet.netResult, 236, 320 - screen.buttonImages[1].getHeight() - 4, 6);
		screen.state = PAYMENT_RESULT;
	}
}
