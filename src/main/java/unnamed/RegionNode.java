package unnamed;

import app.math.PointF3;

import java.util.ArrayList;

/**
 * Axis-aligned cubic region whose inserted points are indexed by a sparse octree
 * of keyed child nodes.
 */
public class RegionNode {

    /** Root of the sparse octree holding the inserted points. */
    public OctreeNode node = null;



    // ── Octree parameters ─────────────────────────────────────────────────
    public short depth = 0;
    public float[] origin = new float[3];
    public float size;

    public String cellKey = null;

    public Object payload = null;

    public RegionNode(double[] origin, double size, short depth) {
        this.size = 0; cellKey = null; payload = null;
        node = new OctreeNode();
        this.node.children = new ArrayList<>();

        this.origin[0] = (float) origin[0];
        this.origin[1] = (float) origin[1];
        this.origin[2] = (float) origin[2];
        this.size = (float) size;
        this.depth = depth;
    }


    // ── Cell indexing ─────────────────────────────────────────────────────

    /**
     * Parses cellKey into three integer indices; returns null when no key is set.
     */
    public int[] cellIndices() {
        if (cellKey == null) return null;
        String[] parts = cellKey.split("");
        int ix = Integer.parseInt(parts[0]);
        int iy = Integer.parseInt(parts[1]);
        int iz = Integer.parseInt(parts[2]);
        return new int[]{ix, iy, iz};
    }

    // ── Spatial query ─────────────────────────────────────────────────────

    /** True if (x,y,z) falls within this cube on all three axes. */
    public boolean containsPoint(double x, double y, double z) {
        float relX = (float)(x - origin[0]);
        float relY = (float)(y - origin[1]);
        float relZ = (float)(z - origin[2]);
        return !(relX < 0 || relX >= size || relY < 0 || relY >= size || relZ < 0 || relZ >= size);
    }

    /**
     * Insert a single point into the octree.  Returns false if outside region bounds.
     */
    public boolean insert(double x, double y, double z) {
        float relX = (float)(x - origin[0]);
        float relY = (float)(y - origin[1]);
        float relZ = (float)(z - origin[2]);
        if (relX < 0 || relX >= size || relY < 0 || relY >= size || relZ < 0 || relZ >= size)
            return false;

        OctreeNode curr = node;
        float halfside = size;
        float curX = origin[0];
        float curY = origin[1];
        float curZ = origin[2];
        String side = null;

        for (int i = 0; i < depth; i++) {
            halfside = 0.5f * halfside;

            side = ""
                 + ((float)(x - curX) < halfside ? "" : "")
                 + ((float)(y - curY) < halfside ? "" : "")
                 + ((float)(z - curZ) < halfside ? "" : "");

            if (i < depth - 1) {
                OctreeNode child = null;
                for (OctreeNode candidate : curr.children) {
                    if (candidate.type.equals(side)) {
                        child = candidate;
                        break;
                    }
                }
                if (child == null) {
                    child = new OctreeNode();

                    child.children = new ArrayList<>();
                    child.type = side;
                    curr.children.add(child);
                }
                curr = child;
                // move the child cell's origin according to its key
                switch (side.hashCode()) {
                    case 48657:
                        if (side.equals(strings[3])) {
                            curX += halfside;
                            curY += halfside;
                            curZ += halfside;
                        }
                        break;
                    case 48656:
                        if (side.equals(strings[4])) {
                            curX += halfside;
                            curY += halfside;
                        }
                        break;
                    case 48626:
                        if (side.equals(strings[7])) {
                            curX += halfside;
                            curZ += halfside;
                        }
                        break;
                    case 47696:
                        if (side.equals(strings[6])) {
                            curY += halfside;
                            curZ += halfside;
                        }
                        break;
                    case 48625:
                        if (side.equals(strings[5])) {
                            curX += halfside;
                        }
                        break;
                    case 47695:
                        if (side.equals(strings[1])) {
                            curY += halfside;
                        }
                        break;
                    case 47665:
                        if (side.equals(strings[0])) {
                            curZ += halfside;
                        }
                        break;
                }
            }
        }

        if (side != null && curr != null) {
            curr.setSide(side);
        }

        return true;
    }

    // ── Node counting ─────────────────────────────────────────────────────

    public int nodeCount() {
        if (node == null) return 0;
        return node.countFlags();
    }

    /**
     * Collect all stored points from the octree.
     */
    public ArrayList<PointF3> points() {
        if (node == null) return null;
        return node.collectPoints(origin[0], origin[1], origin[2], size);
    }

    /**
     * Merge all points from another octree into this one.
     */
    public void insertAll(RegionNode other) {
        ArrayList<PointF3> pts = other.points();
        if (pts == null) return;
        for (PointF3 p : pts) insert(p.x, p.y, p.z);
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[8];
        int index = 0;
        String source = "";
        int sourceLength = "".length();
        char step = '\u0003';
        int position = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (source.length() == 0) { strings = decoded; break; }
            int seed = 119;
            position++;
            String chunk = source.substring(position, position + step);
            int caseSelector = -1;
            while (true) {
                int switchCase = caseSelector;
                int caseCopy = caseSelector;
                char[] chars = chunk.toCharArray();
                int chunkLength = chars.length;
                int k = 0;
                int limit = chunkLength;
                char[] chars1 = chars;
                int seed2 = seed;
                int loopFlag;
                if (chunkLength <= 1) {
                    loopFlag = 0;
                } else {
                    loopFlag = 1;
                }
                while (true) {
                    if (loopFlag != 0) {
                        int seedA = limit;
                        char[] chars2 = chars1;
                        int idx = seed2;
                        limit = seedA;
                        if (seedA <= k) {
                            String value = new String(chars1).intern();
                            int unusedIdx = limit;
                            switch (switchCase) {
                                case 0:
                                    decoded[index++] = value;
                                    if ((position += step) < sourceLength) {
                                        step = source.charAt(position);
                                        break;
                                    }
                                    strings = decoded;
                                    break outer;

                                default:
                                    decoded[index++] = value;
                                    if ((position += step) < sourceLength) {
                                        step = source.charAt(position);
                                        continue outer;
                                    }
                                    source = "";
                                    sourceLength = "".length();
                                    step = '\u0003';
                                    position = -1;
                                    break;
                            }
                            seed = 41;
                            position++;
                            chunk = source.substring(position, position + step);
                            caseSelector = 0;
                            break;
                        }
                        loopFlag = 0;
                        continue;
                    }
                    int seedA = seed2;
                    char[] chars2 = chars1;
                    int idx = k;
                    while (true) {
                        char[] chars3 = chars2;
                        int idxCopy = idx;
                        int seedB = seedA;
                        char ch = chars2[idx];
                        int mask;
                        switch (k % 7) {
                            case 0:
                                mask = 41;
                                break;

                            case 1:
                                mask = 92;
                                break;

                            case 2:
                                mask = 47;
                                break;

                            case 3:
                                mask = 16;
                                break;

                            case 4:
                                mask = 14;
                                break;

                            case 5:
                                mask = 80;
                                break;

                            default:
                                mask = 55;
                                break;
                        }

                        chars3[idxCopy] = (char) (ch ^ (seedB ^ mask));
                        k++;
                        if (seed2 != 0) {
                            loopFlag = 1;
                            break;
                        }
                        seedA = seed2;
                        chars2 = chars1;
                        idx = seed2;
                    }
                }
            }
        }
    }
}
