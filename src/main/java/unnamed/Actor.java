package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * A party member or an enemy, defined by entry id of /actor. Stats: 0 level, 1 experience to
 * the next level (an enemy: the experience it gives), 2 and 4 hit and magic point maximums,
 * 3 and 5 current hit and magic points, 6 attack, 7 defence, 8 and 9 two more growing stats.
 * Each stat has parts: GameScreen reads and grows the maximums in part 3, all else in part 0.
 */
public final class Actor {
	public int id;
	public String label;
	/** The growth class 1..3: the row of GameUtil.statTable and levelTable. */
	public int level;
	/** Down in battle: hit points fell to 0 (setting them again stands the actor up). */
	public boolean down;
	/** The damage taken by the last blow of the battle, shown by the battle screen. */
	public int damage;
	/** Values that scripts and level-ups grant (command 38). */
	public short[] slots = new short[4];
	public boolean enemy;
	private int[][] stats = new int[4][10];

	/**
	 * /actor entry id: the name (UTF), the growth class (byte), then shorts for the level, the
	 * experience, the hit and magic point maximums, attack, defence and stats 8 and 9.
	 */
	public Actor(int id, boolean enemy) {
		this.id = id;
		this.enemy = enemy;
		GameUtil.openResource("/actor", id);
		DataInputStream in = GameUtil.dataStream;
		GameUtil.dataStream = null;
		try {
			this.label = in.readUTF();
			this.level = in.readByte();
			this.stats[0][0] = in.readShort();
			this.stats[0][1] = in.readShort();
			this.stats[3][2] = in.readShort();
			this.stats[3][4] = in.readShort();
			for (int stat = 6; stat < 10; stat++) {
				this.stats[0][stat] = in.readShort();
			}
			in.close();
		} catch (Exception e) {
		}
		GameScreen.restorePoints(this);
	}

	public final int getStat(int stat, int part) {
		return this.stats[part][stat];
	}

	/** Sets the stat part to value, or adds value to it when absolute is false. */
	public final void setStat(int stat, int part, int value, boolean absolute) {
		this.stats[part][stat] = absolute ? value : this.stats[part][stat] + value;
	}

	/** Equips (add) or takes off an item: its stat bonuses apply to stats 6 onwards. */
	public final void setStats(ChoiceOption option, boolean add) {
		for (int i = 0; i < option.stats.length && 6 + i < 10; i++) {
			this.setStat(6 + i, 0, add ? option.stats[i] : -option.stats[i], false);
		}
	}

	public final void write(DataOutputStream out) throws Exception {
		out.writeByte(this.level);
		out.writeBoolean(this.down);
		for (int part = 0; part < this.stats.length; part++) {
			for (int stat = 0; stat < 10; stat++) {
				out.writeInt(this.stats[part][stat]);
			}
		}
		for (int i = 0; i < this.slots.length; i++) {
			out.writeShort(this.slots[i]);
		}
	}

	public final void read(DataInputStream in) throws Exception {
		this.level = in.readByte();
		this.down = in.readBoolean();
		for (int part = 0; part < this.stats.length; part++) {
			for (int stat = 0; stat < 10; stat++) {
				this.stats[part][stat] = in.readInt();
			}
		}
		for (int i = 0; i < this.slots.length; i++) {
			this.slots[i] = in.readShort();
		}
	}
}
