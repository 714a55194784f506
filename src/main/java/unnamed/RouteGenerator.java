package unnamed;

import app.math.PointD3;
import app.math.Vec3d;

import java.nio.file.Path;
import java.util.Date;
import java.util.List;

/**
 * Plane (wall) detection from a picked point and direction: fits a plane to the points of the indexes around
 * the point (beside the sphere fit of {@link SphereFit} and the cylinder fit of {@link ShapeFitter}) and places
 * it as a rectangle facing the side it was picked from.
 */
public class RouteGenerator {
    /** The radius around the picked point the points of the plane are taken from (metres). */
    public static final double SAMPLE_RADIUS = 0.5;
    /** The side of the rectangle a detected plane is shown as (metres). */
    public static final double PLANE_SIZE = 1.0;
    /** The largest mean squared distance of the points from a plane that is accepted. */
    public static final double MAX_RESIDUAL = 0.01;
    /** Message returned when no plane was found at the picked point. */
    public static final String NO_PLANE = "No plane found at the picked point";

    /**
     * Detects the plane at the picked point and adds it to the project.
     *
     * @param items      the indexes the points are taken from
     * @param origin     the picked point, in the coordinates of the source
     * @param direction  the direction the point was picked from
     * @param source     the item picked on; null for the document's coordinates
     * @param minFrames  the fewest indexes the points must come from
     * @param pickOnMiss whether the nearest index is taken when none holds the point
     * @param minPoints  the fewest points a plane is made from
     * @param savePath   where the results are written; may be null
     * @param tag        the options of the request
     * @param document   the document the plane is added to; null for the active one
     * @param seedCount  the number the plane is labelled with
     * @return a message when no plane was found, otherwise null
     */
    public static String generate(List<AbstractIndex> items, PointD3 origin, Vec3d direction, Item2 source,
                                  int minFrames, boolean pickOnMiss, int minPoints, Path savePath, Object tag,
                                  Document2 document, int seedCount) {
        AppContext3 app = AppContext3.current();
        ProgressPanel progress = app != null ? app.getProgress() : null;
        ProgressPanel.setInfoText(progress, "Plane " + seedCount);
        if (progress != null) {
            progress.setDisposeOnDone(true);
        }

        // The document's settings are the target and the source's are the query. With no document,
        // the target falls back to the query. With neither given, both stay null.
        Settings target = document != null ? document.getSettings() : null;
        Settings query = source != null ? source.getSettings() : target;
        if (target == null) {
            target = query;
        }
        ExportProfile frame = PlaneFit.intersect(origin, direction, query, target, SAMPLE_RADIUS, items, minFrames,
                null, pickOnMiss, Math.max(minPoints, Constants.minPoints), false, true, MAX_RESIDUAL);
        // On failure the progress panel is finished before returning, so it is not left open.
        if (frame == null) {
            DetectionReport.reportFailure();
            Log.LOGGER.error(NO_PLANE);
            ProgressPanel.finish(progress);
            return NO_PLANE;
        }

        Plane plane = new Plane(null, target);
        plane.setFrame(frame, PLANE_SIZE, PLANE_SIZE);
        plane.setLabel("Plane " + seedCount, false);
        plane.setDate(new Date());

        // With no active project for the document, the application's project is used.
        Project2 project = Session2.activeProject(document);
        if (project == null) {
            project = AppContext4.getProject();
        }
        project.getArchive().insertNode(plane, document, new Option2(true, false, false), true, -1, null);
        // The reported area is the plane's own area, unlike detect, which reports the fixed
        // square.
        DetectionReport.reportSuccess(plane.area());
        ProgressPanel.finish(progress);
        Log.LOGGER.debug("Plane " + plane.getId());
        // Listeners are told only after the plane is in the archive.
        project.getCamera().fireItemChange(ChangeKind.ITEM_ADDED, document, false, plane);
        return null;
    }

