package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The desktop user interface: the application context of the main window. It keeps the window,
 * the dialogs and views that register with it, the key filters, and the view and colour settings
 * the preference panels edit. {@link ConsoleUi} replaces the dialogs by console lines.
 */
public class AbstractUi extends AppContext3 {

	/**
	 * Copy-on-write lists, so iterating them (as in visibleWindows) is not disturbed by windows or
	 * filters added or removed meanwhile. The add methods skip nulls and duplicates.
	 */
	private final List<Window> windows = new CopyOnWriteArrayList<>();
	private final List<KeyHandler> keyFilters = new CopyOnWriteArrayList<>();
	private final ConfigStore iconSettings = new ConfigStore();
	private final ConfigStore tableOptions = new ConfigStore();
	private MainWindow mainWindow;
	private Document3 session;
	private ViewState hoveredView;
	private AudioDevice activeDevice;
	private MapLoader mapLoader;
	private ShadowQuality detailLevel = ShadowQuality.MEDIUM;
	private DockView dockView;
	private final DockManager dockManager = new DockManager();
	private RmiViewerServer remoteListener;
	private boolean dirty;

	// view and colour settings
	private double distance = 10, minDistance = .1, scale = 1, offset;
	private float brightness = 1F;
	private double strength = 1, level;
	private int toggle;
	private Color color = Color.WHITE;
	private boolean presetModified;
	private int ratio = 1, size;
	private boolean manual, auto = true;

	public AbstractUi() {
		activate();
		DockView view = new DockView();
		view.setBinder(this);
		// A second start's requests reach openRemote through the dock view.
		view.setRemoteHandler(this::openRemote);
		view.activate();
		setDockView(view);
		answerActions(this);
	}

	/**
	 * Answers what the parts of the window ask through the context: the 3D views are updated, moved to
	 * what they locate (which may be selected), shown a locator, or a POV window is made for one and shows it.
	 */
	private static void answerActions(AbstractUi context) {
		context.addActionHandler(ActionType.UPDATE_3DVIEW, view -> {
			context.refreshViews();
			return null;
		});
		context.addActionHandler(ActionType.LOCATE, request -> {
			AppContext3.Request r = (AppContext3.Request) request;
			if (r.target instanceof SceneObject) {
				SceneObject object = (SceneObject) r.target;
				// without a point: the centre of the object's placed box (a cloud's or a mesh's points are in world
				// coordinates, their position is the origin), its position when it has no box
				final app.math.PointD3 point;
				// When there is no point and no position, point stays null and the views are moved
				// with a null point.
				if (r.point != null || object.getPosition() == null)
					point = r.point;
				else {
					BoundingBox2 bounds = object.getBoundingBox().transformed(object.getOuterMatrix());
					// A box that is not valid falls back to the object's position.
					point = BoundingBox2.isValid(bounds) ? bounds.getCenter() : new app.math.PointD3(object.getPosition());
				}
				if (r.select)
					Session2.getInstance().select(object);
				if (r.zoom) {
					// Views are moved both through forEachView and through the list of registered
					// viewers.
					context.forEachView(view -> view.moveTo(point, object, true), false);
					for (AudioDevice view : context.getViews())
						view.moveTo(point, object, true);
				}
			}
			// Runs even when the target is not a SceneObject, so the views are always repainted.
			context.refreshViews();
			return null;
		});
		context.addActionHandler(ActionType.SHOW, request -> {
			AppContext3.Request r = (AppContext3.Request) request;
			if (r.select && r.target instanceof Item2)
				Session2.getInstance().setCurrentItem((Item2) r.target);
			context.refreshViews();
			return null;
		});
		context.addActionHandler(ActionType.CREATE_POV_WINDOW, locator -> {
			// The request must be an Item2; anything else fails with a ClassCastException. The POV
			// window is opened and given its locator only after its frame is shown. The window is
			// then returned to the caller.
			PovWindow pov = new PovWindow((Item2) locator, context, true, true);
			javax.swing.JFrame frame = new javax.swing.JFrame(((Item2) locator).getDisplayName());
			frame.setContentPane(pov);
			frame.setSize(800, 600);
			frame.setVisible(true);
			pov.setOpen(true);
			pov.setLocator((Item2) locator);
			return pov;
		});
	}

