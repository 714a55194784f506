/*
 * Routes keyboard shortcuts and runs background jobs for the UI it is given. Building an instance
 * installs a key dispatcher that calls back into it. Pause, resume and the toggle methods act on
 * the active audio device or on dockables whose point-of-view window matches the argument.
 * regroupItems and groupItems inspect the curves in a document archive: the first deletes
 * duplicates and turns fillets into bodies in a new group, and the second only logs how the curves
 * fall into direction buckets. The two run*Task methods gather points from the selected source's
 * octree and from registry nodes of type 3201, then start a batch task. The static panels and the
 * string table are shared by every instance and are set up by the static initializer.
 */
package unnamed;

import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import app.math.PointD3;
import app.math.Vec3d;

import javafx.util.Pair;

/**
 * Контроллер горячих клавиш и фоновых заданий.
 */
public class ShortcutController {

    /**
     * The UI passed to the constructor. It supplies the active device, the dock manager, perform
     * actions and the progress panel used by the batch tasks.
     */
    AbstractUi app = null;
    private Helpers helpers = null;

    /**
     * These values equal the AWT virtual key codes KeyEvent.VK_W and KeyEvent.VK_Q.
     */
    public static final int KEY_W = 87;
    public static final int KEY_Q = 81;

    /**
     * Shared by all instances and created at most once while non-null, by initPanels; the static
     * initializer sets both to null.
     */
    static PerfOverlay pc;
    static HistogramPanel hpc;
    /**
     * Holds 13 entries, filled by the static initializer and read by index for log messages and
     * panel titles.
     */
    private static final String[] strings;

    /**
     * Конструктор.
     *
     * @param app AbstractUi
     */
    public ShortcutController(final AbstractUi app) {
        // Each new instance adds another dispatcher to the global KeyboardFocusManager, so
        // building several controllers dispatches each key event to all of them.
        this.app = app;
        registerKeyDispatcher();
    }

    public void applyUpdate(AudioDevice dv) {
        // The instanceof check is false for null, so a null device or any non-FilterView device is
        // ignored.
        if (!(dv instanceof FilterView)) {
            return;
        }

        ((FilterView) dv).refresh();
    }

    private void registerKeyDispatcher() {
        try {
            KeyboardFocusManager manager = KeyboardFocusManager.getCurrentKeyboardFocusManager();
            manager.addKeyEventDispatcher(new ShortcutKeyDispatcher(this));
        } catch (final Exception e) {
            Log.LOGGER.error(strings[11] + Log.format(e));
        }
    }

    final void pauseCurrent() {
        // The UI's active device wins; PovWindow.findActive is only a fallback, and the method
        // does nothing when both give null.
        AudioDevice active = app.getActiveDevice();
        if (active == null) {
            active = PovWindow.findActive();
        }
        if (active == null) {
            return;
        }

        active.pause();
    }

    /**
     * Same lookup order as pauseCurrent: the UI's active device first, then PovWindow.findActive.
     */
    final void resumeCurrent() {
        AudioDevice active = app.getActiveDevice();
        if (active == null) {
            active = PovWindow.findActive();
        }
        if (active == null) {
            return;
        }

        active.resume();
    }

    /**
     * Synchronized so two concurrent callers cannot both see null and create duplicate panels.
     * Enabling and balance are reapplied on every call, and every call adds one more window
     * listener to the shown window.
     */
    final synchronized void initPanels() {
        if (pc == null) {
            pc = new PerfOverlay();
            registerPanel(pc, strings[5]);
        }

        if (hpc == null) {
            hpc = new HistogramPanel();
            registerPanel(hpc, strings[7]);
        }

        pc.setEnabled(true);
        hpc.setBalance(true);

        SwingPanelRegistry.showWindow().addWindowListener(new ResetSingletonsOnCloseListener(this));
    }

    private void registerPanel(final BindingFactory panel, final String panelTitle) {
        SwingPanelRegistry.addComponent(panelTitle, panel.getView());
    }

