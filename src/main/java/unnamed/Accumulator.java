package unnamed;

/**
 * A mutable double that a lambda or loop can update in place: a running sum, the lowest value so far...
 */
public class Accumulator {

    /**
     * get/getValue and set/setValue/update all read or write this one field and can be used
     * interchangeably.
     */
    private double value;

    public Accumulator(double initial) {
        this.value = initial;
    }

    public double get() {
        return value;
    }

    public void set(double value) {
        this.value = value;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    /** Replaces the value with a newer one. */
    public void update(double value) {
        this.value = value;
    }
}
