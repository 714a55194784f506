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

	private static final List<AppContext3> contexts = new CopyOnWriteArrayList<>();
	private static final Map<ContextKey, Consumer<AppContext3>> listeners = new LinkedHashMap<>();
	private static volatile AppContext3 current;

	private final List<Object> registered = new CopyOnWriteArrayList<>();
	private final List<ModelListener3> modelListeners = new CopyOnWriteArrayList<>();
	private final List<SceneView> sceneViews = new CopyOnWriteArrayList<>();
	private final List<SceneView> editors = new CopyOnWriteArrayList<>();
	private final List<Item4> records = new ArrayList<>();
	private final List<FileItem> subscriptions = new CopyOnWriteArrayList<>();
	private final ConfigStore settings = new ConfigStore();
	private final ConfigStore config = new ConfigStore();
	private final ReporterFactory reporterFactory = new ReporterFactory();
	private final SubscriptionTable table = new SubscriptionTable();
	private final FilterView filterView = new FilterView();
	private DocumentView documentView;
	private Session2 session;
	private String selectedTabId;
	private String title = "";
	private String version = "";
	private String outputPrefix = "";
	private boolean active = true, readOnly, ready, alternateMode, advanced, creatorMode, darkTheme, view3DActive;
	private boolean exportEnabled = true, importEnabled = true;
	private float pointSize = 1F;
	private int focusedFields;

	// ---- the current context ----

	/** Makes this the current context and tells the listeners. */
	public void activate() {
		if (!contexts.contains(this))
			contexts.add(this);
		current = this;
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

	/** Runs the action on every context there is. */
	public static void forEach(Consumer<AppContext3> action) {
		for (AppContext3 c : contexts)
			action.accept(c);
	}

	/** Runs the action on the current context, if there is one. */
	public static void runWithContext(Consumer<AppContext3> action) {
		AppContext3 c = current;
		if (c != null)
			action.accept(c);
	}

	/** What the function gives for the current context, or the default without one. */
	public static <T> T query(Function<AppContext3, T> function, T defaultValue) {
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
			listeners.put(Objects.requireNonNull(key), listener);
		}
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
		info.put("maxMemory", (rt.maxMemory() >> 20) + " MB");
		info.put("headless", String.valueOf(java.awt.GraphicsEnvironment.isHeadless()));
		return info;
	}

	/** Gives back a connection taken from a pool this context does not keep: it is closed. */
	public static void release(Connection connection) {
		if (connection == null)
			return;
		try {
			connection.close();
		} catch (SQLException e) {
			Log.LOGGER.warn(e.toString());
		}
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
		if (SwingUtilities.isEventDispatchThread())
			show.run();
		else
			try {
				SwingUtilities.invokeAndWait(show);
			} catch (InterruptedException e) {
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
		URL url = AppContext3.class.getResource(name.startsWith("/") ? name : "/" + name);
		return url == null ? null : Toolkit.getDefaultToolkit().getImage(url);
	}

	// ---- registered windows, panels and listeners ----

	public void register(Object component) {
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
		focusedFields = Math.max(0, focusedFields - 1);
	}

	/** Whether a text field has the focus (key shortcuts then stay with the field). */
	public boolean isEditingField() {
		return focusedFields > 0;
	}

	// ---- state ----

	public ConfigStore getSettings() {
		return settings;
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

	public FilterView getFilterView() {
		return filterView;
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

	public float getPointSize() {
		return pointSize;
	}

	public void setPointSize(float size) {
		this.pointSize = size;
	}

	public boolean isActive() {
		return active;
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
		activate();
	}

	/** The settings of a start, from the launch parameters and the chosen profile. */
	public Settings loadSettings(Map<String, String> parameters, AppContext2 context, ProfileStore store) {
		Settings s = new Settings("", null, false);
		if (parameters != null)
			for (Map.Entry<String, String> e : parameters.entrySet())
				s.setProperty(e.getKey(), e.getValue());
		return s;
	}

	/** Runs the application on the settings; this bare context has nothing to show, so it is ready at once. */
	public Operation run(AppContext2 context, Settings settings, Map<String, String> parameters) {
		setReady(true);
		return Operation.SUCCESS;
	}

	public boolean hasPending() {
		return false;
	}

	public void onStart(BackgroundTask task) {
		Log.LOGGER.debug("task started: " + task);
	}

	public void onStop() {
		Log.LOGGER.debug("task stopped");
	}
}
