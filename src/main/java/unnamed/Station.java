package unnamed;

import java.util.List;
import java.util.prefs.Preferences;

/**
 * A station of a survey as the trees and menus show it: its key and id, the application context
 * it belongs to, its attributes (items) with the one selected and the default one, the keys of
 * attributes that exclude each other, its outlines, and how far its content is filtered. The
 * font size and zoom factor of the station labels are user preferences shared by all stations.
 */
public interface Station {

	/** Where the shared label settings are kept. */
	Preferences LABEL_PREFERENCES = Preferences.userNodeForPackage(Station.class);

	static double getFontSize() {
		// The default is 12 while no size has been stored.
		return LABEL_PREFERENCES.getDouble("stationFontSize", 12);
	}

	static void setFontSize(double size) {
		// Zero or negative sizes are ignored, and the stored value stays.
		if (size > 0)
			LABEL_PREFERENCES.putDouble("stationFontSize", size);
	}

	static double getZoomFactor() {
		// The default is 1, no zoom, while nothing has been stored.
		return LABEL_PREFERENCES.getDouble("stationZoomFactor", 1);
	}

	static void setZoomFactor(double factor) {
		// Zero or negative factors are ignored, and the stored value stays.
		if (factor > 0)
			LABEL_PREFERENCES.putDouble("stationZoomFactor", factor);
	}

	long getId();

	/** The key of the station's node in the trees (its id unless told otherwise). */
	default long getStationKey() {
		return getId();
	}

	/** What the station was made from (a file, a scan), compared when picking. */
	Object getSource();

	AppContext3 getContext();

	List<Item2> getAttributes();

	/** The keys of attributes of which only one may be chosen at a time. */
	List<String> getExclusiveKeys();

	/** The attribute chosen when none is, "" for none. */
	default String getDefaultAttribute() {
		return "";
	}

	/** The context the attributes are looked up in. */
	Context2 getAttributeContext();

	String getSelectedItem();

	void selectItem(String key);

	/** How the user may use the action of the capability bit on this station. */
	default AccessMode getAccess(byte capability) {
		// The capability is not consulted here: only a non-null, writable context enables the
		// action, and everything else is read-only.
		return getContext() != null && getContext().isWritable() ? AccessMode.ENABLED : AccessMode.READ_ONLY;
	}

	ObjectProperties getOutlines();

	void setFilterLevel(int level);
}
