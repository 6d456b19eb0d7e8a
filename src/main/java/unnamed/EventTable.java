package unnamed;

/** The tiles of a scene (short[] {column, row}) that run one command block. */
public final class EventTable {
	public Object[] entries;
	public Object[] commands;
}
