package unnamed;

/** Placeholder until payment is written. */
public final class NetRequest {
	public String host;
	public String path;
	public String query;
	public String proxyIp;
	public int proxyPort;
}
