/*
 * Runs a batch on a background task that turns each point, direction and settings entry into a
 * named node inserted into the project archive. For each entry still pending, the shared
 * RecordWriter is aimed at the entry's point and direction, and RouteGenerator.detect yields a
 * render state. The state's grid scene is deleted, and its sink feature is materialized, inserted
 * and stamped. Later entries whose transformed point falls inside the new node's faces are marked
 * done and never visited. With flagD a wall around those faces also joins filterList as an
 * exclusion filter, so it shapes every later detection.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.math.PointD3;
import app.math.PointF3;
import app.math.Vec3d;

/**
 * One instance serves a single run: doInBackground mutates doneFlags, filterList and the writer as
 * it goes.
 */
public class BatchRecordTask extends BackgroundTask {

    /**
     * Returns the live list, so callers also see any walls that doInBackground appended.
     */
    public List<AbstractTool> getFilters() {
        return filterList;
    }

    private EntryListener taskHandle;
    private ReporterFactory controller;
    private Settings project;
    /**
     * A private list holding the caller's entries, so later changes to the caller's list do not
     * shift these indices.
     */
    private List<NearestResult<PointD3, Vec3d, Settings>> itemEntries;
    /**
     * Indexed like itemEntries. An entry becomes true once it is processed or covered by an
     * earlier node's faces, and the next-entry scan skips true entries.
     */
    private boolean[] doneFlags;
    /**
     * True for an entry whose detection gave no sink feature. Set false when a feature was
     * inserted.
     */
    private boolean[] skippedFlags;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private int sampleCount;
    private RecordWriter recordWriter;
    private List<AbstractTool> filterList;
    /**
     * Nine entries filled by the static block. They serve as controller messages, the item name
     * prefix, a detect label prefix, a property key and an attachment name.
     */
    private static final String[] stringTable;

