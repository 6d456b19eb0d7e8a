package unnamed;

import Engine.Midlet;

import java.io.DataInput;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * One HTTP GET of a NetRequest through Connector: directly (http://host/path?query) or through
 * the WAP proxy (http://proxy/path?query with the header X-Online-Host: host). The proxy the
 * request names is never dialled: the JAD property WAP-Proxy (host:port) stands in for it, and
 * without that property the proxy attempt fails.
 */
public final class NetConnection {
	private final NetRequest request;
	private HttpConnection connection;
	private DataInputStream input;

	public NetConnection(NetRequest request) {
		this.request = request;
	}

	public final void open() throws IOException {
		String server = this.request.host;
		if (this.request.proxyIp != null) {
			server = Midlet.getAttribute("WAP-Proxy");
			if (server == null) {
				throw new IOException("no WAP-Proxy set");
			}
		}
		this.connection = (HttpConnection) Connector.open("http://" + server + this.request.path + this.request.query);
		this.connection.setRequestMethod(HttpConnection.GET);
		if (this.request.proxyIp != null) {
			this.connection.setRequestProperty("X-Online-Host", this.request.host);
		}
		if (this.connection.getResponseCode() != HttpConnection.HTTP_OK) {
			throw new IOException("HTTP " + this.connection.getResponseCode());
		}
	}

	/** The answer's body. */
	public final DataInput openInput() throws IOException {
		this.input = this.connection.openDataInputStream();
		return this.input;
	}

	public final void close() {
		try {
			if (this.input != null) {
				this.input.close();
			}
			if (this.connection != null) {
				this.connection.close();
			}
		} catch (IOException e) {
		}
		this.input = null;
		this.connection = null;
	}
}
