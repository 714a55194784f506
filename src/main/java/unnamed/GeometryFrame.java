/*
 * Turns one or two ExportProfiles into a measurement frame expressed through the given Settings.
 * The first profile gives the A side: a center, two axes, a normal from an ExportProfile built on
 * those axes, end points half the width either side of the center, and text labels; valid is set
 * once these exist. The second profile gives the matching B side. After that, the A-to-B
 * differences of the centers and end points are split into components along axisA, axisB and
 * normalA, with in-plane lengths, and validSecond is set. Callers read the public fields directly.
 */
package unnamed;

import app.math.PointD3;
import app.math.PointD2;
import app.math.Vec3d;

import org.jogamp.vecmath.Tuple3d;

public class GeometryFrame {
    public PointD3 centerA;
    public Vec3d axisA;
    public Vec3d axisB;
    public Vec3d normalA;
    public PointD3 upperA;
    public PointD3 lowerA;
    public String labelA;
    public String labelE;
    public ExportProfile transform;
    public PointD3 centerB;
    public Vec3d axisA2;
    public Vec3d axisB2;
    public Vec3d normalB;
    public PointD3 upperB;
    public PointD3 lowerB;
    public String labelB;
    public String labelF;
    public ExportProfile transformB;
    public boolean valid;
    /**
     * Difference vectors between the matching A and B center, upper and lower points, as returned
     * by VectorMath.difference.
     */
    public Vec3d crossCenters;
    public Vec3d crossUpper;
    public Vec3d crossLower;
    /**
     * Components of the three difference vectors along A's two axes and normal. The length fields
     * combine only the two axis components, so they measure the in-plane part of each difference.
     */
    public double centerDotAxisA;
    public double centerDotAxisB;
    public double centerDotNormalA;
    public double upperDotA;
    public double upperDotB;
    public double upperDotNormal;
    public double lowerDotA;
    public double lowerDotB;
    public double lowerDotNormal;
    public double centerLength;
    public double upperLength;
    public double lowerLength;
    /**
     * Can only be true when valid is also true, because the B-side code runs only after valid has
     * been set.
     */
    public boolean validSecond;
    private static final int decimals = 3;
    /**
     * Shared by all frames. The static block installs a four-element array, and formatDirection
     * checks only whether it is null.
     */
    private static Counter[] tables;
    private static final String[] labelStrings;

