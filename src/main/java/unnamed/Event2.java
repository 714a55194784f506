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
