package unnamed;

import app.math.PointF2;

/**
 * Splits the progress range of a task into the ranges of its stages. The stage ranges are given
 * in percent of the whole (start, end); each new stage message moves on to the next range.
 */
public class RangeMap {

    private final Placement base;
    private final Placement[] ranges;
    private int index = -1;
    private LocalizedText message;

    public RangeMap(Placement base, Placement[] ranges) {
        this.base = base;
        this.ranges = ranges;
    }

    /** The range of the current stage, within the whole range; the whole range before the first stage. */
    public Placement getPlacement() {
        // The index stays -1 until the first message. With no stages, it is always the whole
        // range.
        if (index < 0 || ranges.length == 0) {
            return base;
        }
        Placement stage = ranges[index];
        PointF2 whole = base.getBounds();
        float length = whole.y - whole.x;
        // For example, a whole range of 20..60 and a stage of 50..100 give 40..60.
        float start = whole.x + length * stage.getBounds().x / 100f;
        float end = whole.x + length * stage.getBounds().y / 100f;
        return new Placement(new PointF2(start, end), stage.getSizing());
    }

    /** Moves on to the next stage and tells its message to the listener of the whole range. */
    public void setMessage(LocalizedText message) {
        // Further messages stay on the last stage.
        if (index < ranges.length - 1) {
            index++;
        }
        this.message = message;
        // Every message goes to the listener of the whole range.
        base.getSizing().notifyListener(message);
    }

    public LocalizedText getMessage() {
        return message;
    }
}