	/** A second start's request: the file it names opens in the document view. */
	private boolean openRemote(Map<String, String> params) {
		String file = params.get(AppLauncher.OUTPUT_KEY);
		DocumentView view = getDocumentView();
		// False when the request names no file, there is no document view, or the view fails to
		// open the file. Text that is not a valid path makes Paths.get throw.
		return file != null && view != null && view.openFile(java.nio.file.Paths.get(file));
	}

	public static AbstractUi getInstance() {
		AppContext3 c = AppContext3.getInstance();
		// Null when the application context is not a desktop user interface.
		return c instanceof AbstractUi ? (AbstractUi) c : null;
	}

	public static AbstractUi current() {
		return getInstance();
	}

	// ---- windows ----

	public MainWindow getMainWindow() {
		return mainWindow;
	}

	public void setMainWindow(MainWindow window) {
		this.mainWindow = window;
	}

	@Override
	public JFrame getFrame() {
		return mainWindow;
	}

	/** What holds the main frame: this user interface. */
	public AbstractUi getFrameHost() {
		return this;
	}

	public void addWindow(Window window) {
		if (window != null && !windows.contains(window))
			windows.add(window);
	}

	public void removeWindow(Window window) {
		windows.remove(window);
	}

	public void windowShown(Window window) {
		addWindow(window);
	}

	public void windowHidden(Window window) {
		removeWindow(window);
	}

	public List<Window> getWindows() {
		// A read-only view that follows later additions and removals.
		return Collections.unmodifiableList(windows);
	}

	@Override
	public void register(Object component) {
		super.register(component);
		if (component instanceof Window)
			addWindow((Window) component);
	}

	@Override
	public void unregister(Object component) {
		super.unregister(component);
		if (component instanceof Window)
			removeWindow((Window) component);
	}

	public void addChangeListener(Object listener) {
		register(listener);
	}

	public void removeChangeListener(Object listener) {
		unregister(listener);
	}

	public void addKeyFilter(KeyHandler filter) {
		if (filter != null && !keyFilters.contains(filter))
			keyFilters.add(filter);
	}

	public void removeKeyFilter(KeyHandler filter) {
		keyFilters.remove(filter);
	}

	public List<KeyHandler> getKeyFilters() {
		return Collections.unmodifiableList(keyFilters);
	}

	/** Gets a dialog about to open ready: the main window comes to the front first. */
	public void prepareDialog() {
		if (mainWindow != null && mainWindow.isVisible())
			mainWindow.toFront();
	}

	/** Shows a message over the given component, with the detail text after the message. */
	public void showMessage(Component parent, LocalizedText title, LocalizedText message, String detail) {
		// The detail goes on its own line only when it is not empty. For example, message "Saved"
		// with detail "3 files" gives "Saved\n3 files".
		String text = (message == null ? "" : message.toString()) + (detail == null || detail.isEmpty() ? "" : "\n" + detail);
		if (GraphicsEnvironment.isHeadless())
			Log.LOGGER.info(title + ": " + text);
		else
			JOptionPane.showMessageDialog(parent != null ? parent : getFrame(), text, title == null ? "" : title.toString(),
					JOptionPane.INFORMATION_MESSAGE);
	}

	public void onPanelHidden() {
		if (mainWindow != null)
			mainWindow.repaint();
	}

	public void viewEntered(ViewState view) {
		hoveredView = view;
	}

	public void viewExited(ViewState view) {
		// Only the view that is currently hovered clears the field. An exit arriving after the
		// mouse has entered another view leaves that view in place.
		if (hoveredView == view)
			hoveredView = null;
	}

	public ViewState getHoveredView() {
		return hoveredView;
	}

	/** Repaints every registered component. */
	public void refreshViews() {
		for (Object o : getRegistered()) {
			if (o instanceof Component)
				((Component) o).repaint();
		}
		if (mainWindow != null)
			mainWindow.repaint();
	}

	// ---- state ----

	/** The view windows docked in the main window. */
	public DockManager getDockManager() {
		return dockManager;
	}

	public DockView getDockView() {
		return dockView;
	}

