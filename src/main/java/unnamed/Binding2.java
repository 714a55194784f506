package unnamed;

/** The binding of a numeric field to its value: tells the unit the value is shown and typed in. */
@FunctionalInterface
public interface Binding2 {

    /** The unit of the bound value; null when it has none. */
    DisplayItem getUnit();
}
