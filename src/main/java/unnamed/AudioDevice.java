package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JPanel;

/**
 * The base of the views that show a scene (the 3D viewer, the panorama window, the model editor):
 * a panel bound to the application context, with its kind of view, projection, zoom, cursor and
 * the states (busy, paused, muted, linked) that the toolbars and listeners switch.
 */
public abstract class AudioDevice extends JPanel
		implements java.awt.event.MouseListener, java.awt.event.MouseMotionListener, java.awt.event.MouseWheelListener, ModelListener3 {

	private static final long serialVersionUID = 1L;

	/** Debugging switches of the views: drawing aids, checks and logging. */
	public static volatile boolean debug, debugEnabled, debugLogging;

	/**
	 * flags is empty until set; devices stays null until setDevices.
	 */
	private static int[] flags = new int[0];
	private static int[] devices;
	/**
	 * Every view is listed from construction until dispose. The copy-on-write list lets views be
	 * added or removed while others iterate it.
	 */
	private static final List<AudioDevice> views = new CopyOnWriteArrayList<>();

	/** Whether the mouse is over the view. */
	public boolean hovered;
	/** The component whose cursor the hover listeners set: the view itself. */
	public Component view = this;

	private String name = "";
	private StatusPanel statusPanel;
	protected final AppContext3 appContext;
	private final Filter5 viewType;
	private final boolean external, drawEnabled;
	private ProjectionMode projection = ProjectionMode.PERSPECTIVE;
	private double zoom = 1;
	private int zoomX = 1, zoomY = 1;
	private boolean busy, paused, muted, snapEnabled = true, linked, changed;
	private Picture canvas;

	protected AudioDevice() {
		this(AppContext3.getInstance(), false, true, Filter5.VIEW3D);
	}

	/**
	 * @param appContext  the application context the view belongs to
	 * @param external whether the view lives in a window of its own
	 * @param draw     whether the view draws its scene
	 * @param viewType the kind of view
	 */
	protected AudioDevice(AppContext3 appContext, boolean external, boolean draw, Filter5 viewType) {
		this.appContext = appContext;
		this.external = external;
		this.drawEnabled = draw;
		this.viewType = viewType;
		// Field initializers run before this line, so windowNumber counts the views listed without
		// this one and the first view gets 1. Numbers can repeat after a dispose.
		views.add(this);
	}

	public static int[] getFlags() {
		return flags;
	}

	public static int[] flags() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}

	/** The indexes of the devices shown in the device table. */
	public static int[] getDevices() {
		return devices;
	}

	public static void setDevices(int[] values) {
		devices = values;
	}

	/** The views made so far (and not disposed). */
	public static List<AudioDevice> getViews() {
		return views;
	}

	/** Forgets the view. */
	public void dispose() {
		views.remove(this);
	}

	/** The local area mode stored under the given name. */
	public static LocalAreaMode parse(String name) {
		return LocalAreaMode.parse(name);
	}

	public AppContext3 getContext() {
		return appContext;
	}

	/** The kind of the view (3D, top view, panorama). */
	public Filter5 getViewType() {
		return viewType;
	}

	public Filter5 getMode() {
		return viewType;
	}

	/** Whether the view shows the scene in 3D. */
	public boolean isView3d() {
		return viewType == Filter5.VIEW3D;
	}

	public boolean isExternal() {
		return external;
	}

	public boolean isDrawEnabled() {
		return drawEnabled;
	}

	/** The status line of the view. */
	public StatusPanel getStatusPanel() {
		if (statusPanel == null)
			statusPanel = new StatusPanel();
		return statusPanel;
	}

	/** The name the view is shown under. */
	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		// A null name is kept as the empty string.
		this.name = name == null ? "" : name;
	}

	// ---- cursor ----

	/** Shows the cursor registered under the name (the default cursor for an unknown name). */
	public void setNamedCursor(String cursorName) {
		view.setCursor(cursors.lookup(cursorName).toCursor());
	}

	public void setCursorName(String cursorName) {
		setNamedCursor(cursorName);
	}

	public void applyCursor(String cursorName) {
		setNamedCursor(cursorName);
	}

	public boolean isMouseInside() {
		return getMousePosition() != null;
	}

	// ---- projection, zoom and states ----

	public ProjectionMode getProjection() {
		return projection;
	}

	public void setProjection(ProjectionMode projection) {
		// Null or the current projection changes nothing and draws nothing.
		if (projection != null && projection != this.projection) {
			this.projection = projection;
			refresh();
		}
	}

	public double getZoom() {
		return zoom;
	}

	public void zoomIn() {
		// Zoom moves in steps of 1.25, so zoomIn then zoomOut comes back to the same zoom, up to
		// rounding.
		zoom *= 1.25;
		refresh();
	}

	public void zoomOut() {
		zoom /= 1.25;
		refresh();
	}

	/** Sets the zoom factors of the two axes of the view. */
	public void setZoom(int x, int y) {
		// Factors below 1 are raised to 1.
		zoomX = Math.max(1, x);
		zoomY = Math.max(1, y);
		refresh();
	}

	public int getZoomX() {
		return zoomX;
	}

	public int getZoomY() {
		return zoomY;
	}

	public boolean isSnapEnabled() {
		return snapEnabled;
	}

	public void setSnapEnabled(boolean enabled, boolean notify) {
		snapEnabled = enabled;
		if (notify)
			refresh();
	}

	public boolean isBusy() {
		return busy;
	}

	public void setBusy(boolean busy) {
		this.busy = busy;
		// The wait cursor replaces any named cursor. Leaving busy gives the default cursor, not
		// the one named before.
		view.setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
	}

	/** Whether the view is in use: not paused and enabled. */
	public boolean isActive() {
		return !paused && isEnabled();
	}

	public void pause() {
		paused = true;
	}

	public void resume() {
		paused = false;
		refresh();
	}

	public boolean isMuted() {
		return muted;
	}

	public void setMuted(boolean muted) {
		this.muted = muted;
	}

	/** Whether the view follows another one (stereo pair). */
	public boolean isLinked() {
		return linked;
	}

	public void setLinked(boolean linked) {
		this.linked = linked;
	}

	public boolean isChanged() {
		return changed;
	}

	public void setChanged(boolean changed) {
		this.changed = changed;
	}

	/** The colour of the view's border: highlighted while it is the view being edited. */
	public Color getBorderColor() {
		// Orange marks the view being edited; without an application context the border is always
		// grey.
		return appContext != null && appContext.getEditor() == this ? Color.ORANGE : Color.GRAY;
	}

	/** Makes this the view being edited (from a keyboard shortcut). */
	public void trigger() {
		if (appContext != null)
			appContext.applyEditor(this);
		requestFocusInWindow();
	}

	/** Draws the view again. */
	public void refresh() {
		revalidate();
		repaint();
	}

	/** Marks whether what the view shows is up to date; a view that is not is drawn again. */
	public void setVisibleState(boolean upToDate) {
		if (!upToDate)
			scheduleRepaint();
	}

	/** The site editor panel the view is shown in, or null. */
	public SiteEditorPanel getEditorPanel() {
		return (SiteEditorPanel) javax.swing.SwingUtilities.getAncestorOfClass(SiteEditorPanel.class, this);
	}

	// ---- life cycle and rendering ----

	private boolean open = true;
	private MoveMode moveMode = MoveMode.FLY;
	private InputController controller;
	private app.math.PointD3 target;
	private final java.util.Deque<String> back = new java.util.ArrayDeque<>(), forward = new java.util.ArrayDeque<>();
	private String current;

	public boolean isOpen() {
		return open;
	}

	/** Opens or closes the view; a closed view does not render. */
	public void setOpen(boolean open) {
		this.open = open;
		// Opening resumes, which draws again; closing only pauses.
		if (open)
			resume();
		else
			pause();
	}

	/** Whether the view is open and on screen. */
	public boolean isShown() {
		return open && isShowing();
	}

	/** Whether the view's content is shown in the other view: in views of the same kind. */
	public boolean isShownIn(AudioDevice that) {
		return that != null && that.getViewType() == getViewType();
	}

	public boolean isRelatedWindow(AudioDevice other) {
		return other == this;
	}

	/** Whether the view can render: it draws, is open and not busy. */
	public boolean isReady() {
		return drawEnabled && open && !busy;
	}

	public void setActive(boolean active) {
		if (active)
			resume();
		else
			pause();
	}

	/** The size scale of the view's drawn objects (the export panel's scale, 1 to 15), used when not scaled automatically. */
	private int objectScale = 1;
	private boolean autoScale = true;

	public int getObjectScale() {
		return objectScale;
	}

	public void setScale(int scale) {
		// Scales below 1 are raised to 1.
		objectScale = Math.max(1, scale);
		scheduleRepaint();
	}

	public boolean isAutoScale() {
		return autoScale;
	}

	public void setAutoScale(boolean auto) {
		autoScale = auto;
		scheduleRepaint();
	}

	/** Renders again when the content changed. */
	public void update(boolean needsUpdate) {
		if (needsUpdate)
			scheduleRepaint();
	}

	/**
	 * Shows the group of a layer in this view: hidden or shown, editable and selectable as given, its
	 * coordinates (in the layer's length unit) brought to metres by the unit factor. The map scale
	 * the layer is drawn at does not change the group's placement. A group that is not hidden shows under
	 * the canvas's root group: the scene nodes of the group and of its nodes, in one branch, which
	 * takes the place of the one built for the group before. Gives the
	 * group back (null without one); the view draws again.
	 */
	public Archive build(Archive group, boolean hidden, double unitFactor, long mapScale, boolean editable,
			boolean selectable) {
		// A null group builds nothing and does not draw again.
		if (group == null)
			return null;
		group.setHidden(hidden);
		group.setDisabled(!editable);
		group.setSelectable(selectable);
		List<Node4> parts = group.getNodes();
		// The group goes first, so its own frame is scaled and built like the frames of its nodes.
		parts.add(0, group);
		// each node is placed by its own frame: each takes the unit factor, once, whichever view builds it
		for (Node4 part : parts) {
			// This is the factor a node already holds, 1 for a node never built. Scaling by the
			// ratio keeps the factor applied once: held 1 and asked 0.001 scales by 0.001, and a
			// later request for 0.01 scales by 10. The map is shared by all views, so a node built
			// in two views is not scaled twice.
			double applied = unitFactors.getOrDefault(part, 1.0);
			// A factor of 0 or less, or the one already held, leaves the frame as it is.
			if (unitFactor > 0 && unitFactor != applied) {
				app.math.Matrix4 m = part.copyLocalMatrix();
				app.math.Matrix4 s = new app.math.Matrix4();
				s.setScale((float) (unitFactor / applied));
				// The scale goes in front of the local frame, so it scales the node's translation
				// as well as its size.
				s.mul(m);
				part.setLocalMatrix(s);
				unitFactors.put(part, unitFactor);
			}
		}
		// The branch built before is taken off first, so a group built again never shows twice. A
		// hidden group is only taken off.
		org.jogamp.java3d.BranchGroup shownBefore = shownGroups.remove(group);
		if (shownBefore != null)
			shownBefore.detach();
		if (!hidden) {
			org.jogamp.java3d.BranchGroup node = new org.jogamp.java3d.BranchGroup();
			// A live branch can be detached only with ALLOW_DETACH, which has to be set before it
			// goes live.
			node.setCapability(org.jogamp.java3d.BranchGroup.ALLOW_DETACH);
			for (Node4 part : parts) {
				org.jogamp.java3d.BranchGroup branch = part.createSceneNode(getCanvas());
				if (branch != null)
					node.addChild(branch);
			}
			// A branch with no scene nodes is neither added nor remembered.
			if (node.numChildren() > 0) {
				getCanvas().getRootGroup().addChild(node);
				shownGroups.put(group, node);
			}
		}
		scheduleRepaint();
		return group;
	}

	/** The branch under the canvas's root group that shows each group built into the view. */
	private final java.util.Map<Archive, org.jogamp.java3d.BranchGroup> shownGroups = new java.util.HashMap<>();
	/** The unit factor the frame of each node built holds. */
	private static final java.util.Map<Node4, Double> unitFactors = java.util.Collections.synchronizedMap(new java.util.WeakHashMap<>());

	public void scheduleRepaint() {
		// This may be called from any thread; off the event thread the repaint is queued there.
		if (javax.swing.SwingUtilities.isEventDispatchThread())
			repaint();
		else
			javax.swing.SwingUtilities.invokeLater(this::repaint);
	}

	/** Whether the stage of a frame has to be rendered: while the view is active and shown. */
	protected boolean needsRender(RenderStage stage) {
		return isActive() && isShown();
	}

	/** Handles a stage of a frame; tells whether anything was rendered. */
	protected boolean handleRenderStage(RenderStage stage) {
		return needsRender(stage);
	}

	/** Stops rendering; the view renders again once it is opened. */
	public void disposeRenderer() {
		pause();
	}

	public void onClose() {
		setOpen(false);
		dispose();
	}

	public void onVisibilityChanged(boolean reload) {
		if (reload)
			refresh();
	}

	/** Back to the default view: no zoom, perspective projection. */
	public void onDefaultView() {
		zoom = 1;
		zoomX = zoomY = 1;
		projection = ProjectionMode.PERSPECTIVE;
		refresh();
	}

	public void componentResized(java.awt.event.ComponentEvent e) {
		refresh();
	}

	/** A click in the view makes it the view being edited. */
	public void mouseReleased(java.awt.event.MouseEvent e) {
		// Only a view not already being edited becomes so; the event still goes on to the pick
		// scheduler.
		if (appContext != null && appContext.getEditor() != this)
			appContext.applyEditor(this);
		queue(e);
	}

	// the other mouse events of the canvas go to the pick scheduler; views that react to them override these

	public void mouseClicked(java.awt.event.MouseEvent e) {
		queue(e);
	}

	public void mousePressed(java.awt.event.MouseEvent e) {
		queue(e);
	}

	public void mouseEntered(java.awt.event.MouseEvent e) {
	}

	public void mouseExited(java.awt.event.MouseEvent e) {
	}

	public void mouseDragged(java.awt.event.MouseEvent e) {
		queue(e);
	}

	public void mouseMoved(java.awt.event.MouseEvent e) {
		queue(e);
	}

	public void mouseWheelMoved(java.awt.event.MouseWheelEvent e) {
		queue(e);
	}

	/** Hands the mouse event of the canvas to the pick scheduler, which passes it on to {@link #handlePointer}. */
	private void queue(java.awt.event.MouseEvent e) {
		PickScheduler.queueEvent(ItemSelection.of(e, getCanvas()), e);
	}

	/**
	 * A pointer event of the canvas as the pick scheduler hands it on: the wheel zooms around the
	 * pointer, a left click picks, presses, drags and releases go to the controller of the move mode,
	 * which moves the camera.
	 */
	protected void handlePointer(ItemSelection event) {
		Picture c = getCanvas();
		if (event.kind == MouseEventKind.MOUSE_WHEEL_MOVED) {
			// Each wheel notch multiplies the zoom distance by 1.05: two notches give 1.1025,
			// minus two about 0.907.
			if (c.getControls().isZoomEnabled())
				c.zoomAround(new app.math.PointD2(event.x, event.y), c.getZoomDistance() * Math.pow(1.05, event.wheelRotation), false);
			return;
		}
		// A click only picks and never reaches the move controller.
		if (event.kind == MouseEventKind.MOUSE_CLICKED) {
			if (selectionEnabled && event.isLeftButton())
				pickClicked(event);
			return;
		}
		// Without a controller (stationary mode) or with navigation off, presses and drags do
		// nothing.
		if (controller == null || !c.getControls().isNavigationEnabled())
			return;
		// Other event kinds return before the motion timer starts.
		if (event.kind == MouseEventKind.MOUSE_PRESSED)
			controller.onDragStart(event);
		else if (event.kind == MouseEventKind.MOUSE_DRAGGED)
			controller.onDragOver(event);
		else if (event.kind == MouseEventKind.MOUSE_RELEASED)
			controller.onDrop(event);
		else
			return;
		startMotion();
	}

	/**
	 * A click picks what lies under the pointer through the pick scheduler: the object it meets is
	 * selected and kept as the view's pick (its scene node), and the pick goes to the object.
	 */
	private void pickClicked(ItemSelection event) {
		Picture c = getCanvas();
		MapMarker data = PickScheduler.pickAt(event.x, event.y, null, appContext, c, false, false, PickScheduler.pickWidth, false);
		sceneNode.flags.copyFrom(data);
		PickScheduler.resolvePick(event.x, event.y, appContext, c, sceneNode, event.isControlDown(), event.isShiftDown(), data);
		sceneNode.link = sceneNode.getParent();
		PickScheduler.pickAndDispatch(event, sceneNode.link, appContext, c, viewType, null, sceneNode, false, false, false, false);
		PickScheduler.updateSelection(event, sceneNode, appContext, c, false);
	}

	/** Moves the camera while the controller's keys or drag ask for it: each step of the timer applies its movement. */
	private final javax.swing.Timer motion = new javax.swing.Timer(40, e -> stepMotion());
	private long lastStep;

	private void startMotion() {
		if (!motion.isRunning()) {
			// The clock starts with the timer, so the first step counts no idle time. Steps come
			// every 40 ms on the event thread.
			lastStep = System.nanoTime();
			motion.start();
		}
	}

	private void stepMotion() {
		long now = System.nanoTime();
		app.math.Matrix4Store current = getCanvas().getMatrix();
		// The controller gets the seconds since the last step: 40 ms gives 0.04.
		app.math.Matrix4Store placement = controller == null ? null : controller.computeVelocity(current, (now - lastStep) / 1e9);
		lastStep = now;
		// The timer stops once there is no placement or it no longer changes; a key or drag starts
		// it again.
		if (placement == null || placement.equals(current))
			motion.stop();
		else
			getCanvas().setMatrix(placement, this, true);
	}

	/** The settings the view uses when it has none of its own: those of the session. */
	protected Settings getDefaultSettings() {
		return Session2.getInstance().getSettings();
	}

	// ---- moving and history ----

	public MoveMode getMoveMode() {
		return moveMode;
	}

	/** Sets the move mode; its controller (flying, walking, or dragging the view from above; none when stationary) takes the canvas's input from now on. */
	protected void applyMode(MoveMode mode) {
		if (mode == null)
			return;
		moveMode = mode;
		// The old controller is told it is hidden before it is replaced. Modes other than fly,
		// walk and birds-eye get no controller.
		if (controller != null)
			controller.onHide();
		controller = mode == MoveMode.FLY ? new FlyController(this, false) : mode == MoveMode.WALK ? new WalkController(this, false)
				: mode == MoveMode.BIRDS_EYE ? new ZoomController(this) : null;
		if (controller != null)
			controller.onShow();
	}

	/** The session whose model the view shows. */
	public Session2 getModel() {
		return Session2.getInstance();
	}

	/** The place of the camera, in world coordinates. */
	public app.math.PointD3 getPosition() {
		return getCanvas().getEyePosition();
	}

	/** A size given for a standard screen (96 dots per inch) brought to the resolution of the view's screen. */
	public double scale(double size) {
		// When headless, 96 is kept and the size stays as it is. Example: at 144 dpi a size of 10
		// becomes 15.
		int dpi = 96;
		if (!java.awt.GraphicsEnvironment.isHeadless())
			dpi = getToolkit().getScreenResolution();
		return size * dpi / 96.0;
	}

	/** The point the view looks at. */
	public app.math.PointD3 getTarget() {
		return target;
	}

	/** Turns the view to the point (of the element, when given), which the camera turns around from now on; flying there or jumping. */
	protected void moveTo(app.math.PointD3 point, SceneObject element, boolean fly) {
		if (point == null)
			return;
		target = new app.math.PointD3(point);
		getCanvas().setTarget(target, null);
	}

	/**
	 * The canvas the view draws its scene into; made and put into the view on first use, with its universe:
	 * the view platform follows the canvas's camera, and the canvas's root group (whose children can be
	 * added, removed and read while it is live) is the scene. The canvas's mouse and keys steer the view; files dropped on it go to {@link #handleFileDrop}, anything else to {@link #handleDrop}.
	 */
	public Picture getCanvas() {
		// The canvas is made on first use, and most getters here call this, so calling any of them
		// puts a canvas in the view.
		if (canvas == null) {
			// The field is set before anything else, so later calls to getCanvas, the controller's
			// included, get this canvas rather than make another.
			canvas = new Picture(org.jogamp.java3d.utils.universe.SimpleUniverse.getPreferredConfiguration());
			canvas.setDevice(this);
			folderPanel = canvas;
			setLayout(new java.awt.BorderLayout());
			add(canvas, java.awt.BorderLayout.CENTER);
			org.jogamp.java3d.utils.universe.SimpleUniverse universe = new org.jogamp.java3d.utils.universe.SimpleUniverse(canvas);
			canvas.setViewTransformGroup(universe.getViewingPlatform().getViewPlatformTransform());
			org.jogamp.java3d.BranchGroup root = canvas.getRootGroup();
			// Capabilities cannot be set once the root is live, so they come before
			// addBranchGraph. Without them, children could not be added or removed at run time.
			root.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_EXTEND);
			root.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_WRITE);
			root.setCapability(org.jogamp.java3d.Group.ALLOW_CHILDREN_READ);
			universe.addBranchGraph(root);
			canvas.addMouseListener(this);
			canvas.addMouseMotionListener(this);
			canvas.addMouseWheelListener(this);
			canvas.addSelectionHandler(this::handlePointer);
			canvas.setDropTarget(new java.awt.dnd.DropTarget(canvas, new java.awt.dnd.DropTargetAdapter() {
				@Override
				@SuppressWarnings("unchecked")
				public void drop(java.awt.dnd.DropTargetDropEvent e) {
					// Drops other than files go to handleDrop, which by default rejects them.
					if (!e.isDataFlavorSupported(java.awt.datatransfer.DataFlavor.javaFileListFlavor)) {
						handleDrop(e);
						return;
					}
					// The drop has to be accepted before its data can be taken.
					e.acceptDrop(java.awt.dnd.DnDConstants.ACTION_COPY);
					try {
						e.dropComplete(handleFileDrop(e, (List<java.io.File>) e.getTransferable()
								.getTransferData(java.awt.datatransfer.DataFlavor.javaFileListFlavor), NullReporter.INSTANCE));
					} catch (java.awt.datatransfer.UnsupportedFlavorException | java.io.IOException x) {
						// A failed transfer completes the drop as failed.
						Log.LOGGER.debug(Log.stackTrace(x));
						e.dropComplete(false);
					}
				}
			}));
			canvas.addKeyListener(new java.awt.event.KeyAdapter() {
				@Override
				public void keyPressed(java.awt.event.KeyEvent e) {
					// Only keys the controller takes start the motion timer.
					if (controller != null && controller.handleKeyPress(e)) {
						controller.hold(e);
						startMotion();
					}
				}

				@Override
				public void keyReleased(java.awt.event.KeyEvent e) {
					if (controller != null)
						controller.handleKeyRelease(e);
				}
			});
			// The controller of the current mode is made last, once the canvas is ready.
			applyMode(moveMode);
		}
		return canvas;
	}

	/** The canvas the view draws into, as {@link #getCanvas()}. */
	public Picture getView() {
		return getCanvas();
	}

	/**
	 * The transform from plan coordinates (x, y) to the pixels of the view, as seen from above: the
	 * point under the camera in the middle, at the canvas' pixels per unit, y pointing up.
	 */
	public java.awt.geom.AffineTransform getViewTransform() {
		Picture c = getCanvas();
		double scale = c.getScaleX();
		app.math.PointD3 eye = c.getEyePosition();
		java.awt.geom.AffineTransform t = new java.awt.geom.AffineTransform();
		// The steps apply last to first: a point moves by -eye, is scaled with y flipped, then
		// goes to the middle. Example: with scale 2, eye (10, 5) and size 200 x 100, (11, 5) maps
		// to (102, 50) and (10, 6) to (100, 48).
		t.translate(getWidth() / 2.0, getHeight() / 2.0);
		t.scale(scale, -scale);
		t.translate(-eye.x, -eye.y);
		return t;
	}

	/** The canvas of the view, as {@link #getCanvas()}. */
	public Picture getPicture() {
		return getCanvas();
	}

	private AudioDevice owner;

	/** The view this one is shown for (the main view of an external one); the view itself when it stands alone. */
	public AudioDevice getOwner() {
		return owner != null ? owner : this;
	}

	public void setOwner(AudioDevice owner) {
		// A view set as its own owner is stored as having no owner; getOwner then gives the view
		// itself.
		this.owner = owner == this ? null : owner;
	}

	/** Turns the camera to look at the target point from the given side, keeping its distance. */
	public void applyBinding(Binding3 binding) {
		Picture c = getCanvas();
		app.math.PointD3 eye = c.getEyePosition();
		app.math.PointD3 at = target != null ? target : new app.math.PointD3();
		// The distance is kept above 0 so the camera never sits on the target and lookAt has a
		// direction.
		double d = Math.max(1e-6, Math.sqrt((eye.x - at.x) * (eye.x - at.x) + (eye.y - at.y) * (eye.y - at.y) + (eye.z - at.z) * (eye.z - at.z)));
		// √0.5 makes the 45° directions unit long: (±0.707, 0, 0.707).
		double s = Math.sqrt(0.5);
		double[] dir;
		switch (binding) {
		case BACK: dir = new double[] { 0, 0, -1 }; break;
		case LEFT: dir = new double[] { -1, 0, 0 }; break;
		case RIGHT: dir = new double[] { 1, 0, 0 }; break;
		case UP: dir = new double[] { 0, 1, 0 }; break;
		case DOWN: dir = new double[] { 0, -1, 0 }; break;
		case LEFT_45: dir = new double[] { -s, 0, s }; break;
		case RIGHT_45: dir = new double[] { s, 0, s }; break;
		default: dir = new double[] { 0, 0, 1 };
		}
		// From UP or DOWN the view runs along y, so the default up (0, 1, 0) would be parallel to
		// it; up is taken along z instead.
		org.jogamp.vecmath.Vector3d up = dir[1] != 0 ? new org.jogamp.vecmath.Vector3d(0, 0, -dir[1]) : new org.jogamp.vecmath.Vector3d(0, 1, 0);
		org.jogamp.java3d.Transform3D t = new org.jogamp.java3d.Transform3D();
		t.lookAt(new org.jogamp.vecmath.Point3d(at.x + dir[0] * d, at.y + dir[1] * d, at.z + dir[2] * d),
				new org.jogamp.vecmath.Point3d(at.x, at.y, at.z), up);
		// lookAt gives the world-to-eye transform, and its inverse is the camera's placement.
		t.invert();
		c.setViewTransform(t, this, true);
	}

	/** Records a place of the view; going there anew clears the way forward. */
	public void pushHistory(String entry) {
		// A null entry, or the place the view is already at, is not recorded.
		if (entry == null || entry.equals(current))
			return;
		if (current != null)
			back.push(current);
		current = entry;
		forward.clear();
	}

	public String getHistoryEntry() {
		return current;
	}

	public String[] getBackEntries() {
		return back.toArray(new String[0]);
	}

	public String[] getForwardEntries() {
		return forward.toArray(new String[0]);
	}

	/** Goes one place back (or forward); tells whether there was one. */
	protected boolean handleBack(boolean forwards) {
		// Both deques work as stacks: the place left goes onto the other one, so back then forward
		// returns to the same place.
		java.util.Deque<String> from = forwards ? forward : back, to = forwards ? back : forward;
		if (from.isEmpty())
			return false;
		if (current != null)
			to.push(current);
		current = from.pop();
		scheduleRepaint();
		return true;
	}

	/** Goes one place back in the history. */
	public boolean back() {
		return handleBack(false);
	}

	/** Goes one place forward in the history. */
	public boolean forward() {
		return handleBack(true);
	}

	/** Back to the default view, as {@link #onDefaultView()}. */
	public void resetView() {
		onDefaultView();
	}

	/** Moves through the history: back for a negative count, forward for a positive one. */
	public void moveHistory(int skip) {
		// Zero does nothing, and the loop stops at the first end of the history it reaches.
		for (int i = 0; i < Math.abs(skip); i++)
			if (!handleBack(skip > 0))
				break;
	}

	// ---- names ----

	public String getLabel() {
		return getName();
	}

	public String getCaption() {
		return getName();
	}

	public String getViewName() {
		return getName();
	}

	public String getTypeName() {
		return viewType == null ? "" : viewType.name();
	}

	// ---- hooks the views refine ----

	/** Called once the view is built. */
	protected void afterInit() {
		refresh();
	}

	/** The model changed: render again. */
	public void handleModelEvent(ModelEvent3 event) {
		scheduleRepaint();
	}

	/** The selection changed: render again. */
	public void handleSelection(Selection event) {
		scheduleRepaint();
	}

	/** The renderer of the view changed: render again. */
	public void onRendererUpdate(Config4 renderer) {
		scheduleRepaint();
	}

	/** Lays out the view's buttons again. */
	public void refreshButtons() {
		revalidate();
	}

	/** Whether the view draws its scene now. */
	public boolean isDrawn() {
		return drawEnabled && open;
	}

	/** The navigation modes the view offers: all of them. */
	protected List<NavMode> getNavModes() {
		return java.util.Arrays.asList(NavMode.values());
	}

	protected List<NavMode> buildToolbar() {
		return getNavModes();
	}

	/** A view takes no drops unless it says so: the drop is rejected. */
	protected boolean handleDrop(java.awt.dnd.DropTargetDropEvent event) {
		event.rejectDrop();
		return false;
	}

	public TransformMode getDefaultTransformMode() {
		return TransformMode.DEFAULT;
	}

	/** How the selection is moved: the view's default way. */
	protected TransformMode resolveTransformMode(ItemSelection selection) {
		return getDefaultTransformMode();
	}

	/** The up direction of the view (y up). */
	public app.math.Vec3d getUpVector() {
		return new app.math.Vec3d(0, 1, 0);
	}

	public app.math.Vec3d getViewUp() {
		return getUpVector();
	}

	/** The item (locator) the view shows: the session's current one. */
	public Item2 getLocator() {
		return Session2.getInstance().getCurrentItem(false);
	}

	public Item2 getCurrentItem() {
		return getLocator();
	}

	// ---- named cursors and presses ----

	/** A cursor of the registry, looked up by its key. */
	public final class NamedCursor {
		private final String key;

		NamedCursor(String key) {
			this.key = key;
		}

		/** The cursor registered under the key; the default cursor when there is none. */
		public Cursor toCursor() {
			CursorRegistry registry = appContext != null ? appContext.getCursors() : null;
			CursorSpec spec = registry != null && key != null ? registry.getEntry(key) : null;
			Cursor c = spec != null ? spec.getCursor() : null;
			// A missing registry, key, entry or cursor all fall back to the default cursor.
			return c != null ? c : Cursor.getDefaultCursor();
		}
	}

	/** Looks up the cursors of the view by key. */
	public final class Cursors {
		public NamedCursor lookup(String key) {
			return new NamedCursor(key);
		}
	}

	public final Cursors cursors = new Cursors();

	/** A press in the view makes it the view being edited. */
	public void onPress() {
		trigger();
	}

	// ---- state of the image views (point of view, model editor) ----

	/** Where the 3D cursor of the view is and whether it shows. */
	public static class CursorState {
		public app.math.PointD3 position = new app.math.PointD3();
		public boolean visible;
	}

	/** What the view shows: its cursor and the annotation last zoomed to. */
	public static class ViewStatus {
		public final CursorState cursor = new CursorState();
		public Annotation lastAnnotation;
	}

	/** The state of the view's renderer while it draws. */
	public static class RenderStatus {
		public boolean rendererActive, interacting, active, frozen, tracking = true;
		public Config4 renderer;

		public void attach(Config4 renderer) {
			this.renderer = renderer;
			rendererActive = renderer != null && renderer.isActive();
		}

		/** The channel (colour, gray, depth) the renderer shows its image in; null before it shows one. */
		public ChannelType getColorFormat() {
			ImageFormat2 format = renderer != null ? renderer.getFormat() : null;
			return format != null ? format.getChannel() : null;
		}
	}

	/** Whether the image of the view is loaded and whether the view is busy with it. */
	public static class RenderOptions {
		public boolean imageLoaded, busy;
	}

	/** Options of the view's drawing: whether its overlay is switched off. */
	public static class ViewOptions {
		public static class Overlay {
			public boolean disabled;
		}

		public final Overlay overlay = new Overlay();
	}

	/** The canvas of the view (set when the canvas is made). */
	protected Picture folderPanel;
	/** The marker the view shows over its picture while a point is placed; null when it shows none. */
	protected MarkerOverlay overlay;
	/** Whether the 3D view marks where its cursor is. */
	protected boolean showCenterMarker = true;
	/** What a view shows while its canvas is being made (views that show something set it); null when nothing. */
	protected Component placeholder;

	private final SceneNode sceneNode = new SceneNode();

	/** What the view keeps of its picks: the marker of the last one, the point locked, the requests. */
	public SceneNode getSceneNode() {
		return sceneNode;
	}

	public Component getPlaceholder() {
		return placeholder;
	}

	/** Keeps the id of the source (region) the view shows, with its saved attributes; repaints when asked. */
	public void setSource(String id, boolean repaint) {
		putClientProperty("source", id);
		if (repaint)
			scheduleRepaint();
	}

	protected InteractionMode interactionMode = InteractionMode.DEFAULT;
	protected ImageFormat2 currentFormat;
	protected boolean selectionVisible = true, manualPanels;
	/** The number the view is saved under: views are numbered from 1 in the order they are made. */
	protected int windowNumber = views.size() + 1;
	protected final ViewStatus viewState = new ViewStatus();
	protected final RenderStatus renderState = new RenderStatus();
	private final RenderOptions renderOptions = new RenderOptions();
	private final ViewOptions viewOptions = new ViewOptions();
	private final java.util.Set<CameraEvent> cameraEvents = java.util.EnumSet.noneOf(CameraEvent.class);
	private final java.util.Set<ExportMode> exportModes = java.util.EnumSet.noneOf(ExportMode.class);
	private final List<PovOwner> owners = new CopyOnWriteArrayList<>();
	private List<Project2> panels = new java.util.ArrayList<>();
	private boolean imageReady, loading, initialized, showCompass, showScale, showTitle, showBorder;
	private Page geometry;
	private Annotation annotation;
	private OverviewMap overview;
	private java.util.concurrent.ExecutorService executor;

	public RenderStatus getRenderState() {
		return renderState;
	}

	public RenderOptions getRenderOptions() {
		return renderOptions;
	}

	public ViewOptions getViewOptions() {
		return viewOptions;
	}

	/** The kind of the view, as {@link #getViewType()}. */
	public Filter5 getDisplayMode() {
		return viewType;
	}

	/** The calibration of the page the view shows; null when it shows none. */
	public BaseCalibration getCalibration() {
		return geometry != null ? geometry.getCalibration() : null;
	}

	public Page getGeometry() {
		return geometry;
	}

	/** Sets the page (plan) the view's content belongs to. */
	public void setGeometry(Page page) {
		geometry = page;
	}

	public boolean isImageReady() {
		return imageReady;
	}

	public void setImageReady(boolean ready) {
		imageReady = ready;
	}

	public boolean isLoading() {
		return loading;
	}

	/** Marks the view as loading (busy) or done. */
	public void setLoading(boolean loading) {
		// Loading also marks the render options busy and shows the wait cursor.
		this.loading = loading;
		renderOptions.busy = loading;
		setBusy(loading);
	}

	public void addOwner(PovOwner owner) {
		// A null owner, or one already added, is ignored.
		if (owner != null && !owners.contains(owner))
			owners.add(owner);
	}

	public void removeOwner(PovOwner owner) {
		owners.remove(owner);
	}

	/** Tells the owners of the view that listen for messages. */
	protected void fireEvent(EventType2 kind) {
		Message msg = new Message(this, kind);
		for (PovOwner owner : owners)
			if (owner instanceof ValueListener)
				((ValueListener) owner).onEvent(msg);
	}

	/** Whether this is the view being edited. */
	public boolean isActiveWindow() {
		return appContext != null && appContext.getEditor() == this;
	}

	/** Whether the keyboard focus is in the view. */
	public boolean isFocused() {
		Component owner = java.awt.KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
		return owner != null && javax.swing.SwingUtilities.isDescendingFrom(owner, this);
	}

	/** The colour the view marks its cursor and markers with. */
	public Color getWindowColor() {
		return getBorderColor();
	}

	/** Whether the view has no room on screen (a collapsed dock). */
	public boolean isCollapsed() {
		// Zero width or height counts as collapsed.
		return getWidth() <= 0 || getHeight() <= 0;
	}

	public boolean isUhdMode() {
		return exportModes.contains(ExportMode.UHD);
	}

	public boolean isExportMode(ExportMode mode) {
		return exportModes.contains(mode);
	}

	public void setExportMode(ExportMode mode, boolean on, boolean repaint) {
		if (on)
			exportModes.add(mode);
		else
			exportModes.remove(mode);
		if (repaint)
			refresh();
	}

	public ImageFormat2 getCurrentFormat() {
		return currentFormat;
	}

	public ImageFormat2 getFormat() {
		return getCurrentFormat();
	}

	/** Shows the image in the format, as {@link #openViewpoint}. */
	public void setFormat(ImageFormat2 format) {
		openViewpoint(format, false, false);
	}

	/** The label of the view's window: its title. */
	public String getWindowLabel() {
		return getTitle();
	}

	/** Whether the locator the view shows is flagged. */
	public boolean isFlagged() {
		Item2 locator = getLocator();
		return locator != null && locator.isFlagged();
	}

	public InteractionMode parseInteractionMode(String name) {
		return InteractionMode.parse(name);
	}

	public void setShowCompass(boolean show) {
		showCompass = show;
		refresh();
	}

	public void setShowScale(boolean show) {
		showScale = show;
		refresh();
	}

	public void setShowTitle(boolean show) {
		showTitle = show;
		refresh();
	}

	public void setShowBorder(boolean show) {
		showBorder = show;
		setBorder(show ? javax.swing.BorderFactory.createLineBorder(getBorderColor()) : null);
	}

	// ---- how the view shows in its dock ----

	/** Whether a right click opens the view's context menu. */
	protected boolean contextMenuEnabled = true;
	/** What a double click in the view runs; null for nothing. */
	protected javax.swing.Action defaultAction;
	private boolean searchBarShown = true, filterBarShown = true, detachable = true, pinnable = true, exportable = true,
			selectionEnabled = true;
	private String iconKey = "", captionKey = "";

	public boolean isSearchBarShown() {
		return searchBarShown;
	}

	public void setSearchBarShown(boolean shown) {
		searchBarShown = shown;
	}

	public boolean isFilterBarShown() {
		return filterBarShown;
	}

	public void setFilterBarShown(boolean shown) {
		filterBarShown = shown;
	}

	/** Whether the view can be taken out of its dock into a window of its own. */
	public boolean isDetachable() {
		return detachable;
	}

	public void setDetachable(boolean detachable) {
		this.detachable = detachable;
	}

	public boolean isPinnable() {
		return pinnable;
	}

	public void setPinnable(boolean pinnable) {
		this.pinnable = pinnable;
	}

	/** Whether what the view shows can be exported (as an image). */
	public boolean isViewExportable() {
		return exportable;
	}

	public void setExportable(boolean exportable) {
		this.exportable = exportable;
	}

	/** Whether clicks in the view select objects. */
	public boolean isSelectionEnabled() {
		return selectionEnabled;
	}

	public void setSelectionEnabled(boolean enabled) {
		selectionEnabled = enabled;
	}

	/** Key of the icon the dock shows for the view. */
	public String getIconKey() {
		return iconKey;
	}

	public void setIconKey(String key) {
		iconKey = key == null ? "" : key;
	}

	/** Key of the view's localized caption; empty for the view's name. */
	public String getCaptionKey() {
		return captionKey;
	}

	public void setCaptionKey(String key) {
		captionKey = key == null ? "" : key;
	}

	/** The component that shows the view's canvas, as {@link #getCanvas()}. */
	public Picture getCanvasComponent() {
		return getCanvas();
	}

	/** The change of the camera the view reports. */
	protected CameraEvent cameraEvent;

	public void setCameraEvent(CameraEvent event) {
		cameraEvent = event;
		// Setting the camera event also makes the view listen to that kind.
		listenTo(event);
	}

	/** Whether this is the view being edited, as {@link #isActiveWindow()}. */
	public boolean isCurrent() {
		return isActiveWindow();
	}

	public void setNavigationEnabled(boolean enabled) {
		getCanvas().setNavigationEnabled(enabled);
	}

	public void setZoomEnabled(boolean enabled) {
		getCanvas().setZoomEnabled(enabled);
	}

	public void setRotationEnabled(boolean enabled) {
		getCanvas().setRotateEnabled(enabled);
	}

	public void setPanEnabled(boolean enabled) {
		getCanvas().setPanEnabled(enabled);
	}

	private boolean docked = true, loadOnStart;

	public boolean isDocked() {
		return docked;
	}

	/** Whether the view sits in the dock (or floats in a window of its own). */
	public void setDocked(boolean docked) {
		this.docked = docked;
	}

	public boolean isLoadOnStart() {
		return loadOnStart;
	}

	/** Whether the view loads its content when the application starts. */
	public void setLoadOnStart(boolean load) {
		loadOnStart = load;
	}

	/** Draws the view with the camera as it is now. */
	public void updateView() {
		getCanvas().repaintScene();
		scheduleRepaint();
	}

	/** Makes the view react to changes of the camera of the given kind. */
	public void listenTo(CameraEvent event) {
		cameraEvents.add(event);
	}

	public void enableCameraEvent(CameraEvent event) {
		listenTo(event);
	}

	public boolean listensTo(CameraEvent event) {
		return cameraEvents.contains(event);
	}

	public void setAnnotation(Annotation annotation) {
		this.annotation = annotation;
		viewState.lastAnnotation = annotation;
		scheduleRepaint();
	}

	/** Where the overview map sits in the view (top left corner). */
	protected static final java.awt.Point overviewOrigin = new java.awt.Point(10, 10);

	/** Puts the camera at the locator, looking at the point, with the field of view (degrees) when given. */
	protected void applyLocator(Item2 locator, app.math.PointD3 lookAt, Double fieldOfView) {
		Picture c = getCanvas();
		// Degrees are turned into the radians the canvas takes.
		if (fieldOfView != null)
			c.setFieldOfView(Math.toRadians(fieldOfView));
		if (locator != null && lookAt != null)
			c.lookAt(new app.math.PointD3(locator.getPosition()), null, lookAt, locator.getSettings(), false, true);
	}

	/** The small overview map of the view; null when it has none. */
	public OverviewMap getOverview() {
		return overview;
	}

	public void setMoveMode(MoveMode mode) {
		applyMode(mode);
	}

	/** Ends the building of the view. */
	protected void finishSetup() {
		initialized = true;
		afterInit();
	}

	public boolean isInitialized() {
		return initialized;
	}

	public boolean isRendering() {
		return initialized && renderState.active && isReady();
	}

	/** Keeps the attributes read from a saved view as client properties of the view. */
	public void applyAttributes(java.util.Map<String, String> attributes) {
		if (attributes != null)
			attributes.forEach(this::putClientProperty);
	}

	/** Whether the saved attribute of the key is switched on. */
	public boolean acceptsKey(String key) {
		Object value = key != null ? getClientProperty(key) : null;
		// Only "true", in any case, counts as on; a missing key is off.
		return value != null && Boolean.parseBoolean(value.toString());
	}

	/** Sets the field of view (degrees) from its saved text; repaints when asked. */
	public void applyViewSetting(String fieldOfView, boolean repaint) {
		try {
			// Text that is not a number is logged and changes nothing; the text must not be null.
			getCanvas().setFieldOfView(Math.toRadians(Double.parseDouble(fieldOfView.trim())));
		} catch (NumberFormatException e) {
			Log.LOGGER.warn(e.getMessage());
			return;
		}
		if (repaint)
			scheduleRepaint();
	}

	/** Runs the view's background work one task after the other. */
	protected synchronized java.util.concurrent.ExecutorService getExecutor() {
		// One thread, made on first use, runs the tasks in the order they are given.
		if (executor == null)
			executor = java.util.concurrent.Executors.newSingleThreadExecutor();
		return executor;
	}

	public String getTitle() {
		return getCaption();
	}

	public Project2 getProject() {
		return Session2.getProject();
	}

	/** Shows the panels (set by hand or by the view itself). */
	protected void applyPanels(List<Project2> panels, boolean manual) {
		// The list is copied, so later changes to the caller's list do not change the view; null
		// gives an empty list.
		this.panels = panels != null ? new java.util.ArrayList<>(panels) : new java.util.ArrayList<>();
		manualPanels = manual;
		scheduleRepaint();
	}

	public List<Project2> getPanels() {
		return panels;
	}

	public void refreshOverlay(Settings settings) {
		scheduleRepaint();
	}

	public void select(SceneObject object) {
		Session2.getInstance().select(object);
	}

	/** The point of the scene under the pointer; null when nothing is there. */
	public PickNode pick(int x, int y, Acceptor acceptor, boolean lists, boolean listening, int hint, boolean visibleOnly) {
		Picture c = getCanvas();
		app.math.PointD3 origin = new app.math.PointD3();
		app.math.Vec3d direction = new app.math.Vec3d();
		c.unproject(x, y, x, y, null, origin, null, direction, null);
		// The ray runs through the pixel, from the unprojected origin along the direction; only
		// geometry is picked.
		return c.pick(new Ray(origin, direction), org.jogamp.java3d.PickInfo.PICK_GEOMETRY, false, 0, visibleOnly);
	}

	/** Shows the entry (locator in the format) with the renderer. */
	public void showEntry(LocatorBinding entry, ImageFormat2 format, Config4 renderer, FadeEffect fade) {
		currentFormat = format;
		renderState.attach(renderer);
		onRendererUpdate(renderer);
	}

	/** The marker this view shows of itself in the other view; none by default. */
	public org.jogamp.java3d.BranchGroup createMarker(AudioDevice other, org.jogamp.java3d.BranchGroup group) {
		return null;
	}

	public org.jogamp.java3d.BranchGroup buildGroupFor(AudioDevice other, org.jogamp.java3d.BranchGroup group) {
		return createMarker(other, group);
	}

	/** Opens the view's image in the format. */
	public void openViewpoint(ImageFormat2 format, boolean force, boolean equalLevelExclusive) {
		// The same format is not opened again unless forced, and null is taken only when forced.
		if (force || format != null && !format.equals(currentFormat)) {
			currentFormat = format;
			scheduleRepaint();
		}
	}

	public boolean isLocatorHighlighted() {
		Item2 locator = getLocator();
		return locator != null && locator.isFlagged();
	}

	/** Switches the overlay of the view off (or on). */
	public void updateOverlayIcon(boolean off) {
		viewOptions.overlay.disabled = off;
		repaint();
	}

	/** The menu entries for what lies under the pointer; none by default. */
	public List<MenuEntry> getMenuEntries(InputEvent2 event) {
		return new java.util.ArrayList<>();
	}

	/** The menu entries for what lies under the pointer, as {@link #getMenuEntries}. */
	public List<MenuEntry> findPickables(InputEvent2 event) {
		return getMenuEntries(event);
	}

	/** Whether the setting is switched on for the view, as {@link #acceptsKey}. */
	public boolean hasSetting(String setting) {
		return acceptsKey(setting);
	}

	/** The kind of content the view shows (set by the views that filter it). */
	protected FilterType filterType;

	/** Called when the image is done: the view is no longer busy. */
	public boolean onFinished() {
		setLoading(false);
		return true;
	}

	/** A view takes no dropped files unless it says so (the drop then completes as failed). */
	protected boolean handleFileDrop(java.awt.dnd.DropTargetDropEvent event, List<java.io.File> files, EntryListener listener) {
		return false;
	}

	// ---- the context menu the views share ----

	private static MenuPopup contextMenu;

	/** Shows the menu of the group at (x, y) of the invoker, replacing the menu shown before. */
	public static void showMenu(ActionGroup group, java.awt.Component invoker, int x, int y) {
		if (group == null || invoker == null)
			return;
		// One menu is shared by all views; later calls only give it the new group.
		if (contextMenu == null)
			contextMenu = new MenuPopup(group);
		else
			contextMenu.setModel(group);
		contextMenu.show(invoker, x, y);
	}

	/** Shows the group's menu, as {@link #showMenu}. */
	public static void showPopup(ActionGroup group, java.awt.Component invoker, int x, int y) {
		showMenu(group, invoker, x, y);
	}

	/** Shows the menu again with the group, where it was; nothing when no menu was shown yet. */
	public static void reuseMenu(ActionGroup group) {
		if (contextMenu == null || group == null)
			return;
		contextMenu.setModel(group);
		// The menu is shown again only while the component it was shown over is still on screen.
		if (contextMenu.getInvoker() != null && contextMenu.getInvoker().isShowing())
			contextMenu.setVisible(true);
	}

	/** The group of the menu shown last, or null. */
	public static ActionGroup popupMenu() {
		return contextMenu == null ? null : contextMenu.getModel();
	}

	public static boolean isMenuVisible() {
		return contextMenu != null && contextMenu.isVisible();
	}

	/** Moves the mouse pointer to the point of the screen (where the platform lets a program do so). */
	public static void moveTo(float screenX, float screenY) {
		if (java.awt.GraphicsEnvironment.isHeadless())
			return;
		try {
			// Coordinates are rounded to whole pixels. Where moving the pointer is refused, that
			// is only logged.
			new java.awt.Robot().mouseMove(Math.round(screenX), Math.round(screenY));
		} catch (java.awt.AWTException | SecurityException e) {
			Log.LOGGER.debug("pointer not moved", e);
		}
	}

	// ---- scene root, viewport, render session, info ----

	/** The root of what the view shows: its canvas, whose centre is the centre of the scene seen. */
	public Picture getRoot() {
		return getCanvas();
	}

	/** The viewport of the view as it is now, in the project's space; null before the view has a size. */
	public Viewport getViewport() {
		Picture c = getCanvas();
		return c.getWidth() > 0 && c.getHeight() > 0 ? new Viewport(c, getProject()) : null;
	}

	/** The point cloud rendering of the view: the budget and state the renderer and the performance overlay share. */
	public static class RenderSession {
		/** Holds the render state; made with the default budget on first use. */
		public static class Holder {
			private RenderState2 state;

			public synchronized RenderState2 resolve() {
				// The state is made on the first call; synchronized so callers at the same time
				// share one state.
				if (state == null)
					state = new RenderState2(new Budget(10_000_000L, 1_000_000L, Filter4.SHOW_POINTS, 0));
				return state;
			}
		}

		private final Holder holder = new Holder();

		public Holder getHolder() {
			return holder;
		}
	}

	private final RenderSession session = new RenderSession();

	public RenderSession getSession() {
		return session;
	}

	/** What the log tells of the view. */
	public class ViewInfo {
		public String getSummary() {
			return AudioDevice.this.getClass().getSimpleName() + " '" + getCaption() + "' " + viewType + " " + getWidth() + "x"
					+ getHeight() + ", zoom " + zoom + ", " + projection + (isOpen() ? "" : ", closed") + (busy ? ", busy" : "");
		}
	}

	public ViewInfo getInfo() {
		return new ViewInfo();
	}

	/** The image formats the view asks for: its current format (or the default one) in the scale asked. */
	public class ScaleSettings {
		public ImageFormat2 formatFor(ScaleMode mode) {
			ImageFormat2 base = currentFormat != null ? currentFormat : ImageFormat2.DEFAULT;
			return base.withMode(mode);
		}
	}

	public ScaleSettings getScaleSettings() {
		return new ScaleSettings();
	}
}