    public BatchRecordTask(Settings project, List<NearestResult<PointD3, Vec3d, Settings>> itemEntries, List<AbstractTool> filters,
                           boolean flagE, int sampleCount, boolean flagD, boolean closedPath, boolean flagA, boolean flagB,
                           boolean flagC, boolean pathRecordVerbose, ProgressPanel progressPanel) {
        super(progressPanel);
        // The shared state value is read before the fields are set and is written back only when
        // Counter.pendingCount is non-zero.
        int col = BackgroundTask.currentStateValue();

        this.project = project;
        // With no current AppContext3, controller stays null.
        if (AppContext3.current() != null) {
            controller = AppContext3.current().getController();
        }
        this.itemEntries = new ArrayList<>();
        this.itemEntries.addAll(itemEntries);
        this.filterList = new ArrayList<>();
        this.filterList.addAll(filters);
        // Both arrays are sized from the copied list, so their indices match itemEntries.
        this.doneFlags = new boolean[this.itemEntries.size()];
        this.skippedFlags = new boolean[this.itemEntries.size()];

        this.flagD = flagD;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;

        // The writer is shared by every entry; its source and direction are replaced per entry in
        // doInBackground.
        recordWriter = new RecordWriter(this.flagA, false, this.flagC, pathRecordVerbose);

        boolean doClose = closedPath;
        recordWriter.closed = doClose;
        recordWriter.setConfig(Session2.getConfig());
        recordWriter.path = project.getPath();
        recordWriter.verbose = pathRecordVerbose;
        this.flagE = flagE;
        this.sampleCount = sampleCount;

        // advance the shared task state
        int count = Counter.pendingCount();
        // Advances the shared state by exactly one step.
        if (count != 0) {
            col++;
            BackgroundTask.applyState(col);
        }
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();

        setProgress(0);
        // Initialize progress property.
        taskHandle = controller.open(new Object[]{stringTable[5], 0});
        // The panel's button is bound to this task through BatchProgressAction.
        if (progressPanel != null) {
            progressPanel.update(true, true, true, LocalizedText.format(stringTable[1], new Object[0]), 0);
            BatchProgressAction progressAction = new BatchProgressAction(this, "");
            progressPanel.setButtonAction(progressAction);
        }

        AppContext3 appContext = AppContext3.current();
        // The archive is opened once; the document resolved from its root receives every inserted
        // node.
        ArchiveState store = project.getArchive().open(true);

        Camera camera = project.getCamera();
        Document2 doc = camera.fromArchive(store.getRoot());

        // The number appended to the name prefix. It grows only when detection gives a feature, so
        // entries 0 and 2 producing features are named prefix+1 and prefix+2.
        int mark2 = 1;

        int size = itemEntries.size();

        // itemEntries must be non-empty, because the first pass calls get(0) before any size
        // check.
        int index = 0;

        while (true) {

            // Checked once per entry, before its work. This path returns without posting
            // completion or releasing taskHandle.
            if (isCancelled()) {
                setBusy(true);
                return null;
            }
            setBusy(false);

            String prefix = stringTable[3];
            String itemId = prefix + mark2;

            NearestResult<PointD3, Vec3d, Settings> entry = itemEntries.get(index);
            recordWriter.setSource(entry.getPoint(), entry.getProject());
            recordWriter.direction = entry.getVector();

            // detect receives the current filterList, including walls added for earlier entries,
            // plus a label made of stringTable[8] and the item id.
            RenderState state = RouteGenerator.detect(recordWriter, 2, filterList, flagE, sampleCount, flagB, false, doc,
                    stringTable[8] + itemId);

            // A grid scene carried by the state is removed through DELETE_ITEMS before the sink is
            // handled.
            if (state != null) {
                Scene2 scene = state.grid;
                if (scene != null) {
                    List<Scene2> items = new ArrayList<>();
                    items.add(scene);
                    AppContext3.current().execute(ActionType.DELETE_ITEMS, items);
                }
            }

            Feature filter = (state != null) ? state.sink : null;
            if (filter != null) {
                // This first materialization, without the app context, serves only the Plane test
                // and solve. The inserted node comes from a second materialization that is given
                // appContext.
                Node4 item = filter.materialize(true, null, doc.getSettings(), false, false);

                SolverBase solver = null;
                if (item instanceof Plane) {
                    Plane plane = (Plane)item;

                    // solve fills this map, and every non-null value is invalidated right after.
                    Map<OctreeNode2, OctreeNode2> octrees = new HashMap<>();
                    solver = plane.solve(recordWriter.getPoints(), filterList, flagE, sampleCount, octrees, 2);

                    // release the octrees built while solving
                    for (Map.Entry<OctreeNode2, OctreeNode2> tree : octrees.entrySet()) {
                        OctreeNode2 value = tree.getValue();
                        if (value != null) {
                            value.invalidate();
                        }
                    }
                }

                Feature toAdd = filter;
                // With flagC the feature is resolved against the document's context. A null result
                // skips insertion, but the name counter still advances and the entry is still
                // marked done.
                if (flagC) {
                    toAdd = RouteGenerator.resolveFeature(filter, doc.getContext(), recordWriter, false);
                }

                if (toAdd != null) {
                    if (toAdd.handler != null) {
                        toAdd.handler.execute();
                    }

                    Node4 node = toAdd.materialize(true, appContext, doc.getSettings(), false, true);

                    if (flagC) {
                        if (node instanceof Scene2) {
                            ((Scene2)node).setVisible(true);
                        }
                    }

                    // The third entry to yield a feature is named prefix+3 and dated now.
                    node.setName(itemId, false);
                    node.setDate(new Date());

                    // solver is non-null only when the first materialization was a Plane.
                    if (solver != null) {
                        node.setProperty(stringTable[2], solver.toString(), false);
                    }

                    // The node is inserted under doc, and the camera is then notified that the
                    // group changed.
                    project.getArchive().insertNode(node, doc, new Option2(true, true, false), true, -1, null);
                    camera.notifyChange(ChangeKind.GROUP_MODIFIED, doc, false);

                    // Faces come from the detected filter, not from the resolved toAdd.
                    List<Face> faces = filter.collectItems(false);

                    // A wall is built only when the faces yield a profile. It uses twice the point
                    // tolerance, is attached to the node, and is added as an EXCLUDE filter for
                    // later detections.
                    if (flagD) {
                        ExportProfile profile = new PolygonPixelSource(faces, false).getHeader();
                        if (profile != null) {
                            WallPolygon wallPolygon = renderWall(faces, 2.0 * Constants.POINT_TOLERANCE, doc.getContext());
                            wallPolygon.attachTo(stringTable[6], node, false);
                            filterList.add(new Filter3(wallPolygon, CollisionMode.EXCLUDE));
                        }
                    }

                    PolygonPixelSource pixelSource = new PolygonPixelSource(faces, false);

                    // exclude other items that would be within the filter area

                    for (int i = index + 1; i < size; i++) {

                        if (doneFlags[i]) {
                            continue;
                        }

                        // transform the original point to the destination coordinate system
                        PointD3 pp = Session2.transform(itemEntries.get(i).getPoint(), itemEntries.get(i).getProject(), doc.getSettings());

                        // A covered entry is marked done, so the scan below never selects it for
                        // processing.
                        if (pixelSource.containsPoint(pp.getX(), pp.getY(), pp.getZ(), Constants.POINT_TOLERANCE)) {
                            doneFlags[i] = true;
                        }
                    }

                    skippedFlags[index] = false;
                }

                mark2++;
            } else {
                skippedFlags[index] = true;
            }

            // The current entry is marked done whether or not a node was produced.
            doneFlags[index] = true;

            index++;
            setBusy(true);

            // check if there is another matter to process
            boolean completed = true;
            // Finds the first entry at or after index that is not done. With size 5, after entry 1
            // and with entry 2 covered, index becomes 3. If none is found, the loop ends.
            for (int i = index; i < size; i++) {
                if (doneFlags[i]) {
                    continue;
                }

                completed = false;
                index = i;
                break;
            }

            if (completed) {
                break;
            }

            // update and process background events
            int d = (int)((float)100 * index / size);
            // d is the share of positions passed, truncated to an integer: index 3 of 8 gives
            // 300/8 = 37. publish runs only for non-zero d.
            if (d % 1 == 0 && d != 0) {
                updateProgress(Math.min(d, 100));
                publish(Math.min(d, 100));
            }

            // update the progress if needed
            updateProgress(Math.min(d, 100));

            if (index >= size) {
                break;
            }
        }

        // The final progress is always 100, even when covered entries were skipped.
        setProgress(Math.min(100, 100));

        if (progressPanel != null) {
            progressPanel.setControlsVisible(false);
        }

        ActionListener listener = event -> {};

        // Completion is posted on the handle opened at the start, then the handle is released and
        // a no-op listener is registered under stringTable[7].
        controller.post(taskHandle, new Object[]{stringTable[4], 100});
        controller.release(taskHandle);
        controller.register(stringTable[7], listener);
        return null;
    }

