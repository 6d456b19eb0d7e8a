package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

/** A party member or an enemy. Placeholder until the battle is written. */
public final class Actor {
	public int id;
	public String label;
	public int level;
	public boolean locked;
	public int rawStat;
	public short[] slots = new short[4];

	public Actor(int id, boolean enemy) {
		this.id = id;
	}

	public final int getStat(int stat, int part) {
		return 0;
	}

	public final void setStat(int stat, int part, int value, boolean absolute) {
	}

	public final void setStats(ChoiceOption option, boolean add) {
	}

	public final void write(DataOutputStream out) throws Exception {
	}

	public final void read(DataInputStream in) throws Exception {
	}
}
