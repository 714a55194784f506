/*
 * Shows an item's cube map as a panorama made of textured quads, rows × rows of them for each cube
 * side, hung under a group that also holds a large, almost fully transparent black sphere. The
 * constructor builds the sphere once. startLoad loads every side's face texture asynchronously
 * and, after all of them and the callback future finish, calls prepareAndLoad. prepareAndLoad
 * builds a fresh tile branch, swaps it in for the previous one and moves the sphere under it
 * before loading the tiles. updateTransform copies the item's rotated transform and position onto
 * both the tile group and the sphere, then reloads the options texture. clearTiles, also reached
 * through dispose, discards the stored texture source, detaches the scene and finishes every
 * recorded tile.
 */
package unnamed;

import app.image.Buffer2;
import app.image.Listener;
import app.image.TextureResource;
import app.math.IntPoint;
import app.math.Matrix4Store;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicLong;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.utils.geometry.Sphere;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Tuple2i;

/**
 * Panorama view built from textured tiles, a grid of them for every cube face, kept centred on the item together
 * with a nearly transparent black sphere.
 */
public class TiledSphereView extends Config4 implements Listener<Object> {
    /**
     * Edge length handed to every TileQuadFactory; it equals the radius the constructor assigns,
     * 135.
     */
    private static final float TILE_SIZE = 135.0F;

    public static final long DELAY_MS = 10L;

    public static final boolean DEBUG = false;

    private static boolean paused;
    public static int retryLimit;
    public static boolean enabled;

    private static final int LEVELS = 4;

    private AtomicLong requestCounter = new AtomicLong();

    /**
     * The initial 500 is replaced by 135 in the constructor before the sphere is sized, and
     * checkRange reads the current value.
     */
    private double radius = 500.0;

    /**
     * Every quad built by buildTiles is appended here so clearTiles can finish it; getTiles hands
     * out this same list, not a copy.
     */
    final List<TexturedQuad> tiles = new ArrayList<>();

    /**
     * Stays null until the first attachTiles, which is how updateTransform knows there is nothing
     * to move yet.
     */
    private TransformGroup tileGroup = null;

    public static final int AXIS_X = 0, AXIS_Y = 1, AXIS_Z = 2;
    /**
     * Replaced by a new branch on each attachTiles; ALLOW_DETACH lets that branch be removed from
     * a live scene.
     */
    private BranchGroup tileRoot;
    private boolean attached;

    private Float minAlpha = .5f;
    private Float epsilon = .01f;
    private Float maxDistance = 500f;

    private final Tuple2i viewport = new IntPoint();
    private boolean loading = false;
    private TextureResource textureSource;

    /**
     * Receives the same matrix as the tile group, so the sphere stays centred on the item.
     */
    private TransformGroup sphereTransform;

    /**
     * Created once here and re-parented under each new tile root by attachTiles.
     */
    private BranchGroup sphereRoot;

    public TiledSphereView(boolean enabled, AudioDevice renderer, Item2 sceneModel) {
        super(sceneModel, renderer, new CircularPlacer(renderer));
        int flag = TileQuadFactory.getFlag();
        // getRenderer resolves to the item's cube map, so construction fails with
        // NullPointerException when getItem gives null or an item without a cube map.
        Objects.requireNonNull(this.getRenderer(), lookupStrings[5]);

        // The sphere is built under the view's lock, and radius is set first because the sphere's
        // size is derived from it.
        synchronized (this) {
            this.radius = 135.0;

            Appearance sphereAppearance = new Appearance();
            sphereAppearance.setPolygonAttributes(new PolygonAttributes(
                    PolygonAttributes.POLYGON_FILL,
                    PolygonAttributes.CULL_BACK,
                    0,
                    false));
            sphereAppearance.setLineAttributes(new LineAttributes(3f, LineAttributes.PATTERN_SOLID, true));
            Material sphereMaterial = new Material();
            sphereMaterial.setDiffuseColor(new Color3f(0, 0, 0));
            sphereAppearance.setMaterial(sphereMaterial);
            // A transparency of .999999 keeps the black sphere in the scene while leaving it
            // almost invisible.
            sphereAppearance.setTransparencyAttributes(new TransparencyAttributes(
                    TransparencyAttributes.FASTEST,
                    .999999f));
            this.sphereTransform = new TransformGroup();
            // Transform writes must be allowed because updateTransform resets this group after it
            // may already be live.
            this.sphereTransform.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
            this.sphereRoot = new BranchGroup();
            this.sphereRoot.setCapability(BranchGroup.ALLOW_DETACH);
            // The radius is RADIUS_SCALE × 135 plus 15, with 150 divisions; if RADIUS_SCALE were
            // 1, the sphere radius would be 150.
            final Sphere sphere = new Sphere((float) (Geometry2.RADIUS_SCALE * this.radius) + 15, 150, sphereAppearance);
            sphereTransform.addChild(sphere);
            this.sphereRoot.addChild(sphereTransform);
        }
        // The flag read from the factory at the start is incremented and stored back only when
        // Counter.get() is nonzero; otherwise the factory's value is left unchanged.
        if (Counter.get() != 0) {
            flag++;
            TileQuadFactory.setFlag(flag);
        }
    }

