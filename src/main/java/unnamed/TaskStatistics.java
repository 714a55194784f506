package unnamed;

/**
 * Marker reporting a step of fitting a shape: whether it runs or how it ended, with the length of
 * the fitted shape, its number of segments and the shape itself.
 */
public class TaskStatistics extends Marker2 {

    private int count;
    private Element4 item;

    public void setPhase(Phase phase) {
        setMode(phase);
    }

    public void setStatus(Status2 status) {
        setState(status);
    }

    /** The number of segments of the fitted shape. */
    public void setCount(int count) {
        this.count = count;
    }

    /** The fitted shape. */
    public void setItem(Element4 item) {
        this.item = item;
        // The shape is also handed on as the marker's data.
        setData(item);
    }

    @Override
    public String describe() {
        StringBuilder s = new StringBuilder().append(mode).append(": ").append(state);
        // Only a successful finish shows the length and segments, e.g. " (12.346, 3 segments)";
        // the length is rounded to three decimals.
        if (state == Status2.DONE_SUCCESS) {
            s.append(String.format(" (%.3f, %d segments)", value, count));
        }
        return s.toString();
    }

    @Override
    public int getKind() {
        return 4;
    }
}
