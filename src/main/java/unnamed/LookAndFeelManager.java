package unnamed;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * The look and feel themes the program offers (the JTattoo themes), the one selected, and
 * switching to a theme by name or by its place in the list.
 */
public final class LookAndFeelManager {

	/**
	 * Each name has a class name in themeClassNames at the same index, so both arrays must keep
	 * the same order and length.
	 */
	public static final String[] themeNames = { "Acryl", "Aero", "Aluminium", "Bernstein", "Fast", "Graphite", "HiFi",
			"Luna", "McWin", "Mint", "Noire", "Smart", "Texture" };

	public static final String[] themeClassNames = new String[themeNames.length];

	public static final String defaultThemeName = "Aluminium";

	private static String selectedTheme = defaultThemeName;

	static {
		// Builds each class name from the theme name, e.g. "Luna" gives
		// "com.jtattoo.plaf.luna.LunaLookAndFeel".
		for(int i = 0; i < themeNames.length; i++)
			themeClassNames[i] = "com.jtattoo.plaf." + themeNames[i].toLowerCase() + "." + themeNames[i] + "LookAndFeel";
	}

	private LookAndFeelManager() {
	}

	public static String getSelectedTheme() {
		return selectedTheme;
	}

	/** Index of the theme of that name (case ignored), or -1. */
	public static int indexOf(String name) {
		// A null name finds nothing; the name is trimmed before it is compared.
		for(int i = 0; name != null && i < themeNames.length; i++)
			if(themeNames[i].equalsIgnoreCase(name.trim()))
				return i;
		return -1;
	}

	/** Sets the look and feel of the named theme; false if there is no such theme or it can't be set. */
	public static boolean selectThemeByName(String name) {
		int index = indexOf(name);
		if(index < 0) {
			Log.LOGGER.warn("Unknown theme: " + name);
			return false;
		}
		try {
			UIManager.setLookAndFeel(themeClassNames[index]);
			selectedTheme = themeNames[index];
			return true;
		} catch(Exception e) {
			Log.LOGGER.error("Cannot set the theme " + name + ": " + e);
			return false;
		}
	}

	/** Sets the named theme (the default one when the name is blank or unknown) and updates the open windows. */
	public static void applyTheme(String name) {
		boolean blank = name == null || name.trim().isEmpty();
		// Falls back to the default theme, but not when the name given is exactly the default, so
		// a failing default is tried only once.
		if((blank || !selectThemeByName(name)) && !defaultThemeName.equals(name))
			selectThemeByName(defaultThemeName);
		// Only windows that are still displayable are redrawn in the new theme.
		for(Window window : Window.getWindows())
			if(window.isDisplayable())
				SwingUtilities.updateComponentTreeUI(window);
	}

	public static void applyThemeByIndex(int index) {
		if(index >= 0 && index < themeNames.length)
			applyTheme(themeNames[index]);
	}
}