    @Override
    protected List<TexturedQuad> getTiles() {
        return tiles;
    }

    @Override
    public synchronized void dispose() {
        // Disposal only tears down the tiles, the stored texture source and the scene attachment;
        // the sphere objects stay referenced by this view.
        clearTiles();
    }

    public synchronized void clearTiles() {
        try {
            // Only a source passed to loadTexture can be discarded here, because the default
            // fallback is never stored.
            if(textureSource != null) {
                textureSource.discard(true);
            }
            // Detaching is attempted only while the scale group still hangs under a parent.
            if(this.DEFAULT_SCALE.getParent() != null) {
                detachScene();
            }
            // Each tile is finished before the list is emptied, so no quad is dropped without
            // finish being called.
            tiles.forEach(TexturedQuad::finish);
            tiles.clear();
        } catch (NullPointerException e) {
            // a partly built view has nothing more to clear
        }
    }

    @Override
    protected CompletableFuture<Boolean> startLoad(LocatorBinding locatorBinding, ImageFormat2 loadFormat, boolean allFilesFound, LoadCallback callback, long requestId) {
        long begin = System.currentTimeMillis();

        Item2 item = this.getItem();
        CubeMapTexture shape = item.getCubeMap();

        // Without a cube map, the callback is still completed and the result is false, so callers
        // waiting on either are released.
        if (shape == null) {
            if (callback != null) {
                callback.done();
            }
            Log.LOGGER.error(CollectionUtils.format(lookupStrings[4], new Object[]{item.getName()}));
            return CompletableFuture.completedFuture(false);
        }

        String name = item.getName();
        // From here on, the view is marked started and receives the item's events as a listener.
        this.started = true;
        item.addListener(this);

        List<CompletableFuture<?>> tileLoadingFutures = new ArrayList<>();
        List<CompletableFuture<?>> faceLoadingFutures = new ArrayList<>();

        // The callback future is joined with the face loads, so tile building waits for it as
        // well.
        CompletableFuture<?> blocker = CollectionUtils.withCallback(callback, CompletableFuture.completedFuture(false));
        faceLoadingFutures.add(blocker);

        for (Side face: Side.values() ) {
            // One asynchronous face load per cube side, in the requested format.
            CompletableFuture<Texture> faceLoadingFuture = shape.loadFor(face, loadFormat).loadAsync();
            faceLoadingFutures.add(faceLoadingFuture);
        }
        // prepareAndLoad runs only if every joined future completes normally; if any fails,
        // thenAccept skips it and the failure passes to the exceptionally stage below.
        CompletableFuture<Void> tileLoadingFuture = CollectionUtils.allOf(faceLoadingFutures).thenAccept(voids -> this.prepareAndLoad(locatorBinding, loadFormat, allFilesFound, callback, item));
        tileLoadingFutures.add(tileLoadingFuture);

        // exceptionally logs the elapsed time and the cause, then recovers with null. The final
        // stage therefore still runs, calls done on the callback and reports whether the options
        // are ready.
        return CollectionUtils.allOf(tileLoadingFutures)
                              .exceptionally(throwable -> {
                                  Log.logElapsed(CollectionUtils.format(lookupStrings[0], new Object[]{name, requestId}), begin);
                                  Log.LOGGER.error(CollectionUtils.format(lookupStrings[3], new Object[]{name, Log.describe(throwable)}));
                                  return null;
                              })
                              .thenApplyAsync(aVoid -> {
                                  if (callback != null) { callback.done(); }
                                  boolean res = this.getOptions().isReady();
                                  Log.logElapsed(CollectionUtils.format(lookupStrings[2], new Object[]{name, requestId}), begin);
                                  return res;
                              });

    }

    /**
     * Called from the thenAccept stage in startLoad, so it runs on whichever thread completes the
     * last joined future, or on the caller's thread if all were already done.
     */
    private void prepareAndLoad(LocatorBinding locatorBinding, ImageFormat2 loadFormat, boolean allFilesFound, LoadCallback callback, Item2 item) {
        attachTiles(item, loadFormat);
        loadTiles(locatorBinding, loadFormat, allFilesFound, callback, item);
    }

    private void attachTiles(Item2 item, ImageFormat2 loadFormat) {
        double scaleFactor = (radius)/ Geometry2.UNIT_SIZE;
        final CubeMapTexture shape = item.getCubeMap();
        // The cube map is read again because it may have changed since startLoad checked it; on
        // null, the previous tile branch stays in place.
        if(shape == null) {
            Log.LOGGER.error(CollectionUtils.format(lookupStrings[1], new Object[]{item.getName()}));
            return;
        }

        // The old branch is kept aside so it is removed only after its replacement has been built
        // and positioned.
        BranchGroup oldBranchGroup = this.tileRoot;
        this.tileGroup = new TransformGroup();
        this.tileRoot = new BranchGroup();
        tileRoot.setCapability(BranchGroup.ALLOW_DETACH);
        this.tileGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        this.tileGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        this.tileGroup.setPickable(true);
        tileRoot.addChild(tileGroup);
        buildTiles(loadFormat, scaleFactor, shape);
        // Positions the new tile group before it goes live under the scale group.
        updateTransform();
        this.DEFAULT_SCALE.removeChild(oldBranchGroup);
        // The sphere's branch is moved from the previous tile root into the new one; the
        // ALLOW_DETACH set in the constructor permits the detach.
        if(tileRoot.indexOfChild(this.sphereRoot) == -1) {
            this.sphereRoot.detach();
            tileRoot.addChild(this.sphereRoot);
        }
        // Adding only when absent keeps the tile root from being attached twice.
        if(this.DEFAULT_SCALE.indexOfChild(this.tileRoot) == -1) {
            this.DEFAULT_SCALE.addChild(tileRoot);
        }

    }

