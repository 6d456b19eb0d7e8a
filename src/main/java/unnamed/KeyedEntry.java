/*
 * Holds an int key, two flags and an object array. Hashing and equality use only the key, so two
 * entries with equal keys match in hash tables whatever their flags or payload.
 */
package unnamed;

public final class KeyedEntry {
	public int key;
	public boolean selected;
	public boolean locked;
	public Object[] payload;

	public KeyedEntry(int key, boolean selected, boolean locked, Object[] payload) {
		this.key = key;
		this.selected = selected;
		this.locked = locked;
		this.payload = payload;
	}

	public final int hashCode() {
		return this.key;
	}

	public final boolean equals(Object o) {
		if(o instanceof KeyedEntry) {
			return ((KeyedEntry)o).key == this.key;
		} else {
			return false;
		}
	}

}
