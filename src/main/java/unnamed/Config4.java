package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jogamp.java3d.BranchGroup;

/**
 * The renderer of a view and its settings: whether it is active and enabled, whether it is loading,
 * the scene group it draws, and the tiles (fading shapes) placed in it.
 */
public class Config4 {

	/** Largest image side a renderer makes, in pixels. */
	public static final int MAX_SIZE = 8192;
	/**
	 * Read once when each renderer is made; changing them later leaves existing renderers as they
	 * are.
	 */
	public static volatile boolean defaultActive = true, defaultEnabled = true, overlayEnabled = true;
	/** Whether tiles fade in when they are shown. */
	public static volatile boolean fadeEnabled = true;

	/** The appearance the tiles of the renderer start from. */
	public org.jogamp.java3d.Appearance defaultAppearance = new org.jogamp.java3d.Appearance();

	/** The scene group the renderer draws. */
	public BranchGroup sceneGroup = new BranchGroup();
	/** The group the scaled content (the tiles) hangs in. */
	protected final BranchGroup DEFAULT_SCALE = new BranchGroup();
	/** Whether loading has started. */
	protected boolean started;
	private final List<FadingShape> tiles = new ArrayList<>();
	private Item2 model;
	private AudioDevice renderer;
	private BasePlacer placer;
	private Picture picture;
	private boolean active = defaultActive, enabled = defaultEnabled, loading, framePrepared, disposed;
	private long frames;

	public Config4() {
		// Set before the group goes live, so tiles can still be added and removed afterwards; Java
		// 3D refuses capability changes on live or compiled nodes.
		DEFAULT_SCALE.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		DEFAULT_SCALE.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
	}

	/** A renderer of the item (a locator) on the device, whose tiles the placer places. */
	public Config4(Item2 model, AudioDevice renderer, BasePlacer placer) {
		this();
		this.model = model;
		this.renderer = renderer;
		this.placer = placer;
		// The placer is told its model only after the fields are set.
		if (placer != null)
			placer.setModel(this);
	}

	public Item2 getItem() {
		return model;
	}

	public AudioDevice getDevice() {
		return renderer;
	}

	public BasePlacer getPlacer() {
		return placer;
	}

	/** The options the renderer loads with: itself (see {@link #isReady()}). */
	public Config4 getOptions() {
		return this;
	}

	/** The whole image of the item as one texture, shown until the tiles are there; null without an image. */
	public app.image.TextureResource getTexture() {
		java.nio.file.Path path = model == null ? null : model.getPath();
		return path == null ? null : app.image.TextureResource.fromPath(path, null);
	}

	/** Whether the renderer has what it shows: it is active and not loading. */
	public boolean isReady() {
		return isActive() && !loading;
	}

	/** Shows the renderer's content in the picture (or hides it). */
	public void attach(Picture picture, boolean visible) {
		// Hiding drops the picture, so isVisible then reports false.
		this.picture = visible ? picture : null;
		refresh();
	}

	public Picture getPicture() {
		return picture;
	}

