/*
 * Holds four integer values on top of Extents and requires only the first two to be non-negative.
 * The constructors all funnel into the four-int form and fill missing values with zero. The static
 * of factory picks a constructor from the count and runtime types of its arguments.
 */
package app.image;

import app.math.Extents;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.util.Arrays;

import org.jogamp.vecmath.Tuple2i;
import org.jogamp.vecmath.Tuple4i;

public final class IntTuple4 extends Extents {

    public IntTuple4(int x, int y, int z, int w) {
        super(x, y, z, w);
        // Only x and y are checked, so IntTuple4(0, 0, -5, -5) is accepted while IntTuple4(-1, 0)
        // throws.
        if (!(x >= 0 && y >= 0)) throw new IllegalArgumentException(messages[2]);
    }

    public IntTuple4(int x, int y) {
        this(x, y, 0, 0);
    }

    public IntTuple4(Tuple2i t) {
        this(t.x, t.y);
    }

    public IntTuple4(Tuple4i t) {
        this(t.x, t.y, t.z, t.w);
    }

    public IntTuple4(Tuple2i a, int z, int w) {
        this(a.x, a.y, z, w);
    }

    public IntTuple4(Tuple2i a, Tuple2i z) {
        this(a, z.x, z.y);
    }

    /**
     * An empty argument list yields null. Four or more arguments use only the first four, as ints,
     * and an argument of an unexpected type fails with a ClassCastException at its cast.
     */
    static IntTuple4 of(Object... value) {
        switch (value.length) {
            case 0:
                return null;
            case 1:
                if (value[0] instanceof Tuple4i) {
                    return new IntTuple4((Tuple4i) value[0]);
                } else if (value[0] instanceof Tuple2i) {
                    return new IntTuple4((Tuple2i) value[0]);
                } else if (value[0] instanceof Rectangle2D) {
                    final Rectangle2D r = (Rectangle2D) value[0];
                    // The third and fourth values here are the far corner, so a rectangle at (2,
                    // 3) sized 10 by 5 gives (2, 3, 12, 8).
                    return new IntTuple4((int) r.getMinX(), (int) r.getMinY(), (int) r.getMaxX(), (int) r.getMaxY());
                } else if (value[0] instanceof Rectangle) {
                    final Rectangle r = (Rectangle) value[0];
                    return new IntTuple4(r.x, r.y, r.width, r.height);
                }
                throw new ExceptionInInitializerError(messages[0] + Arrays.toString(value));
            case 2:
                if (value[0] instanceof Tuple2i && value[1] instanceof Tuple2i) {
                    return new IntTuple4((Tuple2i) value[0], (Tuple2i) value[1]);
                }
                // Two non-tuple arguments are unboxed as Integers, so of(3, 4) gives (3, 4, 0, 0).
                return new IntTuple4((int) value[0], (int) value[1]);
            case 3:
                return new IntTuple4((Tuple2i) value[0], (int) value[1], (int) value[2]);
            default:
                return new IntTuple4((int) value[0], (int) value[1], (int) value[2], (int) value[3]);
        }
    }

    public int getZ2() {
        return getZ();
    }

    public int getW2() {
        return getW();
    }

    @Override
    public String toString() {
        return String.format(messages[1], x, y, z, w);
    }

    private static final String[] messages = {
            "",
            "",
            ""
    };

}
