package unnamed;

final class LoaderThread extends Thread {
	
	private final GameScreen owner;

	LoaderThread(GameScreen owner) {
		this.owner = owner;
	}

	/**
	 * The loading flag stays set for the whole GameScreen.requestPayment call on this thread.
	 */
	public final void run() {
		this.owner.canvas.setLoading(true);
		GameScreen.requestPayment(this.owner);
		this.owner.canvas.setLoading(false);
	}
}
