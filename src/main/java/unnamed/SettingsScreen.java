package unnamed;

import java.util.Vector;

/** Screen 2, the choice list. Placeholder until it is written. */
public final class SettingsScreen extends BaseScreen {
	public static boolean choiceMode;
	public Vector choiceList = new Vector();
}
