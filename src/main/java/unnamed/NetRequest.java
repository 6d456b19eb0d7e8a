package unnamed;

/**
 * A billing request: the server's host, the path and query to ask for, and the WAP proxy to go
 * through (proxyIp null and proxyPort -1 for a direct request).
 */
public final class NetRequest {
	public String host;
	public String path;
	public String query;
	public String proxyIp;
	public int proxyPort;
}
