/*
 * Holds the message box's state in public fields that the owning GameScreen sets and reads; the
 * constructor only records that owner, and active() mirrors one flag.
 */
package unnamed;

/** The state of the message box, which GameScreen lays out, updates and paints. */
public final class MessageWindow {
	public GameScreen owner;
	public boolean active;
	public boolean instant;
	public boolean framed;
	public boolean customBox;
	public boolean waitForInput;
	public boolean pageDone;
	public boolean textDone;
	public int speakerId;
	public String speakerName;
	public String text;
	public String choices;
	public int choiceCount;
	public int choiceIndex;
	public PortraitSprite choiceCursor;
	public int lineCount;
	public int lineWidth;
	public byte maxLines;
	public int customLines;
	public int customTextX;
	public int offsetX;
	public int offsetY;
	public int boxX;
	public int boxY;
	public int boxWidth;
	public int boxHeight;
	public int autoDelay;
	public int tick;
	public int frame;
	public int revealed;
	public int textLength;

	public MessageWindow(GameScreen owner) {
		this.owner = owner;
	}

	/**
	 * Returns the public field active, which nothing here sets, so a new window reports false
	 * until its owner turns it on.
	 */
	public final boolean active() {
		return this.active;
	}
}
