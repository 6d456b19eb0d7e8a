package unnamed;

import java.util.Vector;

/** A queue of script commands (String[]): pop takes the oldest. */
public final class CommandStack {
	public Vector items = new Vector();

	public CommandStack(byte kind) {
	}

	/** Queues a block of commands. */
	public CommandStack(Object[] commands) {
		for (int i = 0; i < commands.length; i++) {
			this.push((String[]) commands[i]);
		}
	}

	public final void push(String[] command) {
		this.items.addElement(command);
	}

	public final Object pop() {
		if (this.items.size() == 0) {
			return null;
		}
		Object command = this.items.elementAt(0);
		this.items.removeElementAt(0);
		return command;
	}

	public final void clear() {
		this.items.removeAllElements();
	}
}