    private void buildTiles(ImageFormat2 loadFormat, double scaleFactor, CubeMapTexture shape) {
        /* for each face in cube */
        int rows = shape.countPages();
        for (Side side: Side.values()) {
            TileQuadFactory factory = new TileQuadFactory(shape, side, TILE_SIZE, this, loadFormat);

            /* for each tile in the face grid */
            for(int tileIndex = 0; tileIndex < rows * rows; tileIndex++) {
                // The first argument is tileIndex % rows and the second tileIndex / rows; with
                // rows = 4, index 6 gives (2, 1), so the loop walks one full row before moving to
                // the next.
                TexturedQuad tex = factory.createTile(tileIndex % rows, tileIndex / rows);
                // Each quad's group goes under the shared transform group, and the quad itself
                // goes into tiles so clearTiles can finish it later.
                this.tileGroup.addChild(tex.group);
                tiles.add(tex);
            }
        }
    }

    /**
     * Updates the position and orientation of the tile group and the sphere from the item, so they stay centred on
     * it.
     */
    @Override
    public void updateTransform() {
        if (this.tileGroup == null) {
            return;
        }

        Matrix4Store transform = this.getItem().getTransform();
        ArrayUtils.rotate(transform, -Math.PI / 2);

        transform.setTranslation(this.getItem().getPosition().toVector());

        Transform3D trans = new Transform3D(transform);
        // The tile group and the sphere each get their own Transform3D, built from the same
        // matrix.
        tileGroup.setTransform(trans);

        if(this.sphereTransform != null) {
            this.sphereTransform.setTransform(new Transform3D(transform));
        }


        // Every transform update also reloads the options texture, and the returned future is not
        // waited on.
        this.loadTexture(this.getOptions().getTexture());
    }

    public CompletableFuture<Texture> loadTexture(TextureResource source) {
        // The caller's value, null included, is stored before the fallback, so clearTiles only
        // ever discards a source given here.
        this.textureSource = source;
        if(source == null) {
            source = TextureResource.getDefault();
        }

        return source.loadAsync();
    }

    @Override
    public void onUpdate(ReconstructionTask task, boolean flag) {}

    @Override
    public boolean checkRange(Picture picture, boolean flag) {
        // The range test uses the current radius, 135 after construction.
        return this.isInRange(picture, (float) radius, flag);
    }

    @Override
    protected boolean allowsUpdate() { return false; }

    @Override
    public boolean isAttached(Buffer2<?> buffer) {
        // The buffer argument is not consulted; the answer depends only on the scale group being
        // live or the view being visible.
        return this.DEFAULT_SCALE.isLive() || this.isVisible();
    }

    @Override
    public boolean isDirty() {
        return false;
    }

    private void clearState() {
        return;
    }

    @Override
    protected final CubeMapTexture getRenderer() {
        // Resolves through the item on every call, so it follows whichever cube map the item
        // currently has, or gives null when there is no item.
        return this.getItem() != null
                ? this.getItem().getCubeMap()
                : null;
    }

    private static final String[] lookupStrings;

    static {
        // Six-slot message table, indexed by the constructor's null check and by the load log
        // calls; every slot holds an empty string until the loop stores into it.
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = 'C';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer: while (true) {
            if (encoded.length() == 0) { lookupStrings = decoded; break outer; }
            int key = 112;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int index = 0;
                int roundKey = key;
                int checkEnd;
                if (limit <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    lookupStrings = decoded;
                                    // The three static flags are assigned only on this exit of the
                                    // loop, together with publishing the table.
                                    paused = false;
                                    retryLimit = 25;
                                    enabled = true;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u001f';
                                    offset = -1;
                                    break;
                            }
                            key = 77;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = roundKey;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 92;
                                break;
                            case 1:
                                mask = 52;
                                break;
                            case 2:
                                mask = 32;
                                break;
                            case 3:
                                mask = 81;
                                break;
                            case 4:
                                mask = 21;
                                break;
                            case 5:
                                mask = 86;
                                break;
                            default:
                                mask = 26;
                                break;
                        }
                        target[position] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        if (roundKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = roundKey;
                        target = buffer;
                        position = roundKey;
                    }
                }
            }
        }
    }

    private static NullPointerException rethrow(NullPointerException e) { return e; }

}
