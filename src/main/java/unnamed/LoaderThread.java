package unnamed;

final class LoaderThread extends Thread {
	
	private final GameData owner;

	LoaderThread(GameData owner) {
		this.owner = owner;
	}

	/**
	 * The loading flag stays set for the whole GameData.load call on this thread.
	 */
	public final void run() {
		this.owner.canvas.setLoading(true);
		GameData.load(this.owner);
		this.owner.canvas.setLoading(false);
	}
}
