package unnamed;

import org.jetbrains.annotations.Nullable;
import app.math.Approximable;
import app.math.PointD3;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jogamp.vecmath.Tuple3d;

public class PickNode implements Marker4
{
    @Nullable private final Point2 node;

    public void setPayload(Object payload, PickContext context)
    {
        this.context = context;
        this.payload = payload;
    }

    public Object getPayload()
    {
        return payload;
    }
    private Object payload;

    public PickContext getContext()
    {
        return context;
    }
    private PickContext context;

    @Nullable public PointD3 getShape()
    {
        return node == null ? null : node.getLocation();
    }

    /** The picked point, as {@link #getShape()}. */
    @Nullable public PointD3 getPosition()
    {
        return getShape();
    }

    /** The pixel of the panorama image that was picked (set for picks in an image). */
    @Nullable public app.math.PointD2 imagePoint;

    /** duplicate this node with a different mode */
    public PickNode(PickNode other, MouseAction mode)
    {
        this.mode = mode;
        node = other.getNode();
        payload = other.payload;
        cursor = other.cursor;
        this.context = other.context;
        sceneNode = other.sceneNode;
        source = other.source;
        createdAt = System.currentTimeMillis();
    }

    public PickNode(PickNode other, Point2 node)
    {
        this.mode = other.mode;
        this.node = node;
        payload = other.payload;
        cursor = other.cursor;
        this.context = other.context;
        sceneNode = other.sceneNode;
        source = other.source;
        createdAt = System.currentTimeMillis();
    }

    public PickNode(PickNode other)
    {
        this(other, other.node);
    }

    public PickNode(Point2 node)
    {
        this(node, MouseAction.DEFAULT);
    }

    public PickNode(Approximable targetable, MouseAction mode)
    {
        this(new FanPoints(targetable), mode);
    }

    public PickNode(Point2 node, MouseAction mode)
    {
        this.node = node;
        this.createdAt = System.currentTimeMillis();
        this.mode = mode;
    }

    public PickNode(Projection source, MouseAction mode)
    {
        this((Point2)null, mode);
        this.source = source;
    }

    public Projection getSource()
    {
        return source;
    }
    @Nullable private Projection source;

    @Nullable public Point2 getNode()
    {
        return node;
    }

    public MouseAction mode;

    /** Time of node creation in millisecond Unix time */
    public final long createdAt;

    public AudioDevice cursor;

    public Object sceneNode;

    @Override public String toString()
    {
        String text = labels[2];
        if (node != null && node.getLocation() != null)
        {
            text += EnvironmentUtil.format(node.getLocation(), null, null) + labels[6] + node.getDescription();
        }

        if (sceneNode instanceof SceneObject)
        {
            text += labels[3] + ((SceneObject)sceneNode).getName() +
                    labels[4] + sceneNode.getClass().getSimpleName();
        }

        if (payload != null)
        {
            text += labels[5] + context.toString() + labels[1] + payload.getClass().getSimpleName();

            if (payload instanceof SceneObject)
            {
                text += labels[7] + ((SceneObject)payload).getName() +
                    labels[0] + ((SceneObject)payload).getDescription();
            }
        }

        if (cursor != null)
            text += labels[8] + cursor.getName() + labels[1] + cursor.getClass().getSimpleName();

        return text;
    }

    @Nullable public Node4 getGroup()
    {
        final Object o = payload;
        return o instanceof Node4 ? (Node4) o : null;
    }

    public static boolean sortByDistance(@Nullable List<PickNode> nodes, PointD3 viewerLocation)
    {
        if (CollectionUtils.isEmpty((Collection<?>) nodes))
            return false;

        if (viewerLocation == null)
            return false;

        List<Double> sortedList = new ArrayList<Double>();
        List<PickNode> sorted = new ArrayList<PickNode>();

        for (PickNode node : nodes)
        {
            double distance = Geometry2.distance((Tuple3d) node.getShape(), (Tuple3d) viewerLocation);

            int ins = -1;
            int i = 0;
            for (double sortedDistance : sortedList)
            {
                if (distance < sortedDistance)
                {
                    ins = i;
                    break;
                }
                i++;
            }

            if (ins != -1)
            {
                sorted.add(ins, node);
                sortedList.add(ins, distance);
            }
            else
            {
                sorted.add(node);
                sortedList.add(distance);
            }
        }

        nodes.clear();
        nodes.addAll(sorted);

        return true;
    }

    public static void setLabel(String label)
    {
        PickNode.label = label;
    }

    public static String getLabel()
    {
        return PickNode.label;
    }

    private static String label = null;

    private static final String[] labels;
    // decodes the label strings from two encoded blocks, each with its own seed
    static
    {
        String[] out = new String[9];
        int index = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        setLabel(null);
        int nextEndIndex = '\u0005';
        int mask = -1;
        int seed = 109;
        int mode = -1;
        java.util.Arrays.fill(out, "");
        if (encoded.length() > 0)
        while (true)
        {
            mask++;
            char[] buf = encoded.substring(mask, mask + nextEndIndex).toCharArray();
            int start = 0;
            do
            {
                buf[start] = ((char)(buf[start] ^ (seed ^ (start % 7 == 0 ? 63 : start % 7 == 1 ? 91 : start % 7 == 2 ? 15 : start % 7 == 3 ? 11 : start % 7 == 4 ? 121 : start % 7 == 5 ? 16 : 63))));
                start++;
            }
            while (start < buf.length);

            out[index++] = new String(buf).intern();
            if ((mask += nextEndIndex) < encodedLength)
            {
                nextEndIndex = (int)encoded.charAt(mask);
                continue;
            }
            if (mode == 0)
                break;

            encoded = "";
            encodedLength = encoded.length();
            mask = -1;
            nextEndIndex = '\u0007';
            seed = 58;
            mode = 0;
        }
        labels = out;
    }
}
