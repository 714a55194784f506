package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.PointD3;

import java.awt.Color;
import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class MapMarker {
    public static final String DEFAULT_TEXT_A;
    public static final String DEFAULT_TEXT_B;
    public static final String DEFAULT_TEXT_C;
    private static final int SMALL_RADIUS = 9;
    private static final int LARGE_RADIUS = 12;
    private static final Color grayColor;
    private static final Color mediumGreenColor;
    private static final Color greenColor;
    private static final Color yellowColor;
    @NotNull
    private final List<PickNode> items = new ArrayList<>();
    public boolean enabled = false;
    public PointD3 anchor = null;
    public double distance = 0.0;
    public Picture view = null;
    public PointD3 offset = null;
    public boolean locked = false;
    public boolean hidden = false;
    public String label = null;
    public PointD3 secondary = null;
    public PointD3 target = null;
    public Object payload = null;
    /** The scene graph data of the node the pick hit, and that of the node under the pointer. */
    public Object sceneNode = null;
    public Object hitNode = null;

    @Nullable
	public void setPrimary(PickNode primary) {
        this.primary = primary;
    }

    public void setOverride(PickNode value) {
        override = value;
    }

    @Nullable
	public PickNode getEffective() {
        return override != null ? override : primary;
    }

    public Object getStateValue() {
        return state != null ? state.getDetail() : null;
    }

    @Deprecated
    public Object detailA = null;
    @Deprecated
    public Object detailB = null;
    @Deprecated
    public Annotation detailC = null;
    public PickRequest state = new PickRequest();
    public PointD3 hoverPoint = null;
    public PointD3 dragPoint = null;
    public boolean pinned = false;
    public boolean highlighted = false;
    /** The point a snap found, what it snapped to, and whether it snapped. */
    public PointD3 snapPoint = null;
    public String snapType = null;
    public boolean snapped = false;
    @Nullable
	private PickNode primary = null;
    private PickNode override = null;
    public Object tag = null;
    public Object note = null;
    private static final String[] labels;

    static {
        // Unpacks the string table: each chunk is preceded by its length, except the first one.
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 79;
        boolean secondPart = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            position++;
            decoded[count++] = decodeString(packed.substring(position, position + chunkLength), key);
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }
            if (secondPart) {
                break;
            }
            // the remaining entries come from a second packed string with another key
            packed = "";
            packedLength = "".length();
            chunkLength = '\f';
            position = -1;
            key = 51;
            secondPart = true;
        }
        labels = decoded;
        DEFAULT_TEXT_B = labels[10];
        DEFAULT_TEXT_C = labels[3];
        DEFAULT_TEXT_A = labels[8];
        grayColor = Color.GRAY;
        mediumGreenColor = new Color(0, 180, 0);
        greenColor = Color.GREEN;
        yellowColor = Color.YELLOW;
    }

	private static String decodeString(String text, int key) {
        char[] chars = text.toCharArray();
        int index = 0;
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 111;
                    break;
                case 1:
                    mask = 114;
                    break;
                case 2:
                    mask = 21;
                    break;
                case 3:
                    mask = 109;
                    break;
                case 4:
                    mask = 99;
                    break;
                case 5:
                    mask = 12;
                    break;
                default:
                    mask = 5;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }

    public MapMarker(Picture view) {
        this.view = view;
    }

    public void reset() {
        enabled = false;
        anchor = null;
        distance = 0.0;
        view = null;
        offset = null;
        locked = false;
        hidden = false;
        label = null;
        secondary = null;
        target = null;
        items.clear();
        payload = null;
        tag = null;
        note = null;
        detailA = null;
        detailB = null;
        detailC = null;
        hoverPoint = null;
        dragPoint = null;
        state.clear();
        snapPoint = null;
        snapType = null;
        snapped = false;
        highlighted = false;
    }

    public void copyFrom(MapMarker other) {
        reset();
        if (other == null) {
        } else {
            enabled = other.enabled;
            anchor = other.anchor;
            distance = other.distance;
            view = other.view;
            offset = other.offset;
            locked = other.locked;
            hidden = other.hidden;
            label = other.label;
            secondary = other.secondary;
            target = other.target;
            payload = other.payload;
            items.clear();
            items.addAll(other.items);
            tag = other.tag;
            note = other.note;
            detailA = other.detailA;
            detailB = other.detailB;
            detailC = other.detailC;
            state.copyFrom(other.state);
            hoverPoint = other.hoverPoint;
            dragPoint = other.dragPoint;
            pinned = other.pinned;
            highlighted = other.highlighted;
        }
    }

    @Override
    public String toString() {
        String flag = PickNode.getLabel();
        String text = labels[9];
        if (enabled && target != null) {
            text = text + labels[7] + target + labels[11] + highlighted + "";
        }

        if (detailA != null) {
            text = text + labels[12] + (detailA instanceof Node4 ? ((Node4)detailA).getDisplayName() : "");
        }

        if (detailB != null) {
            text = text + labels[4] + (detailB instanceof Node4 ? ((Node4)detailB).getDisplayName() : "");
        }

        if (detailC != null) {
            text = text + labels[6] + (detailC.getOwner() != null ? detailC.getOwner().getName() : labels[1]);
        }

        if (!CollectionUtils.isEmpty(items)) {
            Iterator<PickNode> iterator = items.iterator();
            // with the flag set, the first element is taken without checking hasNext()
            boolean checkNext = flag == null;

            while(!checkNext || iterator.hasNext()) {
                checkNext = true;
                PickNode node = iterator.next();
                text = text + "\n" + node.toString();
            }
        }

        return text;
    }

    public boolean hasContent() {
        return target != null || detailA != null || detailB != null || detailC != null;
    }

    public boolean moveAlongList(List<PointD3> points, boolean closed) {
        if (CollectionUtils.isEmpty(points)) {
            return false;
        } else {
            return anchor == null ? false : SnapSupport.trySnapToPolyline(anchor, points, null, closed, view, offset, distance, this);
        }
    }

    public boolean moveTo(PointD3 target) {
        if (target == null) {
            return false;
        } else {
            return anchor == null ? false : SnapSupport.trySnapToPoint(this.target, target, view, distance, this);
        }
    }

    public boolean moveBetween(PointD3 start, PointD3 end) {
        if (start == null) {
            return false;
        } else if (end == null) {
            return false;
        } else {
            return anchor == null ? false : SnapSupport.trySnapSegmentPoints(target, start, end, null, true, view, offset, distance, this);
        }
    }

    public boolean checkBetween(PointD3 start, PointD3 end) {
        if (start == null) {
            return false;
        } else if (end == null) {
            return false;
        } else {
            return anchor == null ? false : SnapSupport.tryProjectSegmentPoints(target, start, end, null, true, view, offset, distance, this);
        }
    }

    public static void drawMarker(PointD3 position, String type, Picture picture, Graphics2D g2d) {
        String flag = PickNode.getLabel();
        if (position == null) {
            return;
        }
        if (picture == null) {
            return;
        }
        double x = position.x;
        double y = position.y;
        double z = position.z;
        drawYellow: {
            switch (type.hashCode()) {
                case 2123197:
                    if (!type.equals(labels[0])) {
                        EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, grayColor, null, true, false, null);
                        return;
                    }
                    break;
                case 2336756:
                    if (!type.equals(labels[2])) {
                        EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, grayColor, null, true, false, null);
                        return;
                    }
                    break drawYellow;
                case 76307824:
                    if (!type.equals(labels[5])) {
                        EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, grayColor, null, true, false, null);
                        return;
                    }
                    EnvironmentUtil.drawCircle(x, y, z, LARGE_RADIUS, picture, g2d, greenColor, null, true, false, null);
                    EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, mediumGreenColor, null, true, false, null);
                    if (flag != null) {
                        break;
                    }
                    return;
                default:
                    EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, grayColor, null, true, false, null);
                    return;
            }
            EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, mediumGreenColor, null, true, false, null);
            if (flag == null) {
                return;
            }
        }
        EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, yellowColor, null, true, false, null);
        if (flag == null) {
            return;
        }
        EnvironmentUtil.drawCircle(x, y, z, SMALL_RADIUS, picture, g2d, grayColor, null, true, false, null);
    }

    public boolean isReady() {
        if (!enabled) {
            return false;
        } else {
            return detailA == null && primary == null ? false : true;
        }
    }

    /** Adds a pick (a node hit, or the ray when nothing was hit) to the marker's picks. */
    public void addPick(PickNode pick) {
        if (pick != null) {
            items.add(pick);
        }
    }

    public List<PickNode> getItems() {
        return items;
    }

    @NotNull
	public List<Node4> getElements() {
        String flag = PickNode.getLabel();
        final List<Node4> elements = new ArrayList<>();
        // with the flag set, the first element is taken without checking hasNext()
        boolean checkNext = flag == null;
        Iterator<PickNode> iterator = items.iterator();

        while(!checkNext || iterator.hasNext()) {
            checkNext = true;
            final PickNode node = iterator.next();
            final Node4 group = node.getGroup();
            if (group != null && !elements.contains(group)) {
                elements.add(group);
            }
        }

        return elements;
    }

	public PovWindow findOverlay() {
        List<PickNode> nodes = this.getItems();
        if (!nodes.isEmpty()) {
            final Object sceneNode = nodes.get(0).sceneNode;
            if (sceneNode instanceof PovWindow) {
                return (PovWindow) sceneNode;
            }
        }
        return null;
    }
}
