package unnamed;

import java.util.ArrayList;

import app.math.PointF3;

public class OctreeNode {
    public String type;
    public ArrayList<OctreeNode> children = null;
    public byte mask = 0;


    private static final String[] labels;

    // Decodes the packed labels; the second block uses another seed
    static {
        String[] strings = new String[16];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char partLength = '\u0003';
        int offset = -1;
        int seed = 122;
        boolean lastBlock = false;
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + partLength).toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 19;
                        break;
                    case 1:
                        key = 97;
                        break;
                    case 2:
                        key = 47;
                        break;
                    case 3:
                        key = 51;
                        break;
                    case 4:
                        key = 34;
                        break;
                    case 5:
                        key = 104;
                        break;
                    default:
                        key = 114;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                pos++;
            } while (pos < chars.length);
            strings[count++] = new String(chars).intern();
            offset += partLength;
            if (offset < dataLength) {
                partLength = data.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            data = "";
            dataLength = data.length();
            partLength = '\u0003';
            offset = -1;
            seed = 81;
            lastBlock = true;
        }
        labels = strings;
    }

    public boolean isLeaf() {
        return children == null || children.size() == 0;
    }

    public void setSide(String type) {
        int b = 0;
        if (type.equals(labels[3])) {
            b = 128;
        } else if (type.equals(labels[4])) {
            b = 64;
        } else if (type.equals(labels[9])) {
            b = 32;
        } else if (type.equals(labels[10])) {
            b = 16;
        } else if (type.equals(labels[6])) {
            b = 8;
        } else if (type.equals(labels[13])) {
            b = 4;
        } else if (type.equals(labels[15])) {
            b = 2;
        } else if (type.equals(labels[8])) {
            b = 1;
        }
        mask |= b;
    }


    public ArrayList<PointF3> collectPoints(float x, float y, float z, float sideLength) {
        ArrayList<PointF3> result = null;

        if (CollectionUtils.isNullOrEmpty(children)) {
            sideLength *= 0.5f;
            // points sit in the middle of their octant
            float center = 0.5f * sideLength;

            if (testBit(mask, 0)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + sideLength + center, y + sideLength + center, z + sideLength + center));
            }

            if (testBit(mask, 1)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + sideLength + center, y + center, z + sideLength + center));
            }

            if (testBit(mask, 2)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + center, y + sideLength + center, z + sideLength + center));
            }

            if (testBit(mask, 3)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + center, y + center, z + sideLength + center));
            }

            if (testBit(mask, 4)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + sideLength + center, y + sideLength + center, z + center));
            }

            if (testBit(mask, 5)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + sideLength + center, y + center, z + center));
            }

            if (testBit(mask, 6)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + center, y + sideLength + center, z + center));
            }

            if (testBit(mask, 7)) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.add(new PointF3(x + center, y + center, z + center));
            }

            return result;
        }

        sideLength *= 0.5f;

        for (OctreeNode node : children) {
            float x1 = x;
            float y1 = y;
            float z1 = z;

            if (node.type.equals(labels[11])) {
                x1 += sideLength;
                y1 += sideLength;
                z1 += sideLength;
            } else if (node.type.equals(labels[7])) {
                y1 += sideLength;
                z1 += sideLength;
            } else if (node.type.equals(labels[14])) {
                x1 += sideLength;
                z1 += sideLength;
            } else if (node.type.equals(labels[1])) {
                x1 += sideLength;
                y1 += sideLength;
            } else if (node.type.equals(labels[2])) {
                z1 += sideLength;
            } else if (node.type.equals(labels[5])) {
                y1 += sideLength;
            } else if (node.type.equals(labels[12])) {
                x1 += sideLength;
            }

            ArrayList<PointF3> collect = node.collectPoints(x1, y1, z1, sideLength);
            if (collect != null) {
                if (result == null) {
                    result = new ArrayList<PointF3>();
                }
                result.addAll(collect);
            }

        }

        return result;
    }

    public int countFlags() {
        int result = 0;
        if (CollectionUtils.isNullOrEmpty(children)) {
            for (int i = 0; i < 8; i++) {
                result += testBit(mask, i) ? 1 : 0;
            }
            return result;
        }

        for (OctreeNode node : children) {
            result += node.countFlags();
        }
        return result;
    }

    public static boolean testBit(byte a, int n) {
        byte tempB = (byte) (a >> n & 1);

        if (tempB == 1) {
            return true;
        }
        return false;
    }

}
