package unnamed;

/** Placeholder until the walking map is written. */
public final class EventTable {
	public Object[] entries;
	public Object[] commands;
}
