/*
 * Wraps an int as a hash key: the hash code is the value itself, and equality compares values
 * only.
 */
package unnamed;

public final class IntKey {
	public int value;

	public IntKey() {
	}

	public IntKey(int value) {
		this.value = value;
	}

	public final int hashCode() {
		return this.value;
	}

	public final boolean equals(Object o) {
		if(o instanceof IntKey) {
			return ((IntKey)o).value == this.value;
		} else {
			return false;
		}
	}

}
