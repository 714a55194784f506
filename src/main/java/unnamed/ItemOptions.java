package unnamed;

/** How an import finds the point sources it reads: not chosen yet, a folder of locator files, PTS text files or E57 scans. */
public enum ItemOptions {
    UNDEFINED,
    LOCATORS,
    PTS,
    E57;

    /** The bounds of the points of the sources that the settings' point filter accepts (all without one). */
    public BoundingBox2 computeBounds(java.util.List<LineSource> sources, ImportSettings settings) {
        BoundingBox2 bounds = new BoundingBox2();
        java.util.function.Predicate<Point2> accept = settings != null ? settings.pointPredicate : null;
        for (LineSource source : sources)
            for (Point2 point : source)
                if (accept == null || accept.test(point))
                    bounds.include(point);
        return bounds;
    }
}
