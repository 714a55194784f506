package unnamed;

import app.math.PointD3;
import app.math.PointF3;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

/** Points written as text: three coordinates separated by blanks or commas. */
public final class PointText {

    private PointText() {
    }

    /** The point of the text; coordinates given in the frame of a project are brought to world coordinates. */
    public static PointF3 parse(String text, Project2 frame) {
        // Runs of blanks, commas or semicolons count as one separator. Trimming first stops a
        // leading blank from giving an empty first part. Parts after the third are ignored.
        String[] parts = text == null ? new String[0] : text.trim().split("[\\s,;]+");
        if (parts.length < 3)
            throw new NumberFormatException("not a point: " + text);
        PointD3 p = new PointD3(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
        // The frame conversion is done in doubles, and only the result is narrowed to float.
        return new PointF3(frame != null ? Project2.pointToWorld(p, frame) : p);
    }

    public static String format(PointF3 p) {
        return p == null ? "" : p.x + " " + p.y + " " + p.z;
    }

    /** Writes the point as three doubles; with a frame, in the frame's coordinates (the point in world ones). */
    public static void write(PointF3 p, Project2 frame, DataOutputStream out) throws IOException {
        PointD3 q = new PointD3(p);
        if (frame != null)
            q = Project2.pointFromWorld(q, frame);
        out.writeDouble(q.x);
        out.writeDouble(q.y);
        out.writeDouble(q.z);
    }

    /** Reads into the point what {@link #write} wrote; with a frame, brought to world coordinates. The layer names it when the stream ends. */
    public static PointF3 read(DataInputStream in, String layer, Project2 frame, PointF3 into) throws IOException {
        PointD3 p;
        try {
            p = new PointD3(in.readDouble(), in.readDouble(), in.readDouble());
        } catch (EOFException e) {
            // The end of the stream, at the start or partway through a point, is reported with the
            // layer and keeps the cause.
            throw new IOException("no point left to read in layer " + layer, e);
        }
        if (frame != null)
            p = Project2.pointToWorld(p, frame);
        // The given point is overwritten and returned, and no new point is made.
        into.set((float) p.x, (float) p.y, (float) p.z);
        return into;
    }
}
