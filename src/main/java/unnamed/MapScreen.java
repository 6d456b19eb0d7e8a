package unnamed;

/** Screen 1: nothing of the game uses it beyond switching to it. */
public final class MapScreen extends BaseScreen {
}