    public void regroupItems() {
        Counter[] counters = DockView.getCounters();
        Settings settings = AppContext4.getSettings();
        ConfigProvider registry = settings.getRegistry();
        Camera camera = settings.getCamera();
        Archive archive = camera.getDocument().getArchive();
        List<BezierCurve> insLines = new ArrayList<>();
        // Collects every BezierCurve in the camera document's archive. The lambda appends to the
        // effectively final list, so the list is later cleared rather than reassigned.
        archive.forEachNode(node -> {
            if (node instanceof BezierCurve) {
                insLines.add((BezierCurve) node);
            }
        });
        if (CollectionUtils.isEmpty(insLines)) {
            return;
        }

        // Очистим слипшиеся линии
        double insDefaultLength = Constants.INS_DEFAULT_LENGTH;
        double cleanupMaxLength = 0.8;
        double cleanupAngle = 0.1;
        // Groups of curves judged duplicates within the 0.8 limit are deleted in one DELETE_ITEMS
        // action before fillets are searched.
        List<BezierCurve[]> duplicates = BezierCurve.findDuplicates(insLines, cleanupMaxLength);
        this.app.perform(ActionType.DELETE_ITEMS, duplicates);
        // The curves are gathered again after the deletion, so the fillet search only sees curves
        // that are still in the archive.
        insLines.clear();
        archive.forEachNode(node -> {
            if (node instanceof BezierCurve) {
                insLines.add((BezierCurve) node);
            }
        });

        List<FilletArc> fillets = FilletArc.findFillets(insLines, insDefaultLength, Constants.TOLERANCE,
                0.5, true, 1.0);
        if (CollectionUtils.isEmpty(fillets)) {
            return;
        }

        // The archive of the instance document is reset before the new group is attached to it.
        Document2 document8 = AppContext4.getInstance(true).getDocument();
        document8.getArchive().reset();

        // One timestamp is shared by the group and by every body created below, so they all carry
        // the same created and modified time.
        Date now = new Date();
        Archive group = new Archive(app);
        group.setName(strings[8], false);
        group.setCreated(now);
        group.setModified(now, false);

        // addGroup returns the document that the fillet bodies are then added to.
        Document2 document = registry.addGroup(group, document8, true);
        int fc = 0;
        for (FilletArc filletArc : fillets) {
            Node4 node = null;
            try {
                // A fillet that throws is logged with its name and description and then skipped
                // through the null check below, so one bad fillet does not stop the others.
                node = filletArc.createBody(true, app, settings, false, false);
            } catch(Exception ex) {
                Log.LOGGER.error(strings[2] + filletArc.getName() + strings[9] + filletArc.getDescription());
            }

            if (node == null) {
                continue;
            }

            // The geometry is rebuilt before the node is named and registered. Nodes without
            // geometry are still added.
            if (node.getGeometry() != null) {
                node.getGeometry().rebuild();
            }
            node.setName(filletArc.getName(), false);
            node.setCreated(now);
            node.setModified(now);
            registry.addNode(node, document, new Option2(true, true, false), true, -1, null);
            fc++;
        }

        // fc counts the bodies actually added. For example, if three fillets are found but two
        // fail, fc is 1 and the change is still fired; if all fail, no GROUP_ADDED event is sent.
        if (fc == 0) {
            return;
        }

        camera.fireChange(ChangeKind.GROUP_ADDED, document, false, null);
    }

    /**
     * Matching is by reference. Every dockable whose point-of-view window is this same object is
     * toggled, and arguments that are not a PovWindow are ignored.
     */
    public void togglePov(Object object) {
        if (object == null) {
            return;
        }

        if (object instanceof PovWindow) {
            PovDockable2[] wins = this.app.getDockManager().getDockables();
            PovDockable2 specimen = null;
            if (wins != null) {
                for (int i = 0; i < wins.length; i++) {
                    if (wins[i].getPov() == object) {
                        wins[i].togglePov();
                    }
                }
            }
        }
    }

