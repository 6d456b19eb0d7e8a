package unnamed;

import java.io.DataInput;

/** Placeholder until payment is written. */
public final class NetConnection {
	public NetConnection(NetRequest request) {
	}

	public final void open() throws Exception {
		throw new Exception("not written");
	}

	public final DataInput openInput() {
		return null;
	}

	public final void close() {
	}
}
