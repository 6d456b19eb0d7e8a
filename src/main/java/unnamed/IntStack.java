/*
 * Keeps ints in an array that doubles when full, so pushes never run out of room; pop and peek
 * need at least one value pushed.
 */
package unnamed;

/** A stack of ints for the expression evaluator. */
public final class IntStack {
	private int[] values = new int[16];
	private int size;

	public final void push(int value) {
		if (this.size == this.values.length) {
			// When 16 values fill the array, it grows to 32 and they are copied over.
			int[] grown = new int[this.size * 2];
			System.arraycopy(this.values, 0, grown, 0, this.size);
			this.values = grown;
		}
		this.values[this.size++] = value;
	}

	public final int pop() {
		return this.values[--this.size];
	}

	public final int peek() {
		return this.values[this.size - 1];
	}

	public final void clear() {
		this.size = 0;
	}
}
