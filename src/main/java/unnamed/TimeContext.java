package unnamed;

/** The time axis of a chart view: the time resolution of its scale and the width in pixels that is visible. */
public class TimeContext {

    /** The time unit the axis is divided in. */
    public TimeUtil resolution;
    /** The visible width of the chart, in pixels. */
    public int visibleWidth;
}
