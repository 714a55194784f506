package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JFrame;

import app.math.Matrix4Store;

/**
 * The workspace of the main window: the user interface it belongs to, the project and group the
 * user works in, the objects selected in the scene, the tool in use, and the views and windows
 * registered with it. One workspace is current; the static methods answer for it.
 * {@link DockView} is the workspace of the docking window.
 */
public class AppContext4 {

	private static volatile AppContext4 current;

	private final List<Object> registered = new CopyOnWriteArrayList<>();
	private final List<Node4> selection = new CopyOnWriteArrayList<>();
	private final List<BaseCalibration> calibrations = new CopyOnWriteArrayList<>();
	private final List<ViewerPanel> activeViewers = new CopyOnWriteArrayList<>();
	private AbstractUi ui;
	private Settings project;
	private Archive archive;
	private SceneObject selectedObject;
	private Station station;
	private Tool currentTool;
	private PreferencesDialog preferences;
	/** The window of the workspace while it is open. */
	public JFrame window;

	public AppContext4() {
		if (current == null)
			current = this;
	}

	/** Makes this the current workspace. */
	public void activate() {
		current = this;
	}

	public static AppContext4 getInstance() {
		return current;
	}

	public static AppContext4 current() {
		return current;
	}

	public static AppContext4 instance() {
		return current;
	}

	public static AppContext4 get() {
		return current;
	}

	public static AppContext4 getContext() {
		return current;
	}

	/** Waits for nothing: the workspace is usable once it exists; false when there is none. */
	public static boolean ensureReady() {
		return current != null;
	}

	// ---- user interface ----

	public AbstractUi getUi() {
		return ui != null ? ui : AbstractUi.getInstance();
	}

	public AbstractUi getAbstractUi() {
		return getUi();
	}

	public void setUi(AbstractUi ui) {
		this.ui = ui;
	}

	public JFrame getFrame() {
		return window != null ? window : getUi() != null ? getUi().getFrame() : null;
	}

	public PreferencesDialog getPreferences() {
		return preferences;
	}

	public void setPreferences(PreferencesDialog dialog) {
		this.preferences = dialog;
	}

	public void onWindowClosed() {
		window = null;
	}

	public void register(Object o) {
		if (o != null && !registered.contains(o))
			registered.add(o);
	}

	public void remove(Object o) {
		registered.remove(o);
		selection.remove(o);
	}

	public List<Object> getRegistered() {
		return Collections.unmodifiableList(registered);
	}

	/** Notes that a viewer became active or inactive. */
	public void setViewerActive(ViewerPanel viewer, boolean active) {
		activeViewers.remove(viewer);
		if (active)
			activeViewers.add(0, viewer);
	}

	public ViewerPanel getActiveViewer() {
		return activeViewers.isEmpty() ? null : activeViewers.get(0);
	}

	/** Marks the workspace as used now: the session counts a change. */
	public void touch() {
		Session2.getInstance().refresh();
	}

	// ---- project and content ----

	public static Session2 getSession() {
		return Session2.getInstance();
	}

	/** The settings of the project the current workspace works in (the session's when it has none). */
	public static Settings getProject() {
		AppContext4 c = current;
		if (c != null && c.project != null)
			return c.project;
		return Session2.getInstance().getSettings();
	}

	public static Settings getSettings() {
		return getProject();
	}

	public static Settings getActiveSettings() {
		return getProject();
	}

	public void setProject(Settings project) {
		this.project = project;
		if (project != null)
			Session2.getInstance().setActiveProject(project);
	}

	/** A new, empty project; it becomes the current workspace's project. */
	public static Project2 createProject() {
		Settings s = new Settings();
		if (current != null)
			current.setProject(s);
		return s;
	}

	/** The transform of the project into the world (identity without one). */
	public static Matrix4Store transformOf(Project2 project) {
		return Project2.createMatrix(project, true);
	}

	/** The group the user works in; made for the project when asked and there is none. */
	public static Archive getArchive(boolean create) {
		AppContext4 c = current;
		if (c == null)
			return null;
		if (c.archive == null && create)
			c.archive = new Archive(getProject());
		return c.archive;
	}

	public static Archive getArchive() {
		return getArchive(false);
	}

	public void setArchive(Archive archive) {
		this.archive = archive;
	}

	// ---- selection and tools ----

	public static SceneObject getSelection() {
		return current == null ? null : current.selectedObject;
	}

	public static SceneObject getSelectedObject() {
		return getSelection();
	}

	public static SceneObject getScene() {
		return getSelection();
	}

	public void select(SceneObject object) {
		selectedObject = object;
	}

	public void select(Station station) {
		this.station = station;
	}

	public Station getStation() {
		return station;
	}

	/** Selects the node for the tool, which becomes the tool in use. */
	public void select(Tool tool, Node4 node) {
		currentTool = tool;
		clearSelection();
		addNode(node);
	}

	public void addNode(Node4 node) {
		if (node != null && !selection.contains(node)) {
			selection.add(node);
			node.setSelected(true);
		}
	}

	public List<Node4> getSelectedNodes() {
		return Collections.unmodifiableList(selection);
	}

	public void addCalibration(BaseCalibration calibration) {
		if (calibration != null && !calibrations.contains(calibration))
			calibrations.add(calibration);
	}

	public List<BaseCalibration> getCalibrations() {
		return new ArrayList<>(calibrations);
	}

	public void clearSelection() {
		for (Node4 n : selection)
			n.setSelected(false);
		selection.clear();
		calibrations.clear();
		selectedObject = null;
	}

	/** Forgets the selection and the tool. */
	public void reset() {
		clearSelection();
		currentTool = null;
	}

	public Tool getCurrentTool() {
		return currentTool;
	}

	public void setCurrentTool(Tool tool) {
		this.currentTool = tool;
	}

	/** Ends the tool in use; keeps its selection when asked. */
	public void finishTool(boolean keepSelection) {
		currentTool = null;
		if (!keepSelection)
			clearSelection();
	}
}
