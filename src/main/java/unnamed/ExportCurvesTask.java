package unnamed;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.math.PointD3;
import app.math.Vec3d;

class ExportCurvesTask extends BackgroundTask {
    private final Filter4 settings;
    private final Settings document;
    private final Archive selection;
    private static final String[] STRINGS;

    // decodes the string table
    static {
        final String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u001b';
        int offset = -1;
        int key = 64;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            final char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 43;
                        break;
                    case 1:
                        mask = 40;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 47;
                        break;
                    case 5:
                        mask = 110;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((offset += partLength) < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u000f';
            offset = -1;
            key = 102;
            lastBlock = true;
        }
        STRINGS = decoded;
    }

    ExportCurvesTask(ProgressPanel progress, Filter4 settings,
                     Settings document, Archive selection) {
        super(progress);
        this.settings = settings;
        this.document = document;
        this.selection = selection;
    }

    @Override
    public Integer doInBackground() {
        final String export = SolverBase.getPrefix();
        super.doInBackground();
        final ProgressPanel progress = getProgressPanel();
        ProgressPanel.start(progress, LocalizedText.format(STRINGS[3], new Object[0]));
        if (progress != null)
            progress.setIndeterminate(false); // computing progress percentage
        int percent = 0;
        publishProgress(percent);

        final double inflateThreshold = 0.002;
        final int inflateSegments = 5;
        final double innerOuterZoom = 0.02;
        final double inflateScale = 1.2;
        final CurveContext context = new CurveContext(settings, null, true, STRINGS[0]);
        final String outputFolder = STRINGS[2];
        final Path root = Paths.get(document.getFolderPath(), outputFolder);
        FileUtil.ensureDirectory(root);
        final List<Node4> items = new ArrayList<>();
        selection.forEachItem(node -> {
            if (node instanceof BezierCurve || node instanceof Face)
                items.add(node);
        });
        if (CollectionUtils.isEmpty(items)) {
            final int progress0 = Math.min(percent, 100);
            publishProgress(progress0);
            ProgressPanel.hide(progress);
            return null;
        }
        final Document2 layer = document.getLayers().addLayer(STRINGS[1], selection.getRootNode());
        for (Node4 node : items) {
            double side = 0.0;
            Node4 bounds = null;
            if (node instanceof BezierCurve) {
                side = 0.5 * (inflateScale - 1.0) * ((BezierCurve) node).getDiameter(false);
                bounds = ((BezierCurve) node).offset(side);
            } else if (node instanceof Face) {
                side = (inflateScale - 1.0) * ((Face) node).getHalfWidth(false);
                bounds = ((Face) node).offset(side);
            }
            if (bounds != null)
                context.addNode(bounds, document, CollisionMode.EXCLUDE, 0.0F);
        }
        final int total = items.size();
        int index = -1; // progress index
        for (Node4 startNode : items) {
            final int progress0 = ++index;
            publishProgress((int) (100f * progress0 / total));
            PointD3 start = null;
            PointD3 end = null;
            double radius = 0.0;
            Vec3d startEsiDirection = null;
            Vec3d endEsiDirection = null;
            if (startNode instanceof BezierCurve) {
                final BezierCurve curve = (BezierCurve) startNode;
                start = new PointD3(curve.getPoint(0, false));
                end = new PointD3(curve.getPoint(1, false));
                radius = 0.5 * curve.getDiameter(false);
                final Vec3d direction = curve.getDirection(false);
                startEsiDirection = new Vec3d(-direction.x, -direction.y, -direction.z);
                endEsiDirection = direction;
            } else if (startNode instanceof Face) {
                final Face facet = (Face) startNode;
                start = new PointD3(facet.getPoint(0, false));
                end = new PointD3(facet.getPoint(facet.getPointCount() - 1, false));
                radius = facet.getHalfWidth(false);
                final PointD3 secondPoint = new PointD3(facet.getPoint(1, false));
                final PointD3 secondLastPoint = new PointD3(facet.getPoint(facet.getPointCount() - 2, false));
                startEsiDirection = VectorMath.difference(secondPoint, start);
                endEsiDirection = VectorMath.difference(secondLastPoint, end);
            }
            final Map<Float, OctreeNode2> nodes = new HashMap<>();
            boolean build = true;
            for (int i = 0; i < 2; ++i) {
                final Face curve = Linker.createCurve(i == 0 ? start : end, i == 0 ? startEsiDirection : endEsiDirection, radius,
                        context, inflateSegments, root, startNode.getLabel() + STRINGS[4] + (i + 1), nodes, build, layer.getStyle());
                if (curve != null && !build)
                    curve.attach(layer.getStyle(), "", true, true, false, true);
            }
            for (Map.Entry<Float, OctreeNode2> position : nodes.entrySet()) {
                final OctreeNode2 value = position.getValue();
                if (value != null) {
                    value.invalidate();
                }
            }
        }
        {
            final int progress0 = Math.min(percent, 100);
            publishProgress(progress0);
        }
        ProgressPanel.hide(progress);
        return null;
    }
}
