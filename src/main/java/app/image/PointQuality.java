package app.image;

import unnamed.Acceptor;

/**
 * Quality class of a scanned point, as stored with the point and used to filter points. Each
 * class is also the filter that accepts just the points of that class.
 */
public enum PointQuality implements Acceptor {
    /** not classified yet */
    UNDEFINED,
    /** a regular measured point */
    STANDARD,
    /** a point merged in from another scan */
    FOREIGN,
    /** a point made up to fill a gap (no measurement behind it) */
    PSEUDO,
    /** a sample without a valid point */
    NOPOINT,
    /** a point grazing a surface at a flat angle */
    SKIM,
    /** a point flagged by a cleaning step */
    CLEANED;

    /**
     * Accepts by identity: each constant passes exactly the points of its own class, and a null
     * item is never accepted.
     */
    @Override
    public boolean accepts(final PointQuality item) {
        return item == this;
    }

    /** Points that go into an octree: measured, merged and filled points. */
    public static final Acceptor octreeFilterPointQuality = new StandardPseudoFilter();

    /** Points that can be picked: everything but the special classes. */
    public static final Acceptor pickableFilterPointQuality = new RejectSpecialFilter();
}