	public void setDockView(DockView dockView) {
		this.dockView = dockView;
	}

	/** The viewer a second start of the program hands its requests to; they go to the dock view. */
	public RmiViewerServer getRemoteListener() {
		// Made on first use. The owner is set again on every call, so the listener follows a dock
		// view replaced by setDockView.
		if (remoteListener == null)
			remoteListener = new RmiViewerServer();
		remoteListener.setOwner(dockView);
		return remoteListener;
	}

	public DocumentView getActiveDocument() {
		return getDocumentView();
	}

	/** Marks the user interface's state as changed (to be saved on exit). */
	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public Document3 getDocument() {
		return session;
	}

	public void setSession(Document3 session) {
		this.session = session;
	}

	public ConfigStore getIconSettings() {
		return iconSettings;
	}

	/** The options the tree tables share for the session: their column widths, by header text. */
	public ConfigStore getTableOptions() {
		return tableOptions;
	}

	/** The source of the entities the trees show: the scene. */
	public DataSource getTreeSource() {
		return AppContext4.getScene();
	}

	public MapLoader getMapLoader() {
		if (mapLoader == null)
			mapLoader = new MapLoader(this);
		return mapLoader;
	}

	/** The path as shown to the user: relative to the user's home when it lies there. */
	public String toText(Path path) {
		if (path == null)
			return "";
		Path home = java.nio.file.Paths.get(System.getProperty("user.home"));
		Path abs = path.toAbsolutePath().normalize();
		// startsWith compares whole path components, so /home/ab is not under /home/a. A relative
		// path is resolved against the working directory first. With home /home/u, the path
		// /home/u/a/b.txt shows as ~/a/b.txt, and the home itself as "~/".
		return abs.startsWith(home) ? "~" + java.io.File.separator + home.relativize(abs) : abs.toString();
	}

	/** The views that the window's panels registered (addViewer). */
	public List<AudioDevice> getViews() {
		return getViewers();
	}

	/** The views of the given kind (3D, top view, panorama). */
	public List<AudioDevice> getDevicesOfType(Filter5 type) {
		List<AudioDevice> result = new java.util.ArrayList<>();
		for (AudioDevice view : getViews())
			if (view.getViewType() == type)
				result.add(view);
		return result;
	}

	public AudioDevice getActiveDevice() {
		return activeDevice;
	}

	public void setActiveDevice(AudioDevice device) {
		this.activeDevice = device;
		// Activating a device also registers it as a view when it is not one yet.
		if (device != null && !getViews().contains(device))
			addViewer(device);
	}

	public ShadowQuality getDetailLevel() {
		return detailLevel;
	}

	public void setDetailLevel(ShadowQuality level) {
		// A null level is ignored and keeps the current one.
		if (level != null)
			this.detailLevel = level;
	}

	// ---- view settings (the boolean marks the settings as changed) ----

	public double getDistance() {
		return distance;
	}

	public void setDistance(double value, boolean dirty) {
		// Clamped to the minimum: with minDistance .1, a value of 0 becomes .1.
		distance = Math.max(minDistance, value);
		changed(dirty);
	}

	public void setMinDistance(double value, boolean dirty) {
		// A negative minimum becomes 0, and a distance now below the minimum is raised to it.
		minDistance = Math.max(0, value);
		if (distance < minDistance)
			distance = minDistance;
		changed(dirty);
	}

	/** Moves the view to the distance right away (unlike setDistance, which only keeps the setting). */
	public void applyDistance(double value, boolean dirty) {
		setDistance(value, dirty);
		refreshViews();
	}

	public void setScale(double value, boolean dirty) {
		// Values of zero or less are ignored, but listeners are still notified.
		if (value > 0)
			scale = value;
		changed(dirty);
	}

	public double getScale() {
		return scale;
	}

	public void setOffset(double value, boolean dirty) {
		offset = value;
		changed(dirty);
	}

	public double getOffset() {
		return offset;
	}

	public void setRatio(int value) {
		// Never below 1: 0 or a negative value becomes 1.
		ratio = Math.max(1, value);
	}

	public int getRatio() {
		return ratio;
	}

	public void setSize(Integer value) {
		// Null becomes 0.
		size = value == null ? 0 : value;
	}