    /**
     * Uses the same reference-matching loop as togglePov, but toggles colour.
     */
    public void toggleColor(Object object) {
        if (object == null) {
            return;
        }

        if (object instanceof PovWindow) {
            PovDockable2[] wins = this.app.getDockManager().getDockables();
            PovDockable2 specimen = null;
            if (wins != null) {
                for (int i = 0; i < wins.length; i++) {
                    if (wins[i].getPov() == object) {
                        wins[i].toggleColor();
                    }
                }
            }
        }
    }

    /**
     * Uses the same reference-matching loop as togglePov, but toggles the locked state.
     */
    public void toggleLocked(Object object) {
        if (object == null) {
            return;
        }

        if (object instanceof PovWindow) {
            PovDockable2[] wins = this.app.getDockManager().getDockables();
            PovDockable2 specimen = null;
            if (wins != null) {
                for (int i = 0; i < wins.length; i++) {
                    if (wins[i].getPov() == object) {
                        wins[i].toggleLocked();
                    }
                }
            }
        }
    }

    /**
     * Uses the same reference-matching loop as togglePov, but toggles mark visibility.
     */
    public void toggleMarkVisible(Object object) {
        if (object == null) {
            return;
        }

        if (object instanceof PovWindow) {
            PovDockable2[] wins = this.app.getDockManager().getDockables();
            PovDockable2 specimen = null;
            if (wins != null) {
                for (int i = 0; i < wins.length; i++) {
                    if (wins[i].getPov() == object) {
                        wins[i].toggleMarkVisible();
                    }
                }
            }
        }
    }

    public void logInfo(Object object) {
        if (object == null) {
            return;
        }

        // The argument must be an AudioDevice, because it is cast without a type check.
        Log.LOGGER.info(((AudioDevice) object).getInfo().getSummary());
    }

    /**
     * Only reads and logs. Curves are bucketed by how closely their direction matches each group
     * vector, and then, for buckets 0 to 2, the anchors whose boxes come within evictionRadius of
     * a candidate are counted. No document state changes.
     */
    public void groupItems(final Document2 sourceDocument, final Map<Integer, List<BezierCurve>> anchorLines, final String[] groupNames,
                           final Vec3d[] groupVectors, final double evictionRadius) {
        Archive archive = sourceDocument.getArchive();
        List<BezierCurve> curves = new ArrayList<>();
        Counter[] counters = DockView.getCounters();
        archive.forEachNode(node -> {
            if (node instanceof BezierCurve) {
                curves.add((BezierCurve) node);
            }
        });

        // Sort into buckets.
        Map<Integer, List<BezierCurve>> buckets = new HashMap<>();
        double parallelAngle = 0.3490658503988659;
        // The cosine of this angle is the threshold that Geometry2.isParallel compares directions
        // against.
        double cosAngle = Math.cos(parallelAngle);
        for (BezierCurve line : curves) {
            boolean found = false;
            for (int i = 0; i < groupVectors.length; i++) {
                // All the remaining items go to the end of the list
                if (i == groupVectors.length - 1
                        || Geometry2.isParallel(line.getDirection(false), groupVectors[i], cosAngle, true)) {
                    found = true;
                }

                if (found) {
                    List<BezierCurve> bucket = buckets.get(i);
                    if (bucket == null) {
                        bucket = new ArrayList<>();
                        buckets.put(i, bucket);
                    }

                    bucket.add(line);
                    // When counters is non-null, the loop stops at the first matching bucket.
                    // Otherwise found stays true, and the line is also added to every later
                    // bucket.
                    if (counters != null) break;
                }
            }
        }

        // Filter buckets
        for (int i = 0; i < 3; i++) {
            List<BezierCurve> candidates = buckets.get(i);
            List<BezierCurve> anchors = anchorLines.get(i);

            // Collect all intersections.
            boolean[] insGroups = new boolean[anchors.size()];
            Map<BezierCurve, List<BezierCurve>> intersecting = new HashMap<>();

            for (BezierCurve candidate : candidates) {
                List<BezierCurve> matches = new ArrayList<>();
                intersecting.put(candidate, matches);

                for (int j = 0; j < anchors.size(); j++) {
                    // Anchors already matched are skipped only when counters is non-null;
                    // otherwise one anchor can be listed for several candidates.
                    if (insGroups[j] && counters != null) {
                        continue;
                    }

                    BezierCurve anchor = anchors.get(j);
                    // Only the candidate's box is grown, by evictionRadius cast to float. For
                    // example, with a radius of 0.5, a candidate box ending at x = 2 still meets
                    // an anchor box starting at x = 2.4.
                    if (candidate.getBoundingBox().expanded((float) evictionRadius).intersects(anchor.getBoundingBox())) {
                        matches.add(anchor);
                        insGroups[j] = true;
                    }
                }
            }

            // Find the un-intersecting lines.
            List<BezierCurve> undisturbed = new ArrayList<>();
            // Collects the anchors that no candidate box reached.
            for (int j = 0; j < anchors.size(); j++) {
                if (insGroups[j]) {
                    continue;
                }
                undisturbed.add(anchors.get(j));
            }

            // Log how the group is composed.
            Log.LOGGER.debug(groupNames[i] + strings[3]);
            for (Map.Entry<BezierCurve, List<BezierCurve>> e : intersecting.entrySet()) {
                BezierCurve candidate = e.getKey();
                List<BezierCurve> intersectingCurves = e.getValue();

                Log.LOGGER.debug(strings[4]
                           + candidate.getLabel() + strings[6]
                           + (intersectingCurves != null ? intersectingCurves.size() : 0)
                           + strings[1]);
            }

            Log.LOGGER.debug(strings[0]
                           + (undisturbed != null ? undisturbed.size() : 0));
        }
    }

