package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.swing.Icon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * The application context of a running user interface: the window it shows, the settings and the
 * session it works on, and the views, editors and windows registered with it. One context is current
 * at a time (the {@link AbstractUi} of the main window, or another host); code reaches it through
 * {@link #getInstance()} and its aliases, and listeners hear when it changes.
 */
public class AppContext3 {

	/** Feature switches read all over the user interface. */
	public static volatile boolean debugEnabled, scanEnabled, uhdEnabled, openPovOnDrop = true,
			sessionOptionEnabled = true, extraOptionEnabled;

	/** The data types that may be loaded; null for all. */
	public static volatile java.util.Set<Object> enabledTypes;

	/**
	 * The hooks are kept in insertion order and guarded by their own lock.
	 */
	private static final Map<ContextKey, Thread> exitHooks = new LinkedHashMap<>();
	private static final List<AppContext3> contexts = new CopyOnWriteArrayList<>();
	private static final Map<ContextKey, Consumer<AppContext3>> listeners = new LinkedHashMap<>();
	private static volatile AppContext3 current;

	private final List<Object> registered = new CopyOnWriteArrayList<>();
	private final Map<ActionType, List<Function<Object, Object>>> actionHandlers = new java.util.concurrent.ConcurrentHashMap<>();
	private final List<KeyHandler> keyHandlers = new CopyOnWriteArrayList<>();
	private final List<Node4> items = new CopyOnWriteArrayList<>();
	private final List<ModelListener3> modelListeners = new CopyOnWriteArrayList<>();
	private final List<SceneView> sceneViews = new CopyOnWriteArrayList<>();
	private final List<SceneView> editors = new CopyOnWriteArrayList<>();
	private final List<Item4> records = new ArrayList<>();
	private final List<FileItem> subscriptions = new CopyOnWriteArrayList<>();
	private final ConfigStore settings = new ConfigStore();
	private final ConfigStore config = new ConfigStore();
	private final ConfigStore columnState = new ConfigStore();
	private final ReporterFactory reporterFactory = new ReporterFactory();
	private final SubscriptionTable table = new SubscriptionTable();
	private DocumentView documentView;
	private Session2 session = Session2.getInstance();
	private String selectedTabId;
	private String title = "";
	private String version = "";
	private String outputPrefix = "";
	private boolean wireframe, imageEnabled = true, stations = true;
	private boolean tripodHeight;
	private double frameTime;
	private boolean active = true, readOnly, ready, alternateMode, advanced, creatorMode, darkTheme, view3DActive;
	private boolean exportEnabled = true, importEnabled = true;
	private float pointSize = 1F;
	private volatile PointFilter pointFilter = PickOptions.pickableFilterPointQuality;
	private int focusedFields, openDialogs;

	// ---- the current context ----

	/** Makes this the current context and tells the listeners. */
	public void activate() {
		// The list keeps one entry per context, in the order of first activation; activating a
		// context again does not move it to the end.
		if (!contexts.contains(this))
			contexts.add(this);
		// The context is made current before the listeners run, so a listener that reads
		// getInstance() sees this context.
		current = this;
		// The listeners are copied under the lock and called outside it. A listener can then add
		// another listener without a ConcurrentModificationException, and a slow listener does not
		// hold the lock.
		List<Consumer<AppContext3>> copy;
		synchronized (listeners) {
			copy = new ArrayList<>(listeners.values());
		}
		for (Consumer<AppContext3> l : copy)
			l.accept(this);
	}

	/** Forgets this context; the last one made before it becomes current. */
	public void dispose() {
		contexts.remove(this);
		// The fallback is the last context in the list, which is ordered by first activation. It
		// is not necessarily the context that was current before this one.
		if (current == this)
			current = contexts.isEmpty() ? null : contexts.get(contexts.size() - 1);
	}

	public static AppContext3 getInstance() {
		return current;
	}

	public static AppContext3 current() {
		return current;
	}

	public static AppContext3 getCurrent() {
		return current;
	}

	public static AppContext3 instance() {
		return current;
	}

	public static AppContext3 getActive() {
		return current;
	}

	public static Optional<AppContext3> findActive() {
		return Optional.ofNullable(current);
	}

	/** The current context, for objects that are made inside it. */
	public static AppContext3 createContext() {
		return current;
	}

	/** Makes sure there is a current context: a bare one (no window) when none was made. */
	public static synchronized void init() {
		// Synchronizing keeps two callers of init from each creating a bare context. activate()
		// itself holds no such lock.
		if (current == null)
			new AppContext3().activate();
	}

	/** Runs the action on every context there is. */
	public static void forEach(Consumer<AppContext3> action) {
		for (AppContext3 c : contexts)
			action.accept(c);
	}

	/** Runs the action on the current context, if there is one. */
	public static void runWithContext(Consumer<AppContext3> action) {
		// The volatile field is read once into a local, so a concurrent change cannot turn it null
		// between the check and the call.
		AppContext3 c = current;
		if (c != null)
			action.accept(c);
	}

	/** What the function gives for the current context, or the default without one. */
	public static <T> T query(Function<AppContext3, T> function, T defaultValue) {
		// The function runs only when a context exists. A null result also gives the default.
		AppContext3 c = current;
		if (c == null)
			return defaultValue;
		T value = function.apply(c);
		return value != null ? value : defaultValue;
	}

	public static <T> T getOrDefault(Function<AppContext3, T> function, T defaultValue) {
		return query(function, defaultValue);
	}

	public static <T> T resolve(Function<AppContext3, T> function, T defaultValue) {
		return query(function, defaultValue);
	}

	/** Calls the listener with each context that becomes current (and now, with the current one); the key replaces an earlier listener. */
	public static void addListener(Consumer<AppContext3> listener, ContextKey key) {
		synchronized (listeners) {
			// A null key throws NullPointerException here, before anything is stored or called. A
			// listener put under an existing key replaces the earlier one and keeps that key's
			// position in the map.
			listeners.put(Objects.requireNonNull(key), listener);
		}
		// The listener is called at once with the current context, outside the lock. It does not
		// wait for the next activation.
		AppContext3 c = current;
		if (c != null)
			listener.accept(c);
	}

	public static void setLogLevel(Level level) {
		Configurator.setRootLevel(level);
	}

	/** The Java, system and memory facts written to the log at start. */
	public static Map<String, String> getSystemInfo() {
		Map<String, String> info = new LinkedHashMap<>();
		Runtime rt = Runtime.getRuntime();
		info.put("java", System.getProperty("java.version") + " " + System.getProperty("java.vendor"));
		info.put("os", System.getProperty("os.name") + " " + System.getProperty("os.version") + " " + System.getProperty("os.arch"));
		info.put("processors", String.valueOf(rt.availableProcessors()));
		// Shifting by 20 bits gives whole mebibytes: 4294967296 bytes >> 20 = 4096 MB. A JVM
		// without a heap limit reports Long.MAX_VALUE here, which prints as 8796093022207 MB.
		info.put("maxMemory", (rt.maxMemory() >> 20) + " MB");
		info.put("headless", String.valueOf(java.awt.GraphicsEnvironment.isHeadless()));
		return info;
	}

	/** Gives back a connection taken from a pool this context does not keep: it is closed. */
	public static void release(Connection connection) {
		// A null connection is a no-op. A failure to close is logged and not thrown.
		if (connection == null)
			return;
		try {
			connection.close();
		} catch (SQLException e) {
			Log.LOGGER.warn(e.toString());
		}
	}

	/** Runs the hook when the application ends; a hook under the same key replaces the earlier one. */
	public static void addExitHook(Consumer<Object> hook, ContextKey key) {
		// The hook thread is built outside the lock. Its name and its argument are the key.
		Thread t = new Thread(() -> hook.accept(key), "exit-" + key);
		synchronized (exitHooks) {
			// Keying the hooks lets a second registration under the same key replace the first.
			// The old thread is taken off the runtime, so it never runs as well.
			Thread old = exitHooks.put(key, t);
			if (old != null)
				Runtime.getRuntime().removeShutdownHook(old);
		}
		// A new Thread object is added each time, so addShutdownHook never sees the same thread
		// twice. Both this call and removeShutdownHook throw IllegalStateException once shutdown
		// has begun.
		Runtime.getRuntime().addShutdownHook(t);
	}

	/** Runs the action on this context (for callers holding the context of a lookup). */
	public void ifPresent(Consumer<AppContext3> action) {
		action.accept(this);
	}

	// ---- actions ----

	/** Adds a handler of the action; its result is the action's answer (see {@link #dispatch}). */
	public void addActionHandler(ActionType type, Function<Object, Object> handler) {
		// computeIfAbsent is atomic on the ConcurrentHashMap. The copy-on-write list lets handlers
		// be added or removed while a dispatch iterates over them, without disturbing that
		// dispatch.
		actionHandlers.computeIfAbsent(type, t -> new CopyOnWriteArrayList<>()).add(handler);
	}

	public void removeActionHandler(ActionType type, Function<Object, Object> handler) {
		List<Function<Object, Object>> list = actionHandlers.get(type);
		if (list != null)
			list.remove(handler);
	}

	/**
	 * Hands the action with its data to the handlers of its type, in order; a handler answering
	 * Boolean.FALSE stops the others (a veto). The answer is the last non-null one, Boolean.TRUE if
	 * no handler gave one.
	 */
	public Object dispatch(ActionType type, Object data) {
		// The answer is the last non-null result, and Boolean.FALSE ends the loop. Results null,
		// "x", null give "x". TRUE, FALSE, then a third handler gives FALSE, and the third handler
		// never runs. No handlers, or only null results, give Boolean.TRUE.
		Object answer = null;
		List<Function<Object, Object>> list = actionHandlers.get(type);
		if (list != null)
			for (Function<Object, Object> h : list) {
				Object r = h.apply(data);
				if (r != null)
					answer = r;
				if (Boolean.FALSE.equals(r))
					break;
			}
		return answer != null ? answer : Boolean.TRUE;
	}

	/** Dispatches the action; whether no handler vetoed it. */
	public boolean execute(ActionType type, Object data) {
		// Only an answer of Boolean.FALSE counts as a veto; any other answer, a non-Boolean one
		// included, gives true.
		return !Boolean.FALSE.equals(dispatch(type, data));
	}

	public void fire(ActionType type, Object data) {
		dispatch(type, data);
	}

	public void fireEvent(ActionType type, Object data) {
		dispatch(type, data);
	}

	public void fireAction(ActionType type, Object data) {
		dispatch(type, data);
	}

	public void post(ActionType type, Object data) {
		// The dispatch runs later on the event dispatch thread, and its answer is dropped.
		SwingUtilities.invokeLater(() -> dispatch(type, data));
	}

	public void perform(ActionType type, Object data) {
		dispatch(type, data);
	}

	/** What a view asks of the main window: a target, where it comes from, a point, and two switches. */
	public static final class Request {
		public final Object target, source;
		public final app.math.PointD3 point;
		public final boolean select, zoom;

		public Request(Object target, Object source, app.math.PointD3 point, boolean select, boolean zoom) {
			this.target = target;
			this.source = source;
			this.point = point;
			this.select = select;
			this.zoom = zoom;
		}
	}

	/** Asks the views to show the object (at the point), selecting it and zooming to it when asked. */
	public void locate(Object target, app.math.PointD3 point, boolean select, boolean zoom) {
		dispatch(ActionType.LOCATE, new Request(target, null, point, select, zoom));
	}

	/** Asks the 3D view (the given filter view, or the current one) to show the object. */
	public void locateIn3D(Object target, Object view, app.math.PointD3 point) {
		dispatch(ActionType.LOCATE, new Request(target, view, point, true, true));
		dispatch(ActionType.UPDATE_3DVIEW, view);
	}

	/** Asks the views to show the item; it is shown and made the active one when asked. */
	public void openItem(Item2 item, boolean show, boolean activate) {
		dispatch(ActionType.SHOW, new Request(item, null, null, show, activate));
	}

	/** Asks the views to play the track (in the given view). */
	public void playTrack(Item track, Object view, app.math.PointD3 point) {
		dispatch(ActionType.SHOW, new Request(track, view, point, true, false));
	}

	public void playTrack(Item track, Object view, boolean select, boolean zoom) {
		dispatch(ActionType.SHOW, new Request(track, view, null, select, zoom));
	}

	/** Tells the views that the window now shows another locator. */
	public void notifyLocatorChanged(PovWindow window, Item2 previous, Item2 next) {
		// The select flag carries whether the locator changed, compared by identity.
		dispatch(ActionType.AFTER_CHANGE_LOCATOR_IN_CURRENT_WINDOW, new Request(next, window, null, previous != next, false));
	}

	/** Hands a change (its kind and the region it touched) to the action handlers. */
	public void record(ActionType type, Object region) {
		dispatch(type, region);
	}

	/** Asks for the picture to be drawn again. */
	public void repaint(Picture picture) {
		dispatch(ActionType.UPDATE_3DVIEW, picture);
	}

	public void onDialogShown() {
		openDialogs++;
	}

	public void onDialogHidden() {
		// The count never goes below zero, even when a hidden call has no matching shown call.
		openDialogs = Math.max(0, openDialogs - 1);
	}

	/** Whether a dialog of the application is open. */
	public boolean isDialogShown() {
		return openDialogs > 0;
	}

	public void addKeyHandler(KeyHandler handler) {
		if (handler != null && !keyHandlers.contains(handler))
			keyHandlers.add(handler);
	}

	public void removeKeyHandler(KeyHandler handler) {
		keyHandlers.remove(handler);
	}

	public List<KeyHandler> getKeyHandlers() {
		return keyHandlers;
	}

	// ---- user interface; a host with a window overrides these ----

	public boolean prepareDisplay() {
		return !java.awt.GraphicsEnvironment.isHeadless();
	}

	public boolean isGraphical() {
		return !java.awt.GraphicsEnvironment.isHeadless();
	}

	public JFrame getFrame() {
		return null;
	}

	public JFrame getMainFrame() {
		return getFrame();
	}

	public Component getRootComponent() {
		return getFrame();
	}

	public Component getMainComponent() {
		return getFrame() != null ? getFrame().getContentPane() : null;
	}

	/** Shows a message: in a dialog when there is a display, else in the log. */
	public void showMessage(LocalizedText message, LocalizedText title, MessageLevel level, Icon icon) {
		String text = message == null ? "" : message.toString();
		if (!isGraphical()) {
			Log.LOGGER.info((title == null ? "" : title + ": ") + text);
			return;
		}
		Runnable show = () -> JOptionPane.showMessageDialog(getFrame(), text, title == null ? "" : title.toString(),
				level == null ? JOptionPane.PLAIN_MESSAGE : level.getOptionType(), icon);
		// invokeAndWait throws an Error when called on the event dispatch thread, so on that
		// thread the dialog is shown directly. From any other thread the caller waits until the
		// user closes it.
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (InterruptedException e) {
				// The interrupt flag is set again so that the caller's thread still sees the
				// interruption; the message is then not shown.
				Thread.currentThread().interrupt();
			} catch (java.lang.reflect.InvocationTargetException e) {
				Log.LOGGER.error(Log.stackTrace(e));
			}
	}

	public void showAlert(LocalizedText message, LocalizedText title, MessageLevel level, Icon icon) {
		showMessage(message, title, level, icon);
	}

	/** A short note for the user (the tip, if any, after it); without a status bar it goes to the log. */
	public void showMessage(LocalizedText message, int delay, LocalizedText tip, Color foreground, Color background) {
		Log.LOGGER.info(message + (tip == null ? "" : " - " + tip));
	}

	public boolean ask(LocalizedText message, LocalizedText title, MessageLevel level) {
		return confirm(message, title, level);
	}

	/** Shows an error with its details (a report) below the message. */
	public void showError(LocalizedText message, LocalizedText title, String details) {
		Log.LOGGER.error(message + (details == null ? "" : "\n" + details));
		showMessage(new LocalizedText(String.valueOf(message) + (details == null || details.isEmpty() ? "" : "\n\n" + details)),
				title, MessageLevel.ERROR, null);
	}

	/** Shows a message with its details (a report) below it. */
	public void showMessage(LocalizedText message, LocalizedText title, String details) {
		showMessage(new LocalizedText(String.valueOf(message) + (details == null || details.isEmpty() ? "" : "\n\n" + details)),
				title, MessageLevel.INFO, null);
	}

	/** Asks a yes/no question; without a display the answer is no. */
	public boolean confirm(LocalizedText message, LocalizedText title, MessageLevel level) {
		if (!isGraphical())
			return false;
		return JOptionPane.showConfirmDialog(getFrame(), message == null ? "" : message.toString(),
				title == null ? "" : title.toString(), JOptionPane.YES_NO_OPTION,
				level == null ? JOptionPane.QUESTION_MESSAGE : level.getOptionType()) == JOptionPane.YES_OPTION;
	}

	/** Loads an image from the application's resources, null if there is none. */
	public Image loadImage(String name) {
		// Without a leading slash, Class.getResource would resolve the name relative to this
		// class's package. The slash makes the lookup start at the classpath root, so
		// "icons/a.png" becomes "/icons/a.png". A null name throws NullPointerException.
		URL url = AppContext3.class.getResource(name.startsWith("/") ? name : "/" + name);
		return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	// ---- registered windows, panels and listeners ----

	public void register(Object component) {
		// Null and an object already registered are ignored, so each component is notified once.
		if (component != null && !registered.contains(component))
			registered.add(component);
	}

	public void unregister(Object component) {
		registered.remove(component);
	}

	public List<Object> getRegistered() {
		return registered;
	}

	/** Tells the registered change listeners that something changed, with the given source. */
	public void notifyChanged(Object source) {
		// EventObject rejects a null source with IllegalArgumentException, so the context stands
		// in when none is given.
		javax.swing.event.ChangeEvent event = new javax.swing.event.ChangeEvent(source == null ? this : source);
		for (Object o : registered) {
			if (o instanceof javax.swing.event.ChangeListener)
				((javax.swing.event.ChangeListener) o).stateChanged(event);
		}
	}

	/** Hands a model event to every model listener. */
	public void fireModelEvent(ModelEvent3 event) {
		for (ModelListener3 l : modelListeners)
			l.handleModelEvent(event);
	}

	public void refresh() {
		notifyChanged(this);
		// Views registered through addListener(AudioDevice) are refreshed after the change
		// listeners have been told.
		for (AudioDevice view : viewListeners.getEntries())
			view.refresh();
	}

	public void addModelListener(ModelListener3 listener) {
		if (listener != null && !modelListeners.contains(listener))
			modelListeners.add(listener);
	}

	public void addListener(SceneView view) {
		if (view != null && !sceneViews.contains(view))
			sceneViews.add(view);
	}

	public void registerEditor(SceneView editor) {
		if (editor != null && !editors.contains(editor))
			editors.add(editor);
	}

	public void fieldFocusGained() {
		focusedFields++;
	}

	public void fieldFocusLost() {
		// The count never goes below zero, even when a focus-lost call has no matching gained
		// call.
		focusedFields = Math.max(0, focusedFields - 1);
	}

	/** Whether a text field has the focus (key shortcuts then stay with the field). */
	public boolean isEditingField() {
		return focusedFields > 0;
	}

	// ---- state ----

	/** Takes the values into the context's configuration and tells the listeners. */
	public void publish(ConfigStore values) {
		if (values != null)
			config.putAll(values);
		// A null store is still announced; the event's source is then this context.
		notifyChanged(values);
	}

	public void submit(ConfigStore values) {
		publish(values);
	}

	/** Sends the message to the context's listeners: the values, with the message's type under "type". */
	public void send(MsgType type, ConfigStore values) {
		// A store that is passed in is changed in place: its "type" entry is overwritten. Only a
		// null store gets a fresh one.
		ConfigStore message = values != null ? values : new ConfigStore();
		message.set("type", type);
		notifyChanged(message);
	}

	/** Writes nothing by itself: tells the listeners that the settings are to be kept. */
	public void flush() {
		notifyChanged(settings);
	}

	public void addItem(Node4 item) {
		if (item != null && !items.contains(item))
			items.add(item);
	}

	public void removeItem(Object item) {
		items.remove(item);
	}

	public List<Node4> getItems() {
		return items;
	}

	public boolean isWireframe() {
		return wireframe;
	}

	public void setWireframe(boolean wireframe) {
		this.wireframe = wireframe;
	}

	public boolean isImageEnabled() {
		return imageEnabled;
	}

	public void setImageEnabled(boolean enabled) {
		this.imageEnabled = enabled;
	}

	/** Whether survey sheets show the tripod height of the stations. */
	public boolean showTripodHeight() {
		return tripodHeight;
	}

	public void setShowTripodHeight(boolean shown) {
		this.tripodHeight = shown;
	}

	public boolean isStations() {
		return stations;
	}

	public void setStations(boolean shown, boolean notify) {
		stations = shown;
		if (notify)
			notifyChanged(this);
	}

	public double getFrameTime() {
		return frameTime;
	}

	public void setFrameTime(double time, boolean notify) {
		frameTime = time;
		if (notify)
			notifyChanged(this);
	}

	public ConfigStore getSettings() {
		return settings;
	}

	/** The widths of the table columns (by header text) the user set; tables built in the context take them. */
	public ConfigStore getColumnState() {
		return columnState;
	}

	public ConfigStore getConfig() {
		return config;
	}

	public Session2 getSession() {
		return session;
	}

	public Session2 session() {
		return session;
	}

	public void setSession(Session2 session) {
		this.session = session;
	}

	public DocumentView getDocumentView() {
		return documentView;
	}

	public void setDocumentView(DocumentView view) {
		this.documentView = view;
	}

	/** The view registered by the viewer panel; null before one is made. */
	public FilterView getFilterView() {
		for (AudioDevice v : viewers.getEntries())
			if (v instanceof FilterView)
				return (FilterView) v;
		return null;
	}

	public ReporterFactory getReporterFactory() {
		return reporterFactory;
	}

	public ReporterFactory getReporter() {
		return reporterFactory;
	}

	public SubscriptionTable getTable() {
		return table;
	}

	public List<FileItem> getSubscriptions() {
		return subscriptions;
	}

	public List<Item4> getRecords() {
		return records;
	}

	public Item4 findRecord(String id) {
		for (Item4 r : records) {
			// Objects.equals lets a null id find a record whose id is null. The first match in
			// list order wins.
			if (Objects.equals(r.getId(), id))
				return r;
		}
		return null;
	}

	public void selectTab(String id, boolean notify) {
		this.selectedTabId = id;
		if (notify)
			notifyChanged(id);
	}

	public String getSelectedTabId() {
		return selectedTabId;
	}

	public String getTitle() {
		return title;
	}

	public String getVersion() {
		return version;
	}

	public void setTitle(String title, String version) {
		// Null is stored as "", so getTooltip() and other callers never see null.
		this.title = title == null ? "" : title;
		this.version = version == null ? "" : version;
	}

	public String getOutputPrefix() {
		return outputPrefix;
	}

	public void setOutputPrefix(String prefix) {
		this.outputPrefix = prefix == null ? "" : prefix;
	}

	public String currentUser() {
		return System.getProperty("user.name", "");
	}

	/** Which points of the clouds may be picked; by default those of enough quality. */
	public PointFilter pointFilter() {
		return pointFilter;
	}

	public PointFilter getPointQuality() {
		return pointFilter();
	}

	public void setPointFilter(PointFilter filter) {
		// Null restores the default filter rather than leaving no filter.
		pointFilter = filter != null ? filter : PickOptions.pickableFilterPointQuality;
	}

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	/** Whether the licensed features are on: only with a licence handler whose licence passes the full check. */
	public boolean isFeatureOn() {
		LicenseHandler handler = AppContext2.getInstance().getLicenseHandler();
		return handler != null && handler.isActive();
	}

	public boolean isActive() {
		return active;
	}

	/** The account (licence id) of the held licence, only when it passes the full check; null otherwise. */
	public String getAccount() {
		LicenseHandler handler = AppContext2.getInstance().getLicenseHandler();
		return handler != null && handler.isActive() ? handler.getLicenseId() : null;
	}

	/** The key of the held licence, only when it passes the full check; null otherwise. */
	public String getKey() {
		LicenseHandler handler = AppContext2.getInstance().getLicenseHandler();
		return handler != null && handler.isActive() ? handler.getLicenseKey() : null;
	}

	/**
	 * Whether a full licence is held: a licence that passes the full check and grants an edition
	 * other than the distributor one. Without a licence handler nothing is licensed.
	 */
	public boolean hasFullLicense() {
		LicenseHandler handler = AppContext2.getInstance().getLicenseHandler();
		return handler != null && handler.isActive() && handler.hasValidEdition() && handler.getEdition() != Edition.DISTRIB;
	}

	private boolean lookAtActive;

	/** Whether the views turn about the point looked at (instead of about the camera). */
	public boolean isLookAtActive() {
		return lookAtActive;
	}

	/** Switches turning about the point looked at on or off; the views are drawn again. */
	public void toggleLookAt() {
		lookAtActive = !lookAtActive;
		dispatch(ActionType.UPDATE_3DVIEW, null);
	}

	/** The name of the look of the program: "dark" or "light". */
	public String getTheme() {
		return isDarkTheme() ? "dark" : "light";
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	/** Whether the user may change the project: the context is active and not read-only. */
	public boolean isWritable() {
		return active && !readOnly;
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isAvailable() {
		return ready && active;
	}

	public boolean isAlternateMode() {
		return alternateMode;
	}

	public void setAlternateMode(boolean value) {
		this.alternateMode = value;
	}

	public boolean isAdvanced() {
		return advanced;
	}

	public void setAdvanced(boolean value) {
		this.advanced = value;
	}

	public boolean isCreatorMode() {
		return creatorMode;
	}

	public void setCreatorMode(boolean value) {
		this.creatorMode = value;
	}

	public boolean isDarkTheme() {
		return darkTheme;
	}

	public void setDarkTheme(boolean value) {
		this.darkTheme = value;
	}

	public boolean is3DViewActive() {
		return view3DActive;
	}

	public void set3DViewActive(boolean value) {
		this.view3DActive = value;
	}

	public boolean isExportEnabled() {
		return exportEnabled;
	}

	public void setExportEnabled(boolean value) {
		this.exportEnabled = value;
	}

	public boolean isImportEnabled() {
		return importEnabled;
	}

	public void setImportEnabled(boolean value) {
		this.importEnabled = value;
	}

	// ---- start of the application; a launcher's host overrides these ----

	/** Gets the context ready before the settings are read: it becomes the current one. */
	public void prepare() {
		// The context becomes current before the display is prepared.
		activate();
		prepareDisplay();
	}

	/** The settings of a start, from the launch parameters and the chosen profile; the graphics settings are read from the settings folder. */
	public Settings loadSettings(Map<String, String> parameters, AppContext2 context, ProfileStore store) {
		GraphicsSettings.loadSettings(context.getSettingsDir());
		Settings s = new Settings("", null, false);
		if (parameters != null)
			for (Map.Entry<String, String> e : parameters.entrySet())
				s.setProperty(e.getKey(), e.getValue());
		return s;
	}

	/**
	 * Runs the application on the settings: the project's task (loading the project) runs with this
	 * user interface's handler as its listener, and the user interface follows it from
	 * {@link #onStart} to {@link #onStop}.
	 */
	public Operation run(AppContext2 context, Settings settings, Map<String, String> parameters) {
		// The task runs on the calling thread, so run returns only after the project is loaded.
		// hasPending() is true only between onStart and onStop.
		Settings project = context.getProjectInfo();
		ProgressListener3 handler = createHandler(context, context.getDisplayName(), project instanceof InstallRecord ? (InstallRecord) project : null);
		BackgroundTask task = new BackgroundTask() {
			@Override
			public Integer doInBackground() {
				super.doInBackground();
				try {
					project.ensureLoaded(false, false, false, this, 0);
					handler.onComplete();
				} catch (RuntimeException e) {
					// A runtime failure of the load goes to the handler as text and is not
					// rethrown. run still returns SUCCESS and marks the context ready.
					handler.onError(Log.describe(e));
				}
				return null;
			}

			@Override
			public boolean setProgress(Float value) {
				// Progress arrives in percent and the handler takes a fraction: 50 becomes 0.5. A
				// null value is passed on to super without a report.
				if (value != null)
					handler.onProgress(value / 100);
				return super.setProgress(value);
			}
		};
		onStart(task);
		task.run();
		onStop();
		setReady(true);
		return Operation.SUCCESS;
	}

	/**
	 * The installation a start works on: the one given, else the profile of the newest instance in
	 * the store (a console asks the user instead).
	 */
	protected InstallRecord resolveSource(AppContext2 context, ProfileStore store, InstallRecord record) {
		// A given record wins. Without a store there is nothing to search, so the result is the
		// record itself, possibly null.
		if (record != null || store == null)
			return record;
		// The first entry in the store's sorted order that has a profile is taken. Entries without
		// one are skipped.
		for (Instance i : store.sortedEntries())
			if (i.getProfile() != null)
				return i.getProfile();
		return null;
	}

	/** The listener that follows a start of the installation; this one writes it to the log. */
	protected ProgressListener3 createHandler(AppContext2 context, String title, InstallRecord record) {
		return new ProgressListener3() {
			public void onError(String error) { Log.LOGGER.error(error); }
			// The fraction is shown as a rounded percentage: 0.425 gives Math.round(42.5) = 43, so
			// "43%".
			public void onProgress(double percent) { Log.LOGGER.debug(title + " " + Math.round(percent * 100) + "%"); }
			public void onComplete() { Log.LOGGER.info(title); }
		};
	}

	private volatile BackgroundTask runningTask;

	/** Whether the task the user interface follows (see {@link #onStart}) is still running. */
	public boolean hasPending() {
		// The volatile field is read once, so the null check and isDone() refer to the same task.
		BackgroundTask task = runningTask;
		return task != null && !task.isDone();
	}

	public void onStart(BackgroundTask task) {
		Log.LOGGER.debug("task started: " + task);
		runningTask = task;
	}

	public void onStop() {
		Log.LOGGER.debug("task stopped");
		runningTask = null;
	}

	// ---- parts of the user interface registered with the context ----

	/** A list of registered objects, e.g. the open windows or the key handlers of the dialogs. */
	public static final class Registry<T> {
		private final List<T> entries = new CopyOnWriteArrayList<>();

		public void register(T entry) {
			// Null and duplicate entries are ignored.
			if (entry != null && !entries.contains(entry))
				entries.add(entry);
		}

		public void unregister(T entry) {
			entries.remove(entry);
		}

		public List<T> getEntries() {
			return entries;
		}

		public boolean isEmpty() {
			return entries.isEmpty();
		}
	}

	private static final Registry<java.awt.Window> windowTracker = new Registry<>();
	private static final Registry<KeyHandler> keyRegistry = new Registry<>();
	/**
	 * The names are static, so they are shared by every context; reset() on any context clears
	 * them for all.
	 */
	private static volatile String[] selectedNames = new String[0];
	private MenuFactory menuFactory;
	private HandleBase activeHandle;
	private SceneNode2 node;
	private CursorRegistry cursors;
	private ProgressPanel progressPanel;
	private DrawingPanel drawingPanel;
	private AudioDevice editor;
	private javax.swing.JDialog dialog;
	private FileItem callback;
	private DirectoryWatcher store;

	/** The files this context follows. */
	public List<FileItem> getEntries() {
		return subscriptions;
	}

	public MenuFactory getMenuFactory() {
		return menuFactory;
	}

	public void setMenuFactory(MenuFactory factory) {
		this.menuFactory = factory;
	}

	/** The action a view runs when nothing else is asked for: its context menu. */
	public MenuFactory getDefaultAction() {
		return menuFactory;
	}

	/** Runs the action on every scene view, and on the editors too when asked. */
	public void forEachView(Consumer<? super SceneView> action, boolean withEditors) {
		for (SceneView v : sceneViews)
			action.accept(v);
		if (withEditors)
			for (SceneView v : editors)
				action.accept(v);
	}

	/** The filter specifications the views are built with: those of the "filters" setting, none when unset. */
	public String[] getModel() {
		String specs = SettingsHolder.getSeparator();
		// The string is trimmed first, and the separators absorb spaces: "a ; b;c" gives [a, b,
		// c]. A trailing ";" gives no empty entry, because split drops trailing empty strings. A
		// leading one, as in "; a", leaves "" as the first entry.
		return specs == null || specs.isBlank() ? new String[0] : specs.trim().split("\\s*;\\s*");
	}

	/** The names of the items selected last (empty when none). */
	public static String[] getNames() {
		return selectedNames;
	}

	public static void setNames(String... names) {
		// The array is kept as given, not copied. Calling setNames() with no arguments passes an
		// empty array, which clears the names.
		selectedNames = names == null ? new String[0] : names;
	}

	/** The open windows and dialogs, so that they can be closed or brought up together. */
	public static Registry<java.awt.Window> getWindowTracker() {
		return windowTracker;
	}

	/** The key handlers of the open dialogs. */
	public static Registry<KeyHandler> getKeyRegistry() {
		return keyRegistry;
	}

	/** The handle being dragged in a 3D view, or null. */
	public HandleBase getActiveHandle() {
		return activeHandle;
	}

	public void setActiveHandle(HandleBase handle) {
		this.activeHandle = handle;
	}

	/** The scene node the context works on. */
	public SceneNode2 getNode() {
		return node;
	}

	public void setNode(SceneNode2 node) {
		this.node = node;
		notifyChanged(node);
	}

	/** Hands out the reports of long tasks. */
	public ReporterFactory getController() {
		return reporterFactory;
	}

	public CursorRegistry getCursors() {
		if (cursors == null)
			cursors = new CursorRegistry(this);
		return cursors;
	}

	/** Shows a (progress) dialog of a background job and counts it as open. */
	public void showDialog(Helpers dialog) {
		// The dialog is counted and tracked on the caller's thread. It is made visible later on
		// the event dispatch thread.
		onDialogShown();
		windowTracker.register(dialog);
		SwingUtilities.invokeLater(() -> dialog.setVisible(true));
	}

	public void closeDialog(Helpers dialog) {
		windowTracker.unregister(dialog);
		// The dialog is disposed on the event dispatch thread, while the count drops at once.
		SwingUtilities.invokeLater(dialog::dispose);
		onDialogHidden();
	}

	public ProgressPanel getProgressPanel() {
		return progressPanel;
	}

	public void setProgressPanel(ProgressPanel panel) {
		this.progressPanel = panel;
	}

	/** The panel showing the progress of the running job. */
	public ProgressPanel getProgress() {
		return progressPanel;
	}

	/** Where a render reports how far it got. */
	public ProgressPanel getHitOutput() {
		return progressPanel;
	}

	/** The user owning what this context creates. */
	public String getOwner() {
		return currentUser();
	}

	public DrawingPanel getDrawingPanel() {
		return drawingPanel;
	}

	public void setDrawingPanel(DrawingPanel panel) {
		this.drawingPanel = panel;
	}

	// ---- the host of the context: a Swing window, a console or a JavaFX host ----

	public Object handleEvent(ActionType type, Object data) {
		return dispatch(type, data);
	}

	public void notifyEvent(ActionType type, Object parameters) {
		fire(type, parameters);
	}

	public void onRefresh() {
		refresh();
	}

	/** Whether this context takes requests from the given project file now. */
	public boolean acceptsRequest(ProjectFile source) {
		return isActive() && isWritable();
	}

	/** Whether a file can be opened here. */
	public boolean canOpen(java.nio.file.Path path) {
		return path != null && java.nio.file.Files.isReadable(path);
	}

	/** Opens an editing session on the archive and announces it; no session button of its own by default. */
	public ButtonFactory openSession(Archive key, ChangeSource session) {
		Log.LOGGER.debug("session opened: " + key + " " + session);
		notifyChanged(key);
		return null;
	}

	public void closeSession(Archive key, ChangeSource session) {
		Log.LOGGER.debug("session closed: " + key + " " + session);
		notifyChanged(key);
	}

	private ActionDialog actionDialog;

	/** Sets the dialog told of this context's actions; null for none. */
	public void setListener(ActionDialog dialog) {
		this.actionDialog = dialog;
	}

	public ActionDialog getListener() {
		return actionDialog;
	}

	/** The settings a request with these parameters runs under: by default those of the current workspace. */
	public Settings buildRequest(Map<String, String> params, AppContext source, Marker6 context) {
		return AppContext4.getSettings();
	}

	public javax.swing.JDialog getDialog() {
		return dialog;
	}

	public void setDialog(javax.swing.JDialog dialog) {
		this.dialog = dialog;
	}

	/** How much of the machine background work may take. */
	public ShadowQuality getThreadPriority() {
		// Without a display, the last constant of ShadowQuality is used.
		return isGraphical() ? ShadowQuality.MEDIUM : ShadowQuality.values()[ShadowQuality.values().length - 1];
	}

	public void onAttach(Object data) {
		register(data);
	}

	public void onDetach(Object data) {
		unregister(data);
	}

	public boolean isBusy() {
		return hasPending() || isDialogShown();
	}

	public void onStart() {
		setReady(true);
	}

	public void onClose() {
		dispose();
	}

	/** Whether the action may run: not on a read-only context. */
	public boolean isAllowed(EntryOwner action, Settings parameters) {
		return action != null && isWritable();
	}

	/** The 3D view that is being edited. */
	public AudioDevice getEditor() {
		return editor;
	}

	public void applyEditor(AudioDevice component) {
		this.editor = component;
		notifyChanged(component);
	}

	/** Brings the view to the front: it becomes the view being edited. */
	public void openView(AudioDevice view) {
		if (view != null)
			applyEditor(view);
	}

	/** Switches the views of the kind on or off (for {@link Filter5#VIEW3D}, the 3D view) and has them updated. */
	public void setViewType(boolean on, Filter5 kind) {
		if (kind == Filter5.VIEW3D)
			set3DViewActive(on);
		dispatch(ActionType.UPDATE_3DVIEW, kind);
	}

	// ---- the viewers of the panels ----

	private final Registry<AudioDevice> viewers = new Registry<>();
	/**
	 * These views are refreshed on every refresh(), which is separate from the viewers that panels
	 * show.
	 */
	private final Registry<AudioDevice> viewListeners = new Registry<>();
	private volatile ShadowQuality shadowQuality = ShadowQuality.MEDIUM;

	/** Whether views can be shown: the context is active and has a display. */
	public boolean isEnabled() {
		return active && isGraphical();
	}

	/** The quality the viewers draw shadows (and detail) in. */
	public ShadowQuality getShadowQuality() {
		return shadowQuality;
	}

	public void setShadowQuality(ShadowQuality quality) {
		// A null quality is ignored and the previous quality stays.
		if (quality != null)
			this.shadowQuality = quality;
	}

	/** Registers a viewer that a panel shows. */
	public void addViewer(AudioDevice viewer) {
		viewers.register(viewer);
	}

	public void removeViewer(AudioDevice viewer) {
		viewers.unregister(viewer);
		// Clearing the editor keeps getView() from returning a viewer that was removed.
		if (editor == viewer)
			editor = null;
	}

	public List<AudioDevice> getViewers() {
		return viewers.getEntries();
	}

	/** Has the view refreshed whenever the context refreshes. */
	public void addListener(AudioDevice view) {
		viewListeners.register(view);
	}

	public void removeListener(AudioDevice view) {
		viewListeners.unregister(view);
	}

	/** Hears the model's changes, as {@link #addModelListener}. */
	public void addListener(ModelListener3 listener) {
		addModelListener(listener);
	}

	public void removeListener(ModelListener3 listener) {
		modelListeners.remove(listener);
	}

	/** Opens the preferences of the workspace's docking window over the window; nothing without them. */
	public void openSettings() {
		AppContext4 workspace = AppContext4.getContext();
		// instanceof is false for null, so a missing workspace also returns without a dialog.
		if (!(workspace instanceof DockView) || getFrame() == null)
			return;
		PreferencesDialog dialog = new PreferencesDialog(getFrame(), (DockView) workspace);
		workspace.setPreferences(dialog);
		dialog.setVisible(true);
	}

	/**
	 * Gives the station the attribute: a copy of it joins the station's attributes (unless one of
	 * that name is there) and becomes the selected one; the source (or the station) is reported changed.
	 */
	public void applyAttribute(Station station, Item2 attribute, Object source) {
		if (station == null || attribute == null)
			return;
		List<Item2> attributes = station.getAttributes();
		// Names are compared with Objects.equals, so two null names count as equal. The given
		// object itself is added. When an attribute of that name already exists, nothing is added,
		// and the existing one is selected by name.
		if (attributes.stream().noneMatch(a -> Objects.equals(a.getName(), attribute.getName())))
			attributes.add(attribute);
		station.selectItem(attribute.getName());
		notifyChanged(source != null ? source : station);
	}

	public boolean initialize() {
		prepare();
		return prepareDisplay();
	}

	public void showNotice(LocalizedText title, LocalizedText message, MessageLevel type, Icon icon) {
		showMessage(message, title, type, icon);
	}

	public Operation runTask(AppContext inputs, Settings parameters, Map<String, String> swapNames) {
		// Inputs that are not an AppContext2 fall back to the shared AppContext2 instance.
		return run(inputs instanceof AppContext2 ? (AppContext2) inputs : AppContext2.getInstance(), parameters, swapNames);
	}

	public boolean isFxInitialized() {
		return false;
	}

	public String getDisplayName() {
		return getTitle();
	}

	public String getId() {
		return getClass().getSimpleName();
	}

	public boolean isResizable() {
		return isGraphical();
	}

	public boolean isModal() {
		return false;
	}

	/** Shows a window of the application, titled with the caption. */
	public void showWindow(java.awt.Window pane, LocalizedText text, LocalizedText caption, String code) {
		if (pane == null)
			return;
		// Only Dialog and Frame have a title to set. Other windows, or a null caption, keep the
		// title they have.
		if (pane instanceof java.awt.Dialog && caption != null)
			((java.awt.Dialog) pane).setTitle(caption.toString());
		else if (pane instanceof java.awt.Frame && caption != null)
			((java.awt.Frame) pane).setTitle(caption.toString());
		windowTracker.register(pane);
		pane.setVisible(true);
	}

	/** The watcher of the project's files, made when first asked for (its thread would keep a failed start's process alive). */
	public DirectoryWatcher getStore() {
		// The watcher is made on first use. When that fails, the error is logged, null is
		// returned, and the next call tries again.
		if (store == null)
			try {
				store = new DirectoryWatcher(this);
			} catch (java.io.IOException e) {
				Log.LOGGER.error(Log.stackTrace(e));
			}
		return store;
	}

	public void setStore(DirectoryWatcher store) {
		this.store = store;
	}

	public FileItem getCallback() {
		return callback;
	}

	public void setCallback(FileItem t) {
		this.callback = t;
	}

	/** Drops the parts registered with the context. */
	public void reset() {
		registered.clear();
		items.clear();
		// This clears the selected names of every context, since they are static.
		setNames();
		activeHandle = null;
		node = null;
	}

	public String getTooltip() {
		return getTitle() + (getVersion().isEmpty() ? "" : " " + getVersion());
	}

	public String getHint() {
		return getOutputPrefix();
	}

	// ---- icons, camera and filters ----

	/** Loads the icons of the user interface, at the application's icon size. */
	public static final class Icons {
		/** The icon of the name in the folder (the folder may be given with the name). */
		public Icon load(Object folder, String name) {
			return IconLoader.loadIconFromDir(folder == null ? "" : folder.toString(), name, AppContext.getIconSize());
		}
	}

	private final Icons icons = new Icons();

	public Icons getIconLoader() {
		return icons;
	}

	/** The document tree of the project worked on, or null without one. */
	public Camera getCamera() {
		// Without a session of its own, the context uses the shared session.
		Session2 s = session != null ? session : Session2.getInstance();
		Project2 p = s != null ? s.getActiveProject() : null;
		return p != null ? p.getCamera() : null;
	}

	/** Shows the nodes of the group in the filter view. */
	public void applyFilter(Archive archive, FilterView view) {
		if (archive == null || view == null)
			return;
		// The LinkedHashSet drops duplicate nodes and keeps the archive's order.
		view.updateNodes(new java.util.LinkedHashSet<>(archive.getNodes()), archive.getContext(), true);
	}

	// ---- sprites drawn over the views ----

	/** The sprite shown over the views (the label of the highlighted constraint), if any. */
	public static final class Overlay {
		private volatile ComponentSprite sprite;

		public ComponentSprite getSprite() {
			return sprite;
		}

		public void setSprite(ComponentSprite sprite) {
			this.sprite = sprite;
		}

		/** Takes the sprite away when it is the one shown. */
		public void removeSprite(ComponentSprite sprite) {
			// The sprite is compared by identity, so removing a sprite that is not the one shown
			// leaves the shown one in place.
			if (this.sprite == sprite)
				this.sprite = null;
		}
	}

	/**
	 * One overlay is shared by all contexts. addOverlay on any context replaces the sprite it
	 * shows.
	 */
	private static final Overlay overlay = new Overlay();
	private final List<ComponentSprite> overlays = new CopyOnWriteArrayList<>();

	public static Overlay getOverlay() {
		return overlay;
	}

	/** Shows the sprite over the views of this context. */
	public void addOverlay(ComponentSprite sprite) {
		if (sprite != null && !overlays.contains(sprite)) {
			overlays.add(sprite);
			// A sprite already in this context's list is not shown again, so adding it a second
			// time does not bring it back to the front.
			overlay.setSprite(sprite);
		}
	}

	public void removeOverlay(ComponentSprite sprite) {
		overlays.remove(sprite);
		overlay.removeSprite(sprite);
	}

	private final Registry<Paintable> paintables = new Registry<>();

	/** Has the drawing painted over the canvases of the views it is visible in, after each frame. */
	public void addListener(Paintable paintable) {
		paintables.register(paintable);
	}

	public void removeListener(Paintable paintable) {
		paintables.unregister(paintable);
	}

	public List<Paintable> getPaintables() {
		return paintables.getEntries();
	}

	public List<ComponentSprite> getOverlays() {
		return overlays;
	}

	/** The views of the given kind. */
	public List<AudioDevice> getViews(Filter5 kind) {
		List<AudioDevice> r = new ArrayList<>();
		// A null kind keeps every view.
		for (AudioDevice d : AudioDevice.getViews())
			if (kind == null || d.getViewType() == kind)
				r.add(d);
		return r;
	}

	// ---- parts a host hands to the context ----

	private FileShareHandler shareHandler;

	/** The handler of shared files of the host, or null. */
	public FileShareHandler getProvider() {
		return shareHandler;
	}

	public void setProvider(FileShareHandler handler) {
		this.shareHandler = handler;
	}


	/** The view in front: the one being edited, else the first 3D view. */
	public AudioDevice getView() {
		if (editor != null)
			return editor;
		List<AudioDevice> views = getViews(Filter5.VIEW3D);
		return views.isEmpty() ? null : views.get(0);
	}

	// ---- what the views ask of the context ----

	private volatile boolean pickingEnabled = true, measuring, projectSync;
	private volatile Object selected;

	/** The scene view registered first, or null. */
	public SceneView getSceneView() {
		return sceneViews.isEmpty() ? null : sceneViews.get(0);
	}

	/** Selects the page's geometry (adding it to the selection when asked); tells whether it was taken. */
	public boolean select(Page page, boolean add, boolean zoom) {
		if (page == null)
			return false;
		// The page becomes the selected object but is not added to the items. Without add, the
		// earlier items are dropped.
		selected = page;
		if (!add)
			items.clear();
		notifyChanged(page);
		return true;
	}

	/**
	 * Selects the node: under an automatic filter it becomes the whole selection, under a manual one
	 * it joins the nodes picked by hand; tells whether it was taken.
	 */
	public boolean select(Node4 node, FilterType filter) {
		if (node == null)
			return false;
		selected = node;
		// Only FilterType.MANUAL keeps the earlier items; a null filter clears them like an
		// automatic one.
		if (filter != FilterType.MANUAL)
			items.clear();
		addItem(node);
		notifyChanged(node);
		return true;
	}

	public Object getSelected() {
		return selected;
	}

	/** The node selected last (the last of the context's items), or null. */
	public Node4 getSelectedNode() {
		int n = items.size();
		// The items keep the order they were added in, so the last one is the newest selection.
		return n == 0 ? null : items.get(n - 1);
	}

	/** Whether the user may only look at the content: the context is inactive or read only. */
	public boolean isRestrictedMode() {
		return !isWritable();
	}

	/**
	 * The value -1 is the start value, before any code has been set.
	 */
	private volatile int createMode = -1;

	/**
	 * Sets the kind of item that the tools create (its code; the extra data of the choice is not
	 * kept), on the selected node too when there is one; false when that was the kind already.
	 */
	public boolean setCreateMode(int code, String extra) {
		// Repeating the current code changes nothing and sends no notification. Because the field
		// starts at -1, the first call with any other code is taken.
		if (code == createMode)
			return false;
		createMode = code;
		Node4 node = getSelectedNode();
		if (node != null)
			node.setCreateMode(code);
		notifyChanged(this);
		return true;
	}

	public boolean isPickingEnabled() {
		return pickingEnabled;
	}

	public void setPickingEnabled(boolean enabled) {
		this.pickingEnabled = enabled;
	}

	public boolean isMeasuring() {
		return measuring;
	}

	public void setMeasuring(boolean measuring) {
		this.measuring = measuring;
	}

	/** Whether the panorama windows follow the project's position. */
	public boolean isProjectSyncEnabled() {
		return projectSync;
	}

	public void setProjectSyncEnabled(boolean enabled) {
		this.projectSync = enabled;
	}

	/** The view content is placed in: the view in front. */
	public AudioDevice getActiveView() {
		return getView();
	}

	/** Places the node in the context's items, shown in the view. */
	public void place(Node4 node, AudioDevice view, Object options) {
		if (node == null)
			return;
		addItem(node);
		if (view != null)
			view.scheduleRepaint();
	}

	private NodeFactory<?> nodeFactory;

	/** The factory of the scene nodes of the views, or null. */
	public NodeFactory<?> getNodeFactory() {
		return nodeFactory;
	}

	public void setNodeFactory(NodeFactory<?> factory) {
		this.nodeFactory = factory;
	}

	/**
	 * Hands a key press (of a view of the given kind) to the key handlers of the context and of
	 * the open dialogs; tells whether one of them took it.
	 */
	public boolean handleKey(int keyCode, Filter5 view) {
		// A KeyEvent needs a non-null source, so a bare panel stands in when there is no window.
		Component source = getMainComponent() != null ? getMainComponent() : new javax.swing.JPanel();
		java.awt.event.KeyEvent e = new java.awt.event.KeyEvent(source, java.awt.event.KeyEvent.KEY_PRESSED,
				System.currentTimeMillis(), 0, keyCode, java.awt.event.KeyEvent.CHAR_UNDEFINED);
		// The context's handlers are asked before those of the open dialogs. The first handler
		// that takes the key stops the search.
		List<KeyHandler> all = new ArrayList<>(keyHandlers);
		all.addAll(keyRegistry.getEntries());
		for (KeyHandler h : all)
			if (h.handleKey(e))
				return true;
		return false;
	}
}
