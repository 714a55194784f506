package unnamed;

import app.math.PointD3;
import app.math.PointF3;

/** Points written as text: three coordinates separated by blanks or commas. */
public final class PointText {

    private PointText() {
    }

    /** The point of the text; coordinates given in the frame of a project are brought to world coordinates. */
    public static PointF3 parse(String text, Project2 frame) {
        String[] parts = text == null ? new String[0] : text.trim().split("[\\s,;]+");
        if (parts.length < 3)
            throw new NumberFormatException("not a point: " + text);
        PointD3 p = new PointD3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
        return new PointF3(frame != null ? Project2.pointToWorld(p, frame) : p);
    }

    public static String format(PointF3 p) {
        return p == null ? "" : p.x + " " + p.y + " " + p.z;
    }
}