    /**
     * mtTasksCount is fixed at 1 and taskPriority at 0, so the selection branch always runs and
     * the nested-children branch never does. The registry branch depends only on whether counters
     * is null.
     */
    public void runRecordTask(boolean uiContext) {
        final Settings settings = AppContext4.getSettings();
        ConfigProvider registry = settings.getRegistry();
        Camera viewport = settings.getCamera();
        Context2 okCtx = settings.getContext();

        int mtTasksCount = 1;
        int taskPriority = 0;
        ArrayList<AbstractTool> augmentedItems = new ArrayList<>();
        boolean skipThinItems = true;
        float normalsEstimationRadius = 0.03f;
        Counter[] counters = DockView.getCounters();
        boolean cleanup = true;
        boolean unorientedMode = false;
        boolean isolatePoints = false;
        boolean disableSelection = true;
        boolean estimateNormals = true;
        List<NearestResult<PointD3, Vec3d, Settings>> items = new ArrayList<>();

        // Using selected items
        if (mtTasksCount != 0) {
            // The source is looked up with an empty key, and only a FileSource is accepted.
            AbstractIndex selectedSource = settings.findSource("");
            boolean invalid = false;
            if (!(selectedSource instanceof FileSource)) {
                invalid = true;
            }

            // Setup from selection
            FileSource emptyTree = (FileSource) selectedSource;
            Filter4 cloud = emptyTree.getCloud();
            if (cloud == null) {
                invalid = true;
            }

            // Collect child items if needed
            OctreeNode2 rootNode = cloud.getRoot();
            // Only the first level of the root node is streamed and wrapped as LineRecordImpl
            // records.
            List<Point2> nodes = rootNode.stream(1)
                    .map(LineRecordImpl::new)
                    .collect(Collectors.toList());
            if (nodes == null) {
                invalid = true;
            }

            // In UI context, only records of kind RECORD are kept.
            if (uiContext) {
                List<Point2> selected = new ArrayList<>();
                for (Point2 n : nodes) {
                    if (n.hasKind(RecordKind.RECORD)) {
                        selected.add(n);
                    }
                }

                nodes = selected;
            }

            if (invalid) {
                Log.LOGGER.error(strings[12]);
                return;
            }

            if (taskPriority != 0) {
                List<Point2> nestedNodes = new ArrayList<>();
                rootNode.forEachChild((child) -> {
                    if (child instanceof OctreeNode2) {
                        OctreeNode2 eaOctreeNode = (OctreeNode2) child;
                        List<Point2> elements = eaOctreeNode.stream(1)
                                .map(LineRecordImpl::new)
                                .collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(elements)) {
                            nestedNodes.addAll(elements);
                        }
                    }
                });

                nodes = nestedNodes;
            }

            // Each record's position is converted to a world point. The normal points from that
            // point toward the pose of the record's source item; when no item matches the id, the
            // normal is null.
            for (Point2 n : nodes) {
                Item2 source = okCtx.findById(n.getItemId());
                PointD3 insLocation = Session2.toPoint(n.getPosition(), settings, settings);
                Vec3d normal = null;
                if (source != null) {
                    normal = Geometry2.direction(insLocation, Session2.toLocation(source.getPosition(),
                            source.getOrientation(), settings));
                }
                items.add(new NearestResult(insLocation, normal, settings));
            }
        }