    public GeometryFrame(ExportProfile first, ExportProfile second, double width, Settings settings) {
        // Fields are reset first, so an early return leaves null geometry with valid and
        // validSecond false.
        this.centerA = null;
        this.axisA = null;
        this.axisB = null;
        this.normalA = null;
        this.upperA = null;
        this.lowerA = null;
        this.transform = null;
        this.centerB = null;
        this.axisA2 = null;
        this.axisB2 = null;
        this.normalB = null;
        this.upperB = null;
        this.lowerB = null;
        this.transformB = null;
        this.valid = false;
        this.validSecond = false;
        this.crossCenters = null;
        this.crossUpper = null;
        this.crossLower = null;
        // A null first profile or null settings gives an invalid, empty frame; a null second
        // profile later stops the constructor after the A side.
        if (first == null || settings == null) {
            return;
        }
        // The origin and both axes pass through the Settings transform with the flag true, so all
        // geometry compared in AngleDifferences shares that space.
        this.centerA = settings.transformPoint(first.getOrigin(), true);
        this.axisA = settings.transformVector(first.getFirstAxis(), true);
        this.axisB = settings.transformVector(first.getSecondAxis(), true);
        this.transform = new ExportProfile();
        this.transform.setOrigin((Tuple3d) this.centerA);
        this.transform.setAxes(this.axisA, this.axisB, false, false);
        this.normalA = this.transform.getNormal();
        // The end points sit plus and minus half the width along axisA; for example, width 10
        // places them 5 either side of centerA.
        this.upperA = VectorMath.offset(this.centerA, this.axisA, width * 0.5);
        this.lowerA = VectorMath.offset(this.centerA, this.axisA, width * -0.5);
        this.labelA = labelStrings[8] + GeometryFrame.formatDirection(this.axisA, 3);
        this.labelE = labelStrings[12] + GeometryFrame.formatDirection(this.normalA, 3);
        this.valid = true;
        if (second == null) {
            return;
        }
        this.centerB = settings.transformPoint(second.getOrigin(), true);
        this.axisA2 = settings.transformVector(second.getFirstAxis(), true);
        this.axisB2 = settings.transformVector(second.getSecondAxis(), true);
        this.transformB = new ExportProfile();
        this.transformB.setOrigin((Tuple3d) this.centerB);
        this.transformB.setAxes(this.axisA2, this.axisB2, false, false);
        this.normalB = this.transformB.getNormal();
        this.upperB = VectorMath.offset(this.centerB, this.axisA2, width * 0.5);
        this.lowerB = VectorMath.offset(this.centerB, this.axisA2, width * -0.5);
        this.crossCenters = VectorMath.difference(this.centerA, this.centerB);
        this.crossUpper = VectorMath.difference(this.upperA, this.upperB);
        this.crossLower = VectorMath.difference(this.lowerA, this.lowerB);
        // All three differences are resolved against the A-side axes and normal, so their
        // components can be compared with each other.
        this.centerDotAxisA = VectorMath.dot(this.crossCenters, this.axisA);
        this.centerDotAxisB = VectorMath.dot(this.crossCenters, this.axisB);
        this.centerDotNormalA = VectorMath.dot(this.crossCenters, this.normalA);
        this.upperDotA = VectorMath.dot(this.crossUpper, this.axisA);
        this.upperDotB = VectorMath.dot(this.crossUpper, this.axisB);
        // The square root of upperDotA squared plus upperDotB squared; for example, 3 and 4 give
        // 5, and the normal component is left out.
        this.upperLength = Math.sqrt(this.upperDotA * this.upperDotA + this.upperDotB * this.upperDotB);
        this.upperDotNormal = VectorMath.dot(this.crossUpper, this.normalA);
        this.lowerDotA = VectorMath.dot(this.crossLower, this.axisA);
        this.lowerDotB = VectorMath.dot(this.crossLower, this.axisB);
        this.lowerLength = Math.sqrt(this.lowerDotA * this.lowerDotA + this.lowerDotB * this.lowerDotB);
        this.lowerDotNormal = VectorMath.dot(this.crossLower, this.normalA);
        this.centerLength = Math.sqrt(this.centerDotAxisA * this.centerDotAxisA + this.centerDotAxisB * this.centerDotAxisB);
        this.labelB = labelStrings[6] + GeometryFrame.formatDirection(this.axisA2, 3);
        this.labelF = labelStrings[17] + GeometryFrame.formatDirection(this.normalB, 3);
        this.validSecond = true;
    }

