package unnamed;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A 3D view that shows a filtered part of the scene: the nodes it shows (chosen by the document
 * automatically or by hand, as its filter type says), whether the scene filter applies, whether
 * the view is mirrored, the export modes it offers, and its loading state, key, title and place
 * in its panel.
 */
public class FilterView extends Viewer3D {

	/**
	 * One switch for all views; volatile, so a change made on one thread is seen by others.
	 */
	private static volatile boolean rendererFlag;

	/**
	 * Insertion order is kept, so getSelectedNames lists nodes in the order updateNodes added
	 * them.
	 */
	private final Set<Node4> nodes = new LinkedHashSet<>();
	private final Set<ExportMode> modes = EnumSet.noneOf(ExportMode.class);
	private Settings settings;
	private String key, description;
	/**
	 * -1 until setIndex gives the view a place.
	 */
	private int index = -1;
	/**
	 * Only filterActive starts true; the other flags start false.
	 */
	private boolean loaded, loading, showBorder, interactive, animated, saveEnabled, markable, reflected,
			filterActive = true;

	/** A view of no document, its selection following the document. */
	public FilterView() {
		this(null, FilterType.AUTOMATIC, false, null);
	}

	public FilterView(AppContext3 context, FilterType filterType, boolean draw, String label) {
		super(context, filterType, draw, label);
	}

	/** Whether views draw with the alternative renderer. */
	public static boolean isRendererFlag() {
		return rendererFlag;
	}

	public static void setRendererFlag(boolean value) {
		rendererFlag = value;
	}

	/** Shows the nodes (the hidden ones too unless ignoreHidden), with the settings given. */
	public void updateNodes(Set<Node4> assets, Settings config, boolean ignoreHidden) {
		// Replaces the shown nodes rather than adding to them; loaded is left as it is.
		nodes.clear();
		for (Node4 n : assets)
			if (!ignoreHidden || n.isVisible())
				nodes.add(n);
		// A null config keeps the settings the view already had.
		if (config != null)
			settings = config;
	}

	/** The names of the selected shown nodes, then the view's title. */
	public List<String> getSelectedNames() {
		List<String> names = new ArrayList<>();
		for (Node4 n : nodes)
			if (n.isSelected())
				names.add(n.getDisplayName());
		// The title is always the last entry, even when no node is selected.
		names.add(getTitle());
		return names;
	}

	/** Saves a picture of the view, as it is on screen, to a PNG file the user picks. */
	public void exportView() {
		Picture canvas = getView();
		// A canvas that is not on screen has no screen location to capture.
		if (!canvas.isShowing())
			return;
		javax.swing.JFileChooser chooser = new javax.swing.JFileChooser();
		chooser.setFileFilter(new javax.swing.filechooser.FileNameExtensionFilter("PNG", "png"));
		if (chooser.showSaveDialog(this) != javax.swing.JFileChooser.APPROVE_OPTION)
			return;
		java.io.File file = chooser.getSelectedFile();
		// Adds the extension unless the name already ends in .png in any case; "view" becomes
		// "view.png".
		if (!file.getName().toLowerCase(java.util.Locale.ROOT).endsWith(".png"))
			file = new java.io.File(file.getPath() + ".png");
		try {
			java.awt.Rectangle area = new java.awt.Rectangle(canvas.getLocationOnScreen(), canvas.getSize());
			// The capture takes screen pixels, so a window lying over the canvas ends up in the
			// picture.
			ColorUtil.writeImage(new java.awt.Robot().createScreenCapture(area), file, ImageFormat.PNG);
		} catch (java.awt.AWTException | RuntimeException e) {
			Log.LOGGER.error("cannot export the view to " + file, e);
		}
	}

	public String getTitle() {
		// Falls back to the label while no description is set.
		return description != null ? description : getLabel();
	}

	public void applySettings(Settings settings) {
		this.settings = settings;
		// New settings call for a reload, which the next render starts.
		loaded = false;
	}

	public Settings getSettings() {
		return settings;
	}

	// ---- loading ----

	public boolean isLoaded() {
		return loaded;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
		// Starting a load marks the view unloaded; ending one leaves loaded as it is.
		if (loading)
			loaded = false;
	}

	/** Loads the shown nodes again if no load is under way. */
	public void startLoad() {
		// No second load starts while one is under way.
		if (loading)
			return;
		loading = true;
		refresh();
	}

	/** Brings every shown node up to date; the view counts as loaded afterwards. */
	public void refresh() {
		for (Node4 n : nodes)
			n.refresh();
		// Cleared here, so a direct call to refresh also ends a pending load.
		loading = false;
		loaded = true;
	}

	public void render() {
		if (!loaded)
			startLoad();
	}

	// ---- filter and mirror ----

	public boolean isFilterActive() {
		return filterActive;
	}

	public void toggleFilter() {
		filterActive = !filterActive;
		loaded = false;
	}

	/** Puts the filter back on and loads the view again. */
	public void resetFilter() {
		filterActive = true;
		// If a load is under way, startLoad returns at once; loaded stays false, so the next
		// render loads again.
		loaded = false;
		startLoad();
	}

	public boolean isReflected() {
		return reflected;
	}

	public void setReflected(boolean reflected, boolean reload) {
		this.reflected = reflected;
		// Without reload, the change shows only at the next load.
		if (reload)
			loaded = false;
	}

	// ---- options ----

	/** Offers or withdraws the export mode; the view reloads when asked to. */
	public void setMode(ExportMode mode, boolean enabled, boolean reload) {
		if (enabled)
			modes.add(mode);
		else
			modes.remove(mode);
		if (reload)
			loaded = false;
	}

	public boolean isShowBorder() {
		return showBorder;
	}

	public void setShowBorder(Boolean showBorder) {
		// A null Boolean counts as false.
		this.showBorder = Boolean.TRUE.equals(showBorder);
	}

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	public void setAnimated(boolean animated) {
		this.animated = animated;
	}

	/** The view's projection and auto rotation, as the tool bar switches them. */
	public ViewSettings getViewSettings() {
		// A new object each call; it keeps no state and writes straight to this view.
		return new ViewSettings();
	}

	/** Switches the projection and the auto rotation of this view. */
	public class ViewSettings {
		public ViewSettings setOrthographic(boolean orthographic) {
			setProjection(orthographic ? ProjectionMode.ORTHOGRAPHIC : ProjectionMode.PERSPECTIVE);
			return this;
		}

		public ViewSettings setAutoRotate(boolean rotate) {
			setAnimated(rotate);
			return this;
		}
	}

	public void setSaveEnabled(boolean saveEnabled) {
		this.saveEnabled = saveEnabled;
	}

	public void setMarkable(boolean markable) {
		this.markable = markable;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}
}
