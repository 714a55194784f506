package unnamed;

public class Event2  {
    private Object value = null;
    private Object key = null;

    private static int state = 0;

    public Event2(Object key, Object value) {
        this.key = key;
        this.value = value;
        if (state != 0) {
            int currentCount = Counter.getEventCount();
            int newCount = currentCount + 1;
            Counter.setCount(newCount);
        }
    }

    private ConfigStore data = null;
    private boolean consumed = false;

    /** An event of the kind from the source, with data for the listeners. */
    public Event2(Object kind, Object source, ConfigStore data) {
        this(kind, source);
        this.data = data;
    }

    /** The kind of the event (its key). */
    public Object getKind() {
        return key;
    }

    /** Sets the object the event comes from (its value). */
    public void setSource(Object source) {
        this.value = source;
    }

    public ConfigStore getData() {
        return data;
    }

    /** Readies the event for delivery: it goes from listener to listener while it stays consumed. */
    public void prepare() {
        consumed = true;
    }

    public boolean isConsumed() {
        return consumed;
    }

    /** A listener clears the flag to stop the delivery to the listeners after it. */
    public void setConsumed(boolean consumed) {
        this.consumed = consumed;
    }

    public Object getValue() {
        return value;
    }

    public Object getKey() {
        return key;
    }

    public void setKey(Object key) {
        this.key = key;
    }

    static {
        if (getState() != 0){ setState(44);}
    }

    public static void setState(int state) {
        Event2.state = state;
    }

    public static int getState(){
        return state;
    }

    public static int getDefaultCode(){
        if (getState() == 0) return 41;
        else return 0;
    }
}