    /**
     * Writes a direction as text. MatrixUtil.toAngles splits the vector into two angles. The first
     * angle is placed in a 90-degree sector and written relative to that sector, and the second is
     * appended as an unsigned value with a label chosen by its sign.
     */
    private static String formatDirection(Vec3d directionVector, int decimals) {
        // Read before the null check on the vector; whether it is null decides if each branch ends
        // the description.
        Counter[] counterArray = GeometryFrame.getTables();
        if (directionVector == null) {
            return null;
        }
        PointD2 point2 = new PointD2();
        MatrixUtil.toAngles(directionVector.x, directionVector.y, directionVector.z, point2);
        double d2 = point2.x;
        double d3 = point2.y;
        // Multiplying by 180/π converts both angles from radians to degrees.
        double d4 = 57.29577951308232;
        double d5 = point2.x * d4;
        double d6 = point2.y * d4;
        double d7 = Double.NEGATIVE_INFINITY;
        double d8 = Double.NEGATIVE_INFINITY;
        // A second angle of exactly plus or minus 90 degrees returns an empty string, with no
        // sector text.
        if (d6 == 90.0) {
            return "";
        }
        if (d6 == -90.0) {
            return "";
        }
        String string = "";
        // The do-while(false) runs once. A continue jumps to the false condition and leaves the
        // loop, so while tables is set only the first matching branch appends text.
        do {
            // An angle of exactly 0 appends nothing; the same holds at 90, 180 and 270.
            if (d5 == 0.0) {
                string = string + "";
                if (counterArray != null) continue;
            }
            // Inside each sector the remainder d7 is written as it is when it is at most 45;
            // otherwise its complement 90 - d7 is written with a different label pair. For
            // example, 30 writes 30, and 60 also writes 30, told apart by the labels.
            if (d5 < 90.0) {
                d7 = d5;
                if (d7 <= 45.0) {
                    // The format pattern is a label prefix with the decimals count appended. This
                    // branch takes labelStrings[22] as the prefix, and the other branches take
                    // labelStrings[7].
                    string = string + labelStrings[13] + String.format(labelStrings[22] + decimals + "", d7) + labelStrings[20];
                    if (counterArray != null) continue;
                }
                string = string + labelStrings[4] + String.format(labelStrings[7] + decimals + "", 90.0 - d7) + labelStrings[21];
                if (counterArray != null) continue;
            }
            if (d5 == 90.0) {
                string = string + "";
                if (counterArray != null) continue;
            }
            if (d5 < 180.0) {
                d7 = d5 - 90.0;
                if (d7 <= 45.0) {
                    string = string + labelStrings[9] + String.format(labelStrings[7] + decimals + "", d7) + labelStrings[3];
                    if (counterArray != null) continue;
                }
                string = string + labelStrings[2] + String.format(labelStrings[7] + decimals + "", 90.0 - d7) + labelStrings[18];
                if (counterArray != null) continue;
            }
            if (d5 == 180.0) {
                string = string + "";
                if (counterArray != null) continue;
            }
            if (d5 < 270.0) {
                // For example, 200 gives d7 = 20 and the first label pair of this sector, while
                // 250 gives d7 = 70 and writes 20.
                d7 = d5 - 180.0;
                if (d7 <= 45.0) {
                    string = string + labelStrings[1] + String.format(labelStrings[7] + decimals + "", d7) + labelStrings[0];
                    if (counterArray != null) continue;
                }
                string = string + labelStrings[19] + String.format(labelStrings[7] + decimals + "", 90.0 - d7) + labelStrings[23];
                if (counterArray != null) continue;
            }
            if (d5 == 270.0) {
                string = string + "";
                if (counterArray != null) continue;
            }
            // While tables is set, only angles above 270 reach this last sector, which is measured
            // from 270.
            if ((d7 = d5 - 270.0) <= 45.0) {
                string = string + labelStrings[16] + String.format(labelStrings[7] + decimals + "", d7) + labelStrings[14];
                if (counterArray != null) continue;
            }
            string = string + labelStrings[11] + String.format(labelStrings[7] + decimals + "", 90.0 - d7) + labelStrings[5];
        } while (false);
        // The second angle is appended after a space as a magnitude, labelled by labelStrings[15]
        // when positive and labelStrings[10] when negative. For example, -12.5 is written as 12.5,
        // and exactly 0 appends nothing.
        if (d6 == 0.0) {
            return string;
        }
        if (d6 > 0.0) {
            string = string + " " + String.format(labelStrings[7] + decimals + "", d6) + labelStrings[15];
            if (counterArray != null) {
                return string;
            }
        }
        if (d6 < 0.0) {
            string = string + " " + String.format(labelStrings[7] + decimals + "", -d6) + labelStrings[10];
        }
        return string;
    }

    /**
     * Replaces the array for all frames. Passing null makes formatDirection's branches stop ending
     * the description early.
     */
    public static void setTables(Counter[] counterArray) {
        tables = counterArray;
    }

    public static Counter[] getTables() {
        return tables;
    }

    // labels are stored encoded in two length-prefixed sources and decoded once at class load
    static {
        int length = 0;
        String[] result = new String[24];
        Counter[] cArray = new Counter[4];
        String source = "";
        int sourceLen = source.length();
        // tables is installed before the labels are decoded, so getTables returns a four-element
        // array after class load unless setTables replaces it.
        setTables(cArray);
        int splitLen = 2;
        int idx = -1;
        int seed = 41;
        boolean secondSource = false;
        // All 24 slots start as empty strings, so any slot the loop does not reach reads "" rather
        // than null.
        java.util.Arrays.fill(result, "");
        if (source.length() > 0)
        while (true) {
            ++idx;
            String sub = source.substring(idx, idx + splitLen);
            char[] chars = sub.toCharArray();
            int pos = 0;
            do {
                int key;
                switch (pos % 7) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 4;
                        break;
                    case 2:
                        key = 58;
                        break;
                    case 3:
                        key = 13;
                        break;
                    case 4:
                        key = 10;
                        break;
                    case 5:
                        key = 67;
                        break;
                    default:
                        key = 6;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (seed ^ key));
                ++pos;
            } while (pos < chars.length);
            result[length++] = new String(chars).intern();
            if ((idx += splitLen) < sourceLen) {
                splitLen = source.charAt(idx);
                continue;
            }
            if (secondSource) {
                break;
            }
            secondSource = true;
            source = "";
            sourceLen = source.length();
            splitLen = 2;
            idx = -1;
            seed = 14;
        }
        labelStrings = result;
    }
}
