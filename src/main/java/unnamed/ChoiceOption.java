package unnamed;

/** An item of item.bin: its name, kind, state (0 not owned, 1 owned) and stat bonuses. */
public final class ChoiceOption {
	public int id;
	public String name;
	public int kind;
	public int state;
	public int[] stats;
}