    /**
     * Detects the plane at the point and direction of a record, from all the indexes of the session.
     *
     * @param record         the point, its coordinates and the direction it was picked from
     * @param minFrames      the fewest indexes the points must come from
     * @param filters        the filters the points must pass
     * @param pickOnMiss     whether the nearest index is taken when none holds the point
     * @param minPoints      the fewest points a plane is made from
     * @param fixedNormal    whether the normal keeps the configured scale
     * @param enforce        whether outliers are dropped while fitting
     * @param document       the document the plane is placed in
     * @param name           the name of the plane
     * @return what the detection leaves: no drawing and the feature that builds the plane (null when none)
     */
    public static RenderState detect(RecordWriter record, int minFrames, List<AbstractTool> filters,
                                     boolean pickOnMiss, int minPoints, boolean fixedNormal, boolean enforce,
                                     Document2 document, String name) {
        // With no document, the record's project settings serve as the target.
        Settings target = document != null ? document.getSettings() : record.getProject();
        ExportProfile frame = PlaneFit.intersect(record.getSource(), record.direction, record.getProject(), target,
                SAMPLE_RADIUS, Session2.getIndexes(), minFrames, filters, pickOnMiss,
                Math.max(minPoints, Constants.minPoints), fixedNormal, enforce, MAX_RESIDUAL);
        if (frame == null) {
            DetectionReport.reportFailure();
            return new RenderState(null, null);
        }
        // This is the area of the square shown: 1.0 × 1.0 = 1.0.
        DetectionReport.reportSuccess(PLANE_SIZE * PLANE_SIZE);
        // The fitted frame is captured, so each built body gets the same placement and the fixed
        // PLANE_SIZE square.
        Feature feature = new Feature(name, null) {
            @Override
            protected Node4 createBody(boolean isDynamic, AppContext3 ap, Settings settings, boolean createTris,
                                      boolean force) {
                Plane plane = new Plane(ap, settings);
                plane.setFrame(frame, PLANE_SIZE, PLANE_SIZE);
                plane.setName(getName(), false);
                return plane;
            }
        };
        return new RenderState(null, feature);
    }

    /**
     * The feature fitted to the points the record passed through: a plane through their centroid, across the
     * axis they spread least along, named as the given feature. The given feature when the record holds fewer
     * than three points or they span no plane.
     *
     * @param feature the feature detected at the start of the record
     * @param context the application of the run (the plane is built for the one the feature is materialized with)
     * @param record  the points recorded
     * @param span    whether the plane spans the points (else it keeps the detection's size)
     * @return the feature building the fitted plane
     */
    public static Feature resolveFeature(Feature feature, AppContext3 context, RecordWriter record, boolean span) {
        List<PointD3> points = record != null ? record.getPoints() : null;
        if (feature == null || points == null || points.size() < 3) {
            return feature;
        }
        FitResult fit = FrameFitter.computeFrame(points, null);
        // count and index must name two different axes, or the third axis below cannot be found.
        if (fit == null || fit.pivots == null || fit.coefficients == null || fit.count == fit.index) {
            return feature;
        }
        // The axes are 0, 1 and 2, which sum to 3, so this gives the remaining one. For example,
        // count 2 and index 0 give 1.
        int middle = 3 - fit.count - fit.index;
        // The negated test also rejects NaN. A middle coefficient that is not above EPSILON means
        // the points lie along a line.
        if (!(fit.coefficients[middle] > Constants.EPSILON)) {
            return feature;
        }
        ExportProfile frame = new ExportProfile();
        frame.setOrigin(fit.pivot);
        // The normal is the pivot axis picked by count.
        frame.setNormal(fit.pivots[fit.count], true);
        // For example, a coefficient of 0.25 gives 4 × 0.5 = 2.0. Any coefficient below 0.0625
        // leaves the size at PLANE_SIZE.
        double size = span ? Math.max(PLANE_SIZE, 4.0 * Math.sqrt(fit.coefficients[fit.index])) : PLANE_SIZE;
        Feature resolved = new Feature(feature.getName(), feature.callback) {
            @Override
            protected Node4 createBody(boolean isDynamic, AppContext3 ap, Settings settings, boolean createTris,
                                      boolean force) {
                Plane plane = new Plane(ap, settings);
                plane.setFrame(frame, size, size);
                plane.setName(getName(), false);
                return plane;
            }
        };
        // The constructor takes only the name and the callback, so the other settings are copied
        // over by hand.
        resolved.handler = feature.handler;
        resolved.priority = feature.priority;
        resolved.properties = feature.properties;
        Log.LOGGER.debug(feature.getName() + " fitted to " + points.size() + " points");
        return resolved;
    }
}
