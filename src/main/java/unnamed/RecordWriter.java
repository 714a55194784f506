package unnamed;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.math.PointD3;
import app.math.Vec3d;

/**
 * The record of one detection run of a batch: where it starts (a point of a project and the direction to
 * follow), the settings it reads, and the points it passes through, first the start point. The three flags
 * are the batch task's switches A to C, passed through to the detection.
 */
public class RecordWriter {

    public final boolean flagA;
    public final boolean flagB;
    public final boolean flagC;
    /** Whether the detected path is closed (its last point joins the first). */
    public boolean closed;
    /** Where the project of the run lies. */
    public Path path;
    /** Whether each point recorded is logged. */
    public boolean verbose;
    /** The direction to follow from the start point. */
    public Vec3d direction;

    private ConfigStore config;
    private PointD3 source;
    private Settings project;
    private final List<PointD3> points = new ArrayList<>();

    public RecordWriter(boolean flagA, boolean flagB, boolean flagC, boolean verbose) {
        this.flagA = flagA;
        this.flagB = flagB;
        this.flagC = flagC;
        this.verbose = verbose;
    }

    public void setConfig(ConfigStore config) {
        this.config = config;
    }

    public ConfigStore getConfig() {
        return config;
    }

    /** Starts a new record at the point of the project: the points recorded so far are dropped. */
    public void setSource(PointD3 point, Settings project) {
        this.source = new PointD3(point);
        this.project = project;
        // A previous run's points are dropped before the start is recorded.
        points.clear();
        // The start point is the first of the points, so getPoints is never empty after setSource.
        addPoint(point);
    }

    public PointD3 getSource() {
        return source;
    }

    public Settings getProject() {
        return project;
    }

    /** Records the next point of the path. */
    public void addPoint(PointD3 point) {
        points.add(new PointD3(point));
        if (verbose) {
            // The count is 1-based: the start point is point 1.
            Log.LOGGER.debug("record point " + points.size() + ": " + point);
        }
    }

    /** The points recorded since the start point, in order. */
    public List<PointD3> getPoints() {
        // A read-only view: it shows later additions, and changes go only through addPoint and
        // setSource.
        return Collections.unmodifiableList(points);
    }
}
