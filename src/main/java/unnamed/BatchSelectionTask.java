/*
 * Runs a batch on a background task that fits a node to each point and settings pair and collects
 * a ResultEntry for every node created. For each pair still pending, one shared ViewJob is set up
 * with the pair, and ShapeFitter.createItem builds a node from it. That node is named with a
 * prefix and a running counter. With flagA each node also gets an enlarged copy, a widened Face or
 * a BezierCurve sized from the curve's length, attached to the node and added to filterList as an
 * exclusion. Later pairs inside that copy are marked done and never visited. doneFlags and
 * skippedFlags are indexed like itemPairs, and progress goes through the controller handle opened
 * at the start.
 */
package unnamed;

import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import app.math.PointD3;
import javafx.util.Pair;

public class BatchSelectionTask extends BackgroundTask {

    /**
     * Returns the live list, which grows with exclusion shapes during the run when flagA is set.
     */
    public List<AbstractTool> getFilters() {
        return filterList;
    }

    private double threshold = 0.05;
    private double tolerance = 0.8;
    private EntryListener taskHandle;
    private ReporterFactory controller;
    private Settings project;
    /**
     * A private list holding the caller's pairs, so the indices stay fixed during the run.
     */
    private List<Pair<PointD3, Settings>> itemPairs;
    /**
     * True once a pair is processed or falls inside an earlier exclusion shape. The next-pair scan
     * skips true entries.
     */
    private boolean[] doneFlags;
    private boolean[] skippedFlags;
    private boolean flagA;
    private boolean flagB;
    private boolean flagC;
    private boolean flagD;
    private boolean flagE;
    private boolean flagF;
    private boolean flagG;
    private int sampleCount;
    /**
     * One ResultEntry per created node, kept in creation order.
     */
    private List<AbstractTool> results;
    private List<AbstractTool> filterList;
    private static final String[] stringTable;