    @Override
    public void abort() {
        // Besides the base abort, the handle opened in doInBackground is released and a new
        // message is opened with stringTable[0].
        super.abort();
        if (progressPanel != null) {
            progressPanel.setControlsVisible(false);
        }

        controller.release(taskHandle);
        controller.open(new Object[]{stringTable[0]});
    }

    // decodes the string table
    static {

        // Arrays.fill leaves no entry null. The loop below runs only for a non-empty source and
        // overwrites entries in order.
        String[] strings = new String[9];
        int type = 0;
        String string = "";
        int length = string.length();
        int num = 26;
        int sIndex = -1;
        int salt = 83;
        boolean lastPart = false;
        java.util.Arrays.fill(strings, "");
        if (string.length() > 0)
        while (true) {
            sIndex++;
            // Chunks are read one by one: sIndex steps over the length char before each chunk, and
            // after a chunk the char at sIndex gives the next chunk's length. Once a source is
            // used up, a second source and salt are used once, and lastPart ends the loop.
            char[] list = string.substring(sIndex, sIndex + num).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 31;
                        break;
                    case 1:
                        key = 88;
                        break;
                    case 2:
                        key = 51;
                        break;
                    case 3:
                        key = 118;
                        break;
                    case 4:
                        key = 71;
                        break;
                    case 5:
                        key = 79;
                        break;
                    default:
                        key = 27;
                        break;
                }
                // Each char is XORed with the salt XORed with one of seven keys, chosen by i % 7.
                list[i] = (char)(list[i] ^ (salt ^ key));
                i++;
            } while (i < list.length);

            strings[type++] = new String(list).intern();

            sIndex += num;
            if (sIndex < length) {
                num = string.charAt(sIndex);
                continue;
            }
            if (lastPart) {
                break;
            }
            string = "";
            length = string.length();
            num = 20;
            sIndex = -1;
            salt = 26;
            lastPart = true;
        }
        // The array is assigned once, at class load.
        stringTable = strings;
    }

    /**
     * A wall enclosing the faces: its base is the faces' outline (world points, those closer than the tolerance
     * to the last one kept dropped) moved down the outline's normal by half the height, and its height the
     * faces' greatest thickness plus twice the tolerance, so the faces lie inside it. Null for fewer than
     * three points or when they span no plane.
     */
    private static WallPolygon renderWall(final List<Face> faces, final double tolerance, final AppContext3 context) {
        final List<PointF3> outline = new java.util.ArrayList<>();
        float thickness = 0f;
        for (final Face face : faces) {
            thickness = Math.max(thickness, face.getThickness(true));
            for (final PointF3 p : face.getPoints(true)) {
                // A point is compared only with the last point kept. For tolerance 0.02, points at
                // 0, 0.01 and 0.03 along a line keep 0 and 0.03.
                if (outline.isEmpty() || outline.get(outline.size() - 1).distance(p) > tolerance) {
                    outline.add(new PointF3(p));
                }
            }
        }
        final ExportProfile plane = outline.size() < 3 ? null : new PolygonPixelSource(outline, false).getHeader();
        if (plane == null) {
            return null;
        }
        // With thickness 0.4 and tolerance 0.01, the height is 0.42, and each point moves 0.21
        // against the normal.
        final double height = thickness + 2 * tolerance;
        final app.math.Vec3f normal = plane.getZAxisF();
        for (final PointF3 p : outline) {
            p.scaleAdd((float) (-0.5 * height), normal, p);
        }
        final WallPolygon wall = new WallPolygon(context, null);
        wall.rebuildWithNormal(outline, null, normal, height, false);
        return wall;
    }
}
