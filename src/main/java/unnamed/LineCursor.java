package unnamed;

/**
 * The reusable point that line readers and iterators fill one record at a time: a
 * {@link PointRecord} that may start as a copy of another point.
 */
public class LineCursor extends PointRecord {

    public LineCursor() {
    }

    public LineCursor(Point2 start) {
        super(start);
    }
}