    public BatchSelectionTask(Settings project, List<Pair<PointD3, Settings>> itemPairs, List<AbstractTool> filters,
                              boolean flagG, int sampleCount, boolean flagA, boolean flagB, boolean flagC, boolean flagD,
                              boolean flagE, boolean flagF, double threshold, double tolerance, ProgressPanel progressPanel) {
        super(progressPanel);
        this.project = project;
        // With no current AppContext3, controller stays null.
        if (AppContext3.current() != null) {
            controller = AppContext3.current().getController();
        }
        this.itemPairs = new ArrayList<>();
        this.itemPairs.addAll(itemPairs);
        this.filterList = new ArrayList<>();
        this.filterList.addAll(filters);
        this.doneFlags = new boolean[this.itemPairs.size()];
        this.skippedFlags = new boolean[this.itemPairs.size()];
        this.results = new ArrayList<>();

        this.flagG = flagG;
        this.sampleCount = sampleCount;
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.flagD = flagD;
        this.flagE = flagE;
        this.flagF = flagF;
        this.threshold = threshold;
        this.tolerance = tolerance;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();

        setProgress(0);
        // Initialize progress property.
        taskHandle = controller.open(new Object[]{stringTable[5], 0});
        if (progressPanel != null) {
            progressPanel.update(true, true, true, LocalizedText.format(stringTable[0], new Object[0]), 0);
            BatchProgressAction progressAction = new BatchProgressAction(this, "");
            progressPanel.setButtonAction(progressAction);
        }

        ArchiveState store = project.getArchive().open(true);

        Camera camera = project.getCamera();
        Document2 doc = camera.fromArchive(store.getRoot());

        if (0 != 0) {
            Log.LOGGER.error(stringTable[8]);
            int percent = 100;
            updateProgress(Math.min(percent, 100));
            publish(Math.min(percent, 100));
            if (progressPanel != null) {
                progressPanel.setControlsVisible(false);
            }
            return null;
        }

        String prefix = stringTable[3];
        int mark2 = 1;

        int size = itemPairs.size();

        // One ViewJob serves every pair. It is hidden, has no pixel map, and takes flipped from
        // flagB and mirrored from flagC. Only its source changes per pair.
        ViewJob lastSettings = new ViewJob(true, 0.0, 0.5);
        lastSettings.setConfig(Session2.getConfig());
        lastSettings.outputPath = project.getPath();
        lastSettings.pixelMap = null;
        lastSettings.visible = false;
        lastSettings.pixelMap = null;
        lastSettings.flipped = flagB;
        lastSettings.mirrored = flagC;

        // mark indexes the current pair, and itemPairs must be non-empty because get(0) runs
        // before any size check.
        int mark = 0;
        while (true) {

            // Checked before each pair. This return skips the completion post and handle release
            // at the end.
            if (isCancelled()) {
                setBusy(true);
                return null;
            }
            setBusy(false);

            String itemId = prefix + mark2;

            int index = mark;
            Pair<PointD3, Settings> entry = itemPairs.get(index);

            lastSettings.setup(entry.getKey(), entry.getValue());

            // createItem receives the current filterList, so exclusion shapes from earlier pairs
            // affect this fit.
            Node4 node = ShapeFitter.createItem(lastSettings, filterList, flagG, sampleCount, doc, null, 0, flagD, true, true, true, false);
            if (node != null) {
                // The name counter grows only when a node is created: the third created node is
                // prefix+3.
                node.setName(itemId, true);

                ResultEntry resultEntry = new ResultEntry(node.asMarker(), node.getProject());
                results.add(resultEntry);

                if (flagA) {

                    Node4 shape;
                    // Any node that is not a Face is treated as a BezierCurve.
                    if (node instanceof Face) {
                        Face of = (Face)node;
                        // The copy is thicker by MARGIN_FACTOR: thickness 2 gives 2(1 +
                        // MARGIN_FACTOR) around the same vertices.
                        double width = (1.0 + Constants.MARGIN_FACTOR) * of.getThickness(false);
                        Face result = new Face(null, project);
                        result.build(of.getVertexList(false), width);
                        shape = result;
                    } else {
                        BezierCurve ob = (BezierCurve)node;
                        // The width is half the enlarged length: length 4 gives 2(1 +
                        // MARGIN_FACTOR), spanning the curve's two end points.
                        double w = (1.0 + Constants.MARGIN_FACTOR) * ob.getLength(false) / 2.0;
                        BezierCurve result = new BezierCurve(null, project);
                        result.setAxis(ob.getEndPoint(0, false), ob.getEndPoint(1, false), w);
                        shape = result;
                    }

                    if (shape != null) {
                        // The copy is normalized before it is attached and before the containment
                        // tests use its frame.
                        shape.normalize();
                        shape.attachTo(stringTable[6], node, false);
                        filterList.add(new Filter3(shape, CollisionMode.EXCLUDE));

                        // exclude other items that would be within the filter area
                        for (int i = mark + 1; i < size; i++) {

                            if (doneFlags[i]) {
                                continue;
                            }

                            Pair<PointD3, Settings> pair = itemPairs.get(i);
                            PointD3 op = pair.getKey();

                            // transform the original point to the destination coordinate system
                            PointD3 pp = Session2.transformPoint(op, pair.getValue(), shape.getFrame());
                            // Points are moved into the shape's frame and tested without any extra
                            // tolerance.
                            if (shape.contains(pp.getX(), pp.getY(), pp.getZ())) {
                                doneFlags[i] = true;
                            }
                        }
                    }
                }

                skippedFlags[mark] = false;
                mark2++;
            } else {
                // The pair gave no node, so no name number or ResultEntry is used.
                skippedFlags[mark] = true;
            }

            doneFlags[mark] = true;

            setBusy(true);

            // check if there is another matter to process
            boolean completed = true;
            // mark moves past the current pair, and the scan then jumps it to the first pair not
            // yet done.
            mark++;
            for (int i = mark; i < size; i++) {
                if (doneFlags[i]) {
                    continue;
                }

                completed = false;
                mark = i;
                break;
            }

            if (completed) {
                break;
            }

            // update and process background events

            int d = (int)((float)100 * mark / size);
            // d truncates the share of positions passed: mark 3 of 8 gives 37, and zero is not
            // published.
            if (d % 1 == 0 && d != 0) {
                updateProgress(Math.min(d, 100));
                publish(Math.min(d, 100));
            }

            // update the progress if needed
            updateProgress(Math.min(d, 100));
            // Logs the index of the next pair to process.
            Log.LOGGER.debug(stringTable[2] + mark);

            if (mark >= size) {
                break;
            }
        }

        // The final progress is always 100, even when covered pairs were never visited.
        setProgress(Math.min(100, 100));

        if (progressPanel != null) {
            progressPanel.setControlsVisible(false);
        }

        ActionListener listener = event -> {};

        // Completion is posted on the start handle, the handle is released, and a no-op listener
        // is registered under stringTable[7].
        controller.post(taskHandle, new Object[]{stringTable[4], 100});
        controller.release(taskHandle);
        controller.register(stringTable[7], listener);

        return null;
    }

    @Override
    public void abort() {
        super.abort();
        if (progressPanel != null) {
            progressPanel.setControlsVisible(false);
        }

        // Releases the run's handle and opens a new message with stringTable[1].
        controller.release(taskHandle);
        controller.open(new Object[]{stringTable[1]});
    }

    // decodes the string table
    static {

        String[] strings = new String[9];
        int type = 0;
        String string = "";
        int length = string.length();
        int num = 30;
        int sIndex = -1;
        int salt = 22;
        boolean lastPart = false;
        // Arrays.fill leaves no entry null. The loop runs only for a non-empty source and
        // overwrites entries in order.
        java.util.Arrays.fill(strings, "");
        if (string.length() > 0)
        while (true) {
            sIndex++;
            char[] list = string.substring(sIndex, sIndex + num).toCharArray();
            int i = 0;
            do {
                int key;
                switch (i % 7) {
                    case 0:
                        key = 97;
                        break;
                    case 1:
                        key = 87;
                        break;
                    case 2:
                        key = 109;
                        break;
                    case 3:
                        key = 19;
                        break;
                    case 4:
                        key = 42;
                        break;
                    case 5:
                        key = 19;
                        break;
                    default:
                        key = 8;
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
            salt = 40;
            lastPart = true;
        }
        // The array is assigned once, at class load.
        stringTable = strings;
    }

}
