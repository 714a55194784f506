/*
 * Holds a two-float range and a progress counter for it, and puts a default in place of either
 * value when it is null: bounds (0, 100) and a BoundedProgress of 1. Every constructor leads to
 * the (PointF2, ProgressCounter) one, which calls the two final setters, so both fields are
 * non-null once construction ends. toString formats the two bound coordinates and the counter's
 * text with the format string from the static block.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import app.math.PointF2;
import org.jetbrains.annotations.Nullable;

public class Placement {

    /**
     * Its x and y come from the start and relLen arguments of the float constructors.
     */
    @NotNull
    protected PointF2 bounds;

    @NotNull
    protected ProgressCounter sizing;

    public Placement() {
        // With no arguments the result has bounds (0, 100) and a counter of 1.
        this(null, null);
    }

    public Placement(@Nullable ProgressCounter sizing) {
        this(null, sizing);
    }

    public Placement(float x, float y) {
        this(x, y, null);
    }

    /**
     * length becomes the size of a new BoundedProgress, so Placement(0, 50, 10) gives bounds (0,
     * 50) and a BoundedProgress(10).
     */
    public Placement(float start, float relLen, int length) {
        this(start, relLen, new BoundedProgress(length));
    }

    public Placement(float start, float relLen, @Nullable ProgressCounter sizing) {
        this(new PointF2(start, relLen), sizing);
    }

    public Placement(@Nullable PointF2 bounds) {
        this(bounds, null);
    }

    /**
     * The setters are final, so the constructor's calls to them cannot reach an override in a
     * subclass.
     */
    public Placement(@Nullable PointF2 bounds, @Nullable ProgressCounter sizing) {
        setBounds(bounds);
        setSizing(sizing);
    }

    public ProgressCounter getSizing() {
        return sizing;
    }

    /** The counter of the steps in this range; the same as {@link #getSizing()}. */
    public ProgressCounter getCounter() {
        return sizing;
    }

    public PointF2 getBounds() {
        return bounds;
    }

    /**
     * Returns false when the default (0, 100) was put in place of null, and true when the given
     * object was stored by reference.
     */
    public final boolean setBounds(@Nullable PointF2 bounds) {
        if (bounds == null) {
            this.bounds = new PointF2(0, 100);
            return false;
        } else {
            this.bounds = bounds;
        }
        return true;
    }

    /**
     * Follows the same rule as setBounds: null stores a new BoundedProgress(1) and returns false.
     */
    public final boolean setSizing(@Nullable ProgressCounter sizing) {
        if (sizing == null) {
            this.sizing = new BoundedProgress(1);
            return false;
        } else {
            this.sizing = sizing;
        }
        return true;
    }

    @Override
    public String toString() {
        // The arguments are the x bound, the y bound and the counter's text, in that order.
        return String.format(format, bounds.getX(), bounds.getY(), sizing.toString());
    }

    private static final String format;

    // Decodes the format string when the class is loaded.
    static {
        char[] buffer = "".toCharArray();
        int remaining = buffer.length;
        int charIndex = 0;
        int key = 105;
        int checkNext;
        if (remaining <= 1) {
            checkNext = 0;
        } else {
            checkNext = 1;
        }
        while (true) {
            if (buffer.length == 0) { format = ""; break; }
            if (checkNext == 0) {
                int xorKey = key;
                int targetIndex = charIndex;
                while (true) {
                    char original = buffer[targetIndex];
                    int mask;
                    switch (charIndex % 7) {
                        case 0:
                            mask = 67;
                            break;
                        case 1:
                            mask = 95;
                            break;
                        case 2:
                            mask = 34;
                            break;
                        case 3:
                            mask = 110;
                            break;
                        case 4:
                            mask = 57;
                            break;
                        case 5:
                            mask = 78;
                            break;
                        default:
                            mask = 87;
                            break;
                    }
                    buffer[targetIndex] = (char) (original ^ (xorKey ^ mask));
                    charIndex++;
                    if (key != 0) {
                        break;
                    }
                    xorKey = key;
                    targetIndex = key;
                }
                checkNext = 1;
                continue;
            }
            if (remaining <= charIndex) {
                format = new String(buffer).intern();
                break;
            }
            checkNext = 0;
        }
    }

}
