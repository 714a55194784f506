/*
 * Holds the state every progress marker shares: a numeric value, an attached data object, a phase
 * and a status, each with a plain getter and setter. Subclasses such as TextMarker supply the
 * description text and a kind number.
 */
package unnamed;

public abstract class Marker2 {

    // human readable description
    public abstract String describe ();

    /**
     * A fixed number for the subclass; TextMarker returns 2.
     */
    public abstract int getKind ();

    // current value, -1 when unset
    protected double value = -1;

    public double getValue () {
        return this.value;
    }

    public void setValue (double value) {
        this.value = value;
    }

    // any attached data
    protected Object data;

    public Object getData () {
        return this.data;
    }

    public void setData (Object data) {
        this.data = data;
    }

    protected Phase mode;

    public Phase getMode () {
        return this.mode;
    }

    public void setMode (Phase mode) {
        this.mode = mode;
    }

    protected Status2 state;

    public Status2 getState () {
        return this.state;
    }

    public void setState (Status2 state) {
        this.state = state;
    }
}
