/*
 * Provides a 3D editor view that shows one selected item in an orthographic scene and keeps the
 * camera, scene layers and a contour renderer in step with it. The constructor turns off the
 * generic view features and reads the saved position and size from the config store. initScene
 * then hangs a transform group, a pickable branch and a ContourGroup under the panel's root. On a
 * selection event the item is stored, refreshScene rebuilds layers and renderer,
 * fitCameraToSelection places the camera, and the toolbar and info listener are updated. The tool,
 * view and select mode fields choose the mode key that drives layering, rendering and camera
 * alignment.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.PointF3;
import app.math.PointD2;
import app.math.Vec3d;
import app.math.Vec3f;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.TransformGroup;

public class ModelEditorPanel extends AudioDevice implements ActionListener, RowListener, ValueListener2 {

	public static final String titleKey;
	public static final int DEFAULT_PANEL_GAP = 5;
	public static final int MODE_SELECT = 1;
	public static final int MODE_MOVE = 2;
	public static final int TOOL_PRIMARY = 1;
	public static final int TOOL_SECONDARY = 2;
	public static final String defaultTitle;
	public static final double DEFAULT_SCREEN_SCALE = 0.25;
	private static final double DEFAULT_SCALE_FACTOR = 10.0;
	/**
	 * Window origin as x then y; the constructor replaces it with the value saved in the config
	 * store and passes it to setBounds.
	 */
	private int[] position;
	private int width;
	private int height;
	private TransformGroup sceneTransform;
	private BranchGroup pickBranch;
	private ContourGroup renderer;
	ObjectInfoPanel listener;
	private ModeToolBar toolBar;
	private MainFrame4 editorCallback;
	private OverlayRenderer eventListener;
	private Item selected;
	/**
	 * Together with toolMode and selectMode this decides getModeKey's result; viewMode matters
	 * only while toolMode is TOOL_PRIMARY, and selectMode only otherwise.
	 */
	private int viewMode;
	private int toolMode;
	private int selectMode;
	private boolean showGrid;
	private boolean showLabels;
	private boolean useShadows;
	private boolean lockSelection;
	/**
	 * Passed to camera alignment and to every renderer update and rebuild, so changing it alters
	 * both what is drawn and where the camera goes.
	 */
	private boolean pickingActive;
	private static final String[] strings;

	static {
		// Two encoded blobs of length-prefixed chunks, each blob with its own key.
		int[] mask = { 20, 108, 79, 53, 31, 76, 7 };
		// Prefilled so slots that are never decoded hold a blank string rather than null.
		String[] decoded = new String[21];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 25;
		// Starts at -1 because the loop increments before cutting each chunk, and that same
		// increment later steps over the length character in front of each following chunk.
		int offset = -1;
		int key = 110;
		boolean lastBlob = false;
		java.util.Arrays.fill(decoded, "");
		if (blob.length() > 0)
		while (true) {
			offset++;
			char[] chars = blob.substring(offset, offset + chunkLength).toCharArray();
			int index = 0;
			do {
				chars[index] ^= key ^ mask[index % 7];
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			offset += chunkLength;
			if (offset < blobLength) {
				// The character right after a chunk gives the length of the next chunk.
				chunkLength = blob.charAt(offset);
				continue;
			}
			if (lastBlob)
				break;
			// When the first blob runs out, the loop switches to the second blob with its own
			// first length and key; running out a second time ends decoding.
			lastBlob = true;
			blob = "";
			blobLength = "".length();
			chunkLength = 16;
			offset = -1;
			key = 19;
		}
		strings = decoded;
		defaultTitle = strings[19];
		titleKey = strings[2];
	}

	public boolean isPickingActive() {
		return pickingActive;
	}

	public void setPickingActive(boolean enabled) {
		// Returning early on no change keeps repeated calls from redrawing the scene and moving
		// the camera.
		if (pickingActive == enabled)
			return;
		pickingActive = enabled;
		refreshScene();
		fitCameraToSelection();
	}

	public Item getSelected() {
		return selected;
	}

	public boolean isContoursEnabled() {
		// This is a static flag, so the setting is shared by every instance rather than held per
		// panel.
		return Settings3.contoursEnabled;
	}

	public boolean isShowGrid() {
		return showGrid;
	}

	public boolean isShowLabels() {
		return showLabels;
	}

	public boolean isUseShadows() {
		return useShadows;
	}

	public boolean isLockSelection() {
		return lockSelection;
	}

	public int getViewMode() {
		return viewMode;
	}

	public int getToolMode() {
		return toolMode;
	}

	public int getSelectMode() {
		return selectMode;
	}

	public void setShowGrid(boolean val) {
		showGrid = val;
	}

	public void setShowLabels(boolean val) {
		showLabels = val;
	}

	public void setUseShadows(boolean val) {
		useShadows = val;
	}

	public void setLockSelection(boolean val) {
		lockSelection = val;
	}

	public void setViewMode(int val) {
		viewMode = val;
	}

	public void setToolMode(int val) {
		toolMode = val;
	}

	public void setSelectMode(int val) {
		selectMode = val;
	}

	public void setListener(ObjectInfoPanel stats) {
		listener = stats;
	}

	/**
	 * Invalidates the selected item so its contours are recomputed under the new flag, then
	 * reports the item to the editor callback.
	 */
	public void setContoursEnabled(boolean enabled) {
		Settings3.contoursEnabled = enabled;
		if (selected != null)
			selected.invalidate();
		editorCallback.itemChanged(selected);
	}

	public boolean hasActiveRenderer() {
		if (renderer != null && renderer.isActive())
			return true;
		return false;
	}

	public ContourGroup getRenderer() {
		return renderer;
	}

	/**
	 * Sets the defaults, then overwrites position, width and height with saved values, falling
	 * back to 500 for width and height. The scene is built before setBounds applies the saved
	 * geometry and before the move mode becomes bird's-eye.
	 */
	public ModelEditorPanel(MainFrame4 parent, AppContext3 documentCallback, boolean showScene) {
		super(documentCallback, false, true, Filter5.VIEW3D);
		position = new int[2];
		width = 500;
		height = 500;
		selected = null;
		viewMode = MODE_SELECT;
		toolMode = TOOL_PRIMARY;
		selectMode = MODE_MOVE;
		showGrid = true;
		showLabels = true;
		useShadows = false;
		lockSelection = false;
		pickingActive = false;
		setSearchBarShown(false);
		setFilterBarShown(false);
		contextMenuEnabled = false;
		setDetachable(false);
		setPinnable(false);
		setExportable(false);
		filterType = FilterType.MANUAL;
		setIconKey(strings[20]);
		setCaptionKey(defaultTitle);
		defaultAction = null;
		editorCallback = parent;
		ConfigStore<?, ?> store = getContext().getConfig();
		position = store.getValue(strings[0], int[].class);
		width = store.getInt(strings[1], 500);
		height = store.getInt(strings[12], 500);
		getCanvasComponent().setStyle(FilterStyle.ESON);
		getCanvasComponent().setHeaderVisible(false);
		setNavigationEnabled(true);
		setRotationEnabled(false);
		setZoomEnabled(true);
		// Navigation and zoom stay on while rotation and generic selection are off, and only
		// screen-scale changes are enabled as camera events.
		setSelectionEnabled(false);
		enableCameraEvent(CameraEvent.CHANGE_SCREEN_SCALE);
		eventListener = new OverlayRenderer(this);
		AppContext3.getInstance().addListener(eventListener);
		initScene(showScene);
		setBounds(position[0], position[1], width, height);
		setMoveMode(MoveMode.BIRDS_EYE);
	}

	/**
	 * Builds the chain root transform, then sceneTransform, then pickBranch, then renderer.
	 * Capabilities are set before each node is attached, because Java 3D rejects capability
	 * changes on live or compiled nodes.
	 */
	private void initScene(boolean showScene) {
		TransformGroup transformGroup = folderPanel.getRootTransform();
		sceneTransform = SceneLookup.createTransformGroup(strings[10], true);
		sceneTransform.setCapability(18);
		transformGroup.addChild(sceneTransform);
		pickBranch = new BranchGroup();
		pickBranch.setPickable(true);
		pickBranch.setCapability(17);
		pickBranch.setCapability(13);
		pickBranch.setCapability(14);
		sceneTransform.addChild(pickBranch);
		renderer = new ContourGroup();
		pickBranch.addChild(renderer);
		folderPanel.setNearClip(0.01);
		folderPanel.setFarClip(1000.0);
		folderPanel.setAppearanceStyle(Settings3.sceneStyle);
		folderPanel.setProjectionMode(ProjectionMode.ORTHOGRAPHIC);
		folderPanel.getView().setScreenScale(DEFAULT_SCREEN_SCALE);
		getCanvasComponent().setAxesVisible(false);
		getCanvasComponent().resetView();
		toolBar = new ModeToolBar(this);
		// Without the scene flag only the canvas is added; with it, the toolbar and the canvas
		// take two separate BorderLayout positions.
		if (!showScene) {
			setLayout(new BorderLayout());
			add(strings[6], getCanvasComponent());
		} else {
			setLayout(new BorderLayout());
			JToolBar toolbarButtons = toolBar.getToolBar();
			add(strings[5], toolbarButtons);
			add(strings[4], getCanvasComponent());
			toolBar.refresh();
		}
		if (getStatusPanel() != null)
			getStatusPanel().setVisible(false);
		toolBar.refresh();
		folderPanel.addMouseListener(this);
		folderPanel.addMouseMotionListener(this);
		folderPanel.addMouseWheelListener(this);
		// Orients the camera with axes (1,0,0) and (0,0,-1). It then re-aims from the current eye
		// toward eye plus look, so the direction is kept while the up vector's z is forced to 1.
		ExportProfile cam2 = new ExportProfile();
		cam2.setAxes(new Vec3d(1.0, 0.0, 0.0), new Vec3d(0.0, 0.0, -1.0), false, false);
		folderPanel.setMatrix(cam2.toMatrix(), null, false);
		PointD3 cp1 = new PointD3();
		Vec3d up1 = new Vec3d();
		Vec3d look1 = new Vec3d();
		folderPanel.getViewVectors(look1, cp1, up1, null);
		PointD3 cp2 = new PointD3(cp1);
		cp2.add(look1);
		up1.z = 1.0;
		folderPanel.lookAt(cp1, null, cp2, null, up1, null, true, true);
	}

	@Override
	public TransformMode getDefaultTransformMode() {
		return TransformMode.TRANSLATE;
	}

	@Override
	protected TransformMode resolveTransformMode(ItemSelection selection) {
		// A null selection gives no transform mode; any other selection is translated.
		if (selection == null)
			return null;
		return TransformMode.TRANSLATE;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
	}

	/**
	 * Sends the selected item wrapped in a one-element list. It uses the same three guards as
	 * submitSelected and submitDeleted: a selection, a callback, and isAllowed((byte) 2).
	 */
	public void submitSelectionList() {
		if (selected == null)
			return;
		if (editorCallback == null)
			return;
		if (!selected.isAllowed((byte) 2))
			return;
		ArrayList<Item> items = new ArrayList<>();
		items.add(selected);
		editorCallback.submitItems(items);
	}

	public void submitSelected() {
		if (selected == null)
			return;
		if (editorCallback == null)
			return;
		if (!selected.isAllowed((byte) 2))
			return;
		editorCallback.submitItem(selected);
	}

	public void submitDeleted() {
		if (selected == null)
			return;
		if (editorCallback == null)
			return;
		if (!selected.isAllowed((byte) 2))
			return;
		editorCallback.deleteItem(selected);
	}

	public void finishEditing() {
		if (selected == null)
			return;
		if (selected.isEditing())
			selected.stopEditing();
	}

	public void confirmRemove() {
		if (selected == null)
			return;
		LocalizedText msg = new LocalizedText(strings[16]);
		LocalizedText title = new LocalizedText(strings[14]);
		int choice = JOptionPane.showConfirmDialog(this, msg.toString(), title.toString(),
				JOptionPane.OK_CANCEL_OPTION);
		// OK_OPTION and YES_OPTION share the value 0, so pressing OK marks the item deleted, while
		// Cancel or closing the dialog leaves it alone.
		if (choice == JOptionPane.YES_OPTION)
			selected.markDeleted(true);
	}

	public void switchToOrthographic() {
		folderPanel.setProjectionMode(ProjectionMode.ORTHOGRAPHIC);
		refreshScene();
		fitCameraToSelection();
		if (listener != null)
			listener.setItem(selected);
	}

	public void refreshView() {
		refreshScene();
		fitCameraToSelection();
	}

	/**
	 * Resets every layer batch, adds a contour plane only under two of the mode keys, and always
	 * pushes the current flags to the renderer, even with no selection.
	 */
	public void refreshScene() {
		folderPanel.getLayers().forEachBatch((RenderBatch batch) -> {
			batch.reset();
		});
		if (selected != null) {
			String modeKey = getModeKey();
			if (modeKey.equals(strings[15]) || modeKey.equals(strings[17])) {
				Bounds2 bbox = selected.getExtent();
				if (bbox != null && bbox.isNonEmpty()) {
					Settings style = selected.getSettings();
					Filter4 contours = selected.getSettings().getFilter();
					if (contours != null) {
						ExportProfile cam = AlignmentCalculator.resolveTransform(selected, getModeKey(), pickingActive);
						Vec3d viewerNrm = cam != null ? cam.getNormal() : null;
						if (viewerNrm != null) {
							// The plane is shifted 100 units against the viewer normal; for
							// example, a normal of (0,0,1) gives a translation of (0,0,-100).
							double dist = -100.0;
							Matrix4Store xyz = ArrayUtils.createTransform();
							xyz.setTranslation(new Vec3d(dist * viewerNrm.x, dist * viewerNrm.y, dist * viewerNrm.z));
							CurveContext plane = new CurveContext(contours, xyz, true,
									new StringBuilder(strings[3]).append(getModeKey()).toString());
							plane.restrictTo(bbox, CollisionMode.ISOLATE);
							folderPanel.getLayers().layerFor(style).add(plane, true);
						}
					}
				}
			}
		}
		renderer.update(selected, getModeKey(), isShowLabels(), isLockSelection(), isUseShadows(), isPickingActive());
	}

	/**
	 * Unlike refreshScene, this rebuilds the renderer instead of updating it, leaves layers and
	 * camera untouched, and notifies the app context only when an item is selected.
	 */
	public void commitChanges() {
		renderer.rebuild(selected, getModeKey(), isShowLabels(), isLockSelection(), isUseShadows(), isPickingActive());
		toolBar.refresh();
		if (listener != null)
			listener.setItem(selected);
		if (selected != null)
			AppContext4.getInstance().notifyChanged(selected);
	}

	/**
	 * There are four outcomes: under the primary tool the result depends on whether viewMode is
	 * MODE_SELECT, and under any other tool on whether selectMode is MODE_MOVE. With the
	 * constructor defaults it returns strings[18].
	 */
	public String getModeKey() {
		if (toolMode == TOOL_PRIMARY) {
			if (viewMode == MODE_SELECT)
				return strings[18];
			else
				return strings[13];
		}
		if (selectMode == MODE_MOVE)
			return strings[9];
		return strings[7];
	}

	/**
	 * Uses the alignment's up vector for the look-at; a null alignment or a null matrix leaves the
	 * camera unchanged.
	 */
	private void moveCameraBetween(PointD3 startWorld, PointD3 endWorld) {
		if (selected == null)
			return;
		ExportProfile camera = AlignmentCalculator.resolveTransform(selected, getModeKey(), isPickingActive());
		if (camera == null)
			return;
		Vec3d nrm = camera.getUp();
		Matrix4Store xformW = folderPanel.computeLookAt(startWorld, null, endWorld, null, new Vec3d(nrm),
				selected.getSettings());
		if (xformW == null)
			return;
		folderPanel.setMatrix(xformW, null, false);
	}

	/**
	 * The target is the alignment position in world space, and the eye is that position pushed
	 * DEFAULT_SCALE_FACTOR units along the world direction. For example, when both conversions
	 * give (2,3,0) and the direction is (0,0,1), the eye is (2,3,10) looking at (2,3,0).
	 */
	public void fitCameraToSelection() {
		if (selected == null)
			return;
		ExportProfile camera = AlignmentCalculator.resolveTransform(selected, getModeKey(), isPickingActive());
		if (camera == null)
			return;
		PointF3 point = camera.getPosition();
		Vec3f nrm = camera.getDirection();
		PointD3 start = new PointD3(point);
		PointD3 target = Project2.toWorldPoint(point, selected.getSettings());
		PointD3 eye = Project2.toWorld(start, selected.getSettings());
		Vec3d direction = Project2.toWorldVector(nrm, selected.getSettings());
		eye.x += DEFAULT_SCALE_FACTOR * direction.x;
		eye.y += DEFAULT_SCALE_FACTOR * direction.y;
		eye.z += DEFAULT_SCALE_FACTOR * direction.z;
		moveCameraBetween(eye, new PointD3(target));
	}

	@Override
	public void handleModelEvent(ModelEvent3 event) {
	}

	@Override
	public PickNode pick(int mouseX, int mouseY, Acceptor previousResult,
			boolean anAllowSelectionLists, boolean anAllowListening, int documentCallback,
			boolean visibleOnly) {
		// A hit needs alignment settings, a renderer, a selection, and a pick result whose
		// strings[11] flag is true; the node wraps the picked point stored under strings[8].
		AlignmentCalculator cam = new AlignmentCalculator(folderPanel);
		if (!cam.hasSettings())
			return null;
		PointD2 loc = new PointD2(mouseX, mouseY);
		if (renderer == null || selected == null)
			return null;
		ConfigStore group = renderer.pickAt(getCanvasComponent(), mouseX, mouseY);
		boolean valid = group != null ? group.getBoolean(strings[11], false) : false;
		if (!valid)
			return null;
		PointD3 xyz = (PointD3) group.get(strings[8]);
		PointD3 worldPoint = Project2.toWorld(xyz, selected.getSettings());
		Node2 loc2 = new Node2(xyz);
		return new PickNode(loc2);
	}

	@Override
	protected void afterInit() {
		super.afterInit();
		// Defers the first refresh to a later event-dispatch turn, so it runs after initialization
		// has finished.
		SwingUtilities.invokeLater(new RefreshTask(this));
	}

	@Override
	public void handleSelection(Selection evt) {
		Object value;
		EventType type = evt.getKind();
		switch (type) {
		case SELECTION_CHANGED: {
			// Only the first primary item counts, and anything that is not an Item clears the
			// selection. The scene is refreshed before the camera is fitted because both read the
			// new selection.
			value = CollectionUtils.first(evt.getPrimaryItems());
			selected = (value instanceof Item) ? (Item) value : null;
			refreshScene();
			fitCameraToSelection();
			toolBar.refresh();
			if (listener != null)
				listener.setItem(selected);
			editorCallback.selectionChanged();
		}
			break;
		}
	}

	@Override
	public void onChanged(Binding5 evt) {
		Item result = evt.getSource();
		// Compares by identity and ignores changes from any item other than the current selection.
		if (selected != result)
			return;
		DescriptorType prop = evt.getDescriptor();
		switch (prop) {
		// When detection finishes, the renderer is rebuilt and the camera refitted; every other
		// descriptor is ignored.
		case DETECTION_FINISHED:
			renderer.rebuild(selected, getModeKey(), isShowLabels(), isLockSelection(), isUseShadows(), isPickingActive());
			fitCameraToSelection();
			return;
		}
	}
}
