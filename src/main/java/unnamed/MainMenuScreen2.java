package unnamed;

/** Screen 3, the battle. Placeholder until the battle is written. */
public final class MainMenuScreen2 extends BaseScreen {
	public int mapCols;
	public int mapRows;
	public int mapIndex;
	public String mapName;
	public byte[] mapTiles;
	public PortraitSprite mapSprite;

	public final void addActor(Actor actor) {
	}
}