	public boolean isActive() {
		// A disposed renderer is never active again, whatever setActive is given.
		return active && !disposed;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	protected List<? extends FadingShape> getTiles() {
		// Read-only view; tiles come in only through addTile, which skips null and duplicates.
		return Collections.unmodifiableList(tiles);
	}

	public void addTile(FadingShape tile) {
		if (tile != null && !tiles.contains(tile))
			tiles.add(tile);
	}

	/** Gets the next frame ready: it will be drawn by the next update. */
	public void prepareFrame() {
		framePrepared = true;
	}

	/** Draws the prepared frame. */
	public void update() {
		// While inactive a prepared frame waits; the first update after becoming active again
		// draws it.
		if (framePrepared && isActive()) {
			frames++;
			framePrepared = false;
		}
	}

	public long getFrameCount() {
		return frames;
	}

	public void refresh() {
		prepareFrame();
		update();
	}

	/** Puts the view back to its start: no tiles, nothing loading. */
	public void resetView() {
		tiles.clear();
		loading = false;
		refresh();
	}

	public void release() {
		tiles.clear();
	}

	private SpaceRef space;

	/** The space the image is shown in, or null for the locator's own. */
	public SpaceRef getSpace() {
		return space;
	}

	/** Shows the image in the space; with {@code reset} the view starts again from its start. */
	public void applySpace(SpaceRef space, boolean reset) {
		this.space = space;
		if (reset)
			resetView();
		else
			refresh();
	}

	private ImageFormat2 format;
	private boolean flagged;

	public ImageFormat2 getFormat() {
		return format;
	}

	/** Sets the format the image is shown in; the next frame draws it. */
	public void setFormat(ImageFormat2 format) {
		this.format = format;
		prepareFrame();
	}

	/** Whether the image is drawn highlighted (the locator is flagged). */
	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * Draws the frame for the canvas (attaching to it first); tells whether anything was drawn.
	 * With {@code force} a frame is prepared first.
	 */
	public boolean updateViewport(Picture picture, boolean force) {
		if (picture != null && picture != this.picture)
			attach(picture, true);
		if (force)
			prepareFrame();
		long before = frames;
		update();
		// True only if this call drew; e.g. 5 frames before and 6 after gives true.
		return frames > before;
	}

	/**
	 * Starts loading the entry in the format; the view shows it once it is ready.
	 * @return the time (ms) the loading started
	 */
	public long load(LocatorBinding entry, ImageFormat2 format, boolean flagged, FadeEffect fade) {
		final long start = System.currentTimeMillis();
		this.format = format;
		this.flagged = flagged;
		loading = true;
		// loading is cleared later on the event thread, so isReady stays false until then;
		// disposed is checked there because dispose may run first.
		javax.swing.SwingUtilities.invokeLater(() -> {
			loading = false;
			if (renderer != null && !disposed)
				renderer.showEntry(entry, format, this, fade);
		});
		return start;
	}

	public void dispose() {
		release();
		disposed = true;
		sceneGroup = new BranchGroup();
	}

	// ---- views that load and place their content themselves ----

	/** The texture the renderer shows: the item's cube map, or null without an item. */
	protected BaseTexture getRenderer() {
		return model == null ? null : model.getCubeMap();
	}

	/** Takes the renderer's scaled content out of the group it hangs in. */
	public void detachScene() {
		// Removed only when the parent is a Group; otherwise nothing happens.
		if (DEFAULT_SCALE.getParent() instanceof org.jogamp.java3d.Group parent)
			parent.removeChild(DEFAULT_SCALE);
	}

	/**
	 * Starts loading the entry in the format (whether all its files were found or not); the callback is told
	 * when the loading is done. The future tells whether the renderer is ready then.
	 */
	protected java.util.concurrent.CompletableFuture<Boolean> startLoad(LocatorBinding entry, ImageFormat2 format, boolean allFilesFound,
			LoadCallback callback, long requestId) {
		started = true;
		// Tiles load off the event thread; the readiness check is queued on the event thread after
		// the one load queued, so isReady sees loading cleared.
		return CollectionUtils.withCallback(callback, java.util.concurrent.CompletableFuture.runAsync(() -> {
			loadTiles(entry, format, allFilesFound, callback, model);
		}).thenCompose(done -> {
			// the load finishes on the event thread; ask there, after it
			java.util.concurrent.CompletableFuture<Boolean> ready = new java.util.concurrent.CompletableFuture<>();
			javax.swing.SwingUtilities.invokeLater(() -> ready.complete(isReady()));
			return ready;
		}));
	}

	/** Shows the tiles (their textures load) and the entry of the item in the format on the device. */
	protected void loadTiles(LocatorBinding entry, ImageFormat2 format, boolean allFilesFound, LoadCallback callback, Item2 item) {
		if (!allFilesFound)
			Log.LOGGER.warn("some tiles of " + (item == null ? null : item.getName()) + " are missing");
		for (FadingShape tile : getTiles())
			tile.setVisibility(Visibility.SHOWN);
		// Passes the stored flag, so the flag from the last load carries over; no fade is used.
		load(entry, format, flagged, null);
	}

	/** Places the renderer's content after its item moved: the next frame draws it. */
	public void updateTransform() {
		refresh();
	}

	/** Told that a reconstruction task of the item has new images; done (flag), the view loads them anew. */
	public void onUpdate(ReconstructionTask task, boolean flag) {
		if (flag)
			resetView();
		else
			refresh();
	}

	/** Whether the picture's eye is where the renderer is seen from; a renderer without a range of its own is seen from anywhere. */
	public boolean checkRange(Picture picture, boolean flag) {
		// An infinite radius puts every eye position in range; only a missing picture, item or eye
		// falls back to the flag.
		return isInRange(picture, Float.POSITIVE_INFINITY, flag);
	}

	/** Whether the picture's eye is within the radius of the item; without a picture or an item, the flag answers. */
	public boolean isInRange(Picture picture, float radius, boolean flag) {
		if (picture == null || model == null || picture.getEyePosition() == null)
			return flag;
		// A distance equal to the radius counts as in range.
		return picture.getEyePosition().distance(model.getPosition()) <= radius;
	}

	/** Whether the renderer redraws when its item changes. */
	protected boolean allowsUpdate() {
		return isEnabled();
	}

	/** Whether the renderer still wants to hear of the resource: while its content is in a live scene. */
	public boolean isAttached(app.image.Buffer2<?> buffer) {
		// The buffer itself is not looked at; only whether the scaled group is live.
		return DEFAULT_SCALE.isLive();
	}

	/** Same as {@link #isAttached}, for renderers that listen to their resources. */
	public boolean matches(app.image.Buffer2<? extends Object> resource) {
		return isAttached(resource);
	}

	/** Whether the renderer's content is shown: active, enabled and attached to a picture. */
	public boolean isVisible() {
		return isActive() && enabled && picture != null;
	}

	/** Whether a prepared frame waits to be drawn. */
	public boolean isDirty() {
		return framePrepared;
	}
}