        // Collect the registry items of type 3201
        if (mtTasksCount == 0 || counters == null) {
            List<Node4> delegates = settings.getRegistry().findByType(3201);
            if (delegates != null) {
                for (Node4 delegate : delegates) {
                    // The delegate's hit item supplies the pose for the normal, and the delegate's
                    // own settings are used for the location.
                    Item2 source = delegate.getHitAt(false, true, true);

                    PointD3 insLocation = new PointD3(((PointEntity) delegate).getCoordinates());
                    Vec3d normal = null;
                    if (source != null) {
                        normal = Geometry2.direction(insLocation, Session2.toLocation(source.getPosition(),
                                source.getOrientation(), delegate.getSettings()));
                    }

                    items.add(new NearestResult(insLocation, normal, settings));
                }
            }
        }

        // An empty point list is logged and no task is started.
        if (CollectionUtils.isEmpty(items)) {
            Log.LOGGER.error(strings[10]);
            return;
        }

        // Estimate-normals, skip-thin, cleanup and disable-selection are on; unoriented and
        // isolate-points are off. The progress panel comes from the UI.
        BatchRecordTask task = new BatchRecordTask(settings, items, augmentedItems, uiContext, RecordKind.RECORD,
                estimateNormals, skipThinItems, unorientedMode, isolatePoints, cleanup,
                disableSelection, this.app.getProgressPanel());
        task.execute();
    }

    /**
     * Differs from runRecordTask: taskPriority is 1, so first-level points of each child octree
     * node are appended to the root's list in place, and points carry no normals. uiContext is
     * passed to the task instead of filtering the records.
     */
    public void runSelectionTask(boolean uiContext) {
        final Settings settings = AppContext4.getSettings();
        ConfigProvider registry = settings.getRegistry();
        Camera viewport = settings.getCamera();

        int mtTasksCount = 1;
        int taskPriority = 1;
        boolean estimateNormals = true;
        Counter[] counters = DockView.getCounters();
        boolean recursive = true;
        boolean skipThinItems = true;
        boolean unorientedMode = true;
        boolean alignItems = false;
        boolean isolatePoints = false;
        double selectionThresh = 0.05;
        double mergeThresh = 0.8;
        ArrayList<AbstractTool> augmentedItems = new ArrayList<>();
        List<Pair<PointD3, Settings>> items = new ArrayList<>();

        // Using selected items
        if (mtTasksCount != 0) {
            AbstractIndex selectedSource = settings.findSource("");
            boolean invalid = false;
            if (!(selectedSource instanceof FileSource)) {
                invalid = true;
            }

            // Setup from selection
            FileSource emptyTree = (FileSource) selectedSource;
            Filter4 cloud = emptyTree.getCloud();
            if (cloud == null) {
                invalid = true;
            }

            // Collect child items if needed
            OctreeNode2 rootNode = cloud.getRoot();
            List<Point2> nodes = rootNode.stream(1)
                    .map(LineRecordImpl::new)
                    .collect(Collectors.toList());
            if (nodes == null) {
                invalid = true;
            }

            // Unlike runRecordTask, the invalid check here comes before the child nodes are
            // collected.
            if (invalid) {
                Log.LOGGER.error(strings[10]);
                return;
            }

            if (taskPriority != 0) {
                rootNode.forEachChild((child) -> {
                    if (child instanceof OctreeNode2) {
                        OctreeNode2 eaOctreeNode = (OctreeNode2) child;
                        List<Point2> elements = eaOctreeNode.stream(1)
                                .map(LineRecordImpl::new)
                                .collect(Collectors.toList());
                        if (!CollectionUtils.isEmpty(elements)) {
                            nodes.addAll(elements);
                        }
                    }
                });
            }

            // Each point is paired with the shared settings; no source item is consulted.
            for (Point2 n : nodes) {
                items.add(new Pair<>(new PointD3(n.getPosition()), settings));
            }
        }

        // Collect the registry items of type 3201
        if (mtTasksCount == 0 || counters == null) {
            List<Node4> delegates = settings.getRegistry().findByType(3201);
            if (delegates != null) {
                for (Node4 delegate : delegates) {
                    items.add(new Pair<>(new PointD3(((PointEntity) delegate).getCoordinates()), settings));
                }
            }
        }

        if (CollectionUtils.isEmpty(items)) {
            Log.LOGGER.error(strings[10]);
            return;
        }

        // Thresholds 0.05 for selection and 0.8 for merge are passed straight to the task,
        // together with recursive and unoriented mode both on.
        BatchSelectionTask task = new BatchSelectionTask(settings, items, augmentedItems, uiContext, RecordKind.SELECTION,
                estimateNormals, recursive, skipThinItems, unorientedMode, alignItems, isolatePoints, selectionThresh,
                mergeThresh, this.app.getProgressPanel());
        task.execute();
    }

    // Decode the string table: length-prefixed segments, each XOR-ed with a block mask and a 7-step key
    static {
        // Every slot is pre-filled so the table never holds null, even when no segment is decoded.
        String[] strArray = new String[13];
        int n = 0;
        String packed = "";
        int packedLength = "".length();
        char segmentLength = ',';
        int position = -1;
        int mask = 10;
        boolean lastBlock = false;
        java.util.Arrays.fill(strArray, "");
        // The loop runs only while there is packed data; each pass decodes one segment and then
        // reads the next segment's length from the character that follows it.
        if (packed.length() > 0)
        while (true) {
            position++;
            // position is first advanced past the length character. The initial segment length is
            // given as a char value.
            char[] chars = packed.substring(position, position + segmentLength).toCharArray();
            int k = 0;
            do {
                int key;
                // The key cycles through seven values by k % 7, and each is XORed with the block
                // mask before being applied to the character.
                switch (k % 7) {
                    case 0:
                        key = 30;
                        break;
                    case 1:
                        key = 107;
                        break;
                    case 2:
                        key = 121;
                        break;
                    case 3:
                        key = 123;
                        break;
                    case 4:
                        key = 75;
                        break;
                    case 5:
                        key = 64;
                        break;
                    default:
                        key = 4;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (mask ^ key));
                k++;
            } while (k < chars.length);
            // Segments are stored in order, so the index into strings equals the segment's order
            // across both blocks.
            strArray[n++] = new String(chars).intern();

            position += segmentLength;
            if (position < packedLength) {
                segmentLength = packed.charAt(position);
                continue;
            }
            // After the first block runs out, a second block with its own mask and first length is
            // set up; lastBlock ends the loop after that block.
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = ')';
            position = -1;
            mask = 104;
            lastBlock = true;
        }
        strings = strArray;
        // Clears the shared panels so that the first initPanels call creates them.
        pc = null;
        hpc = null;
    }

}