	public int getSize() {
		return size;
	}

	public void setManual(boolean value) {
		manual = value;
	}

	public boolean isManual() {
		return manual;
	}

	public void setAuto(boolean value) {
		auto = value;
	}

	public boolean isAuto() {
		return auto;
	}

	// ---- colour settings (the boolean says whether the preset changes with them) ----

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float value, boolean affectPreset) {
		// Clamped to the range 0 to 1; for example, 1.5 becomes 1.
		brightness = Math.max(0F, Math.min(1F, value));
		presetChanged(affectPreset);
	}

	public double getStrength() {
		return strength;
	}

	public void setStrength(double value, boolean affectPreset) {
		strength = value;
		presetChanged(affectPreset);
	}

	public double getLevel() {
		return level;
	}

	public void setLevel(double value, boolean affectPreset) {
		level = value;
		presetChanged(affectPreset);
	}

	public boolean isToggle() {
		// Any value other than 0 counts as on.
		return toggle != 0;
	}

	public void setToggle(int value, boolean affectPreset) {
		toggle = value;
		presetChanged(affectPreset);
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color value, boolean affectPreset) {
		if (value != null)
			color = value;
		presetChanged(affectPreset);
	}

	public boolean isPresetModified() {
		return presetModified;
	}

	private void presetChanged(boolean affectPreset) {
		if (affectPreset)
			presetModified = true;
		notifyChanged(this);
	}

	private void changed(boolean dirty) {
		if (dirty)
			getConfig().set("modified", Boolean.TRUE);
		notifyChanged(this);
	}

	// ---- the user interface of a start ----

	@Override
	public boolean prepareDisplay() {
		return !GraphicsEnvironment.isHeadless();
	}

	@Override
	public boolean isGraphical() {
		return !GraphicsEnvironment.isHeadless();
	}

	public List<Window> visibleWindows() {
		List<Window> list = new ArrayList<>();
		for (Window w : windows)
			if (w.isVisible())
				list.add(w);
		return list;
	}

	// ---- parts of the main window reached through the user interface ----

	private AlertButtonManager alertManager;

	/** The user interface of the application. */
	public static AbstractUi getContext() {
		return getInstance();
	}

	/** The 3D views of the window. */
	public List<AudioDevice> getAudioDevices() {
		return getViews();
	}

	/** Opens the element: selects it and, when asked, zooms the views onto it. */
	public void openElement(Node4 element, app.math.PointD3 point, boolean select, boolean zoom) {
		if (element != null)
			locate(element, point, select, zoom);
	}

	/** The watcher of the project's files. */
	public DirectoryWatcher getDirectoryWatcher() {
		return getStore();
	}

	public DirectoryWatcher findWatcher() {
		return getStore();
	}

	public DirectoryWatcher getWatcher() {
		return getStore();
	}

	public SubscriptionTable getSubscriptionTable() {
		return getTable();
	}

	/** The manager of the alert buttons of the window, made on first use. */
	public synchronized AlertButtonManager getAlertManager() {
		if (alertManager == null)
			alertManager = new AlertButtonManager();
		return alertManager;
	}

	/** The files the user interface follows, found by their path. */
	public final class FileItemStore {

		/** The followed file of the path (relative paths are matched by their ending), or null. */
		public FileItem find(Path path) {
			if (path == null)
				return null;
			for (FileItem item : getSubscriptions())
				if (item.getPath().equals(path) || (!path.isAbsolute() && item.getPath().endsWith(path)))
					return item;
			return null;
		}

		public void add(FileItem item) {
			if (item != null && !getSubscriptions().contains(item))
				getSubscriptions().add(item);
		}

		/** Takes the file's new state: it replaces the entry of the same path. */
		public void update(FileItem item) {
			if (item == null)
				return;
			FileItem old = find(item.getPath());
			// The old entry is removed first because add skips items already in the list.
			if (old != null && old != item)
				getSubscriptions().remove(old);
			add(item);
			// Listeners are told only after the list holds the new state.
			notifyChanged(item);
		}
	}

	private final FileItemStore fileItemStore = new FileItemStore();

	public FileItemStore getFileItemStore() {
		return fileItemStore;
	}
}
