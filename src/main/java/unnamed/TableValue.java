package unnamed;

import java.util.LinkedHashMap;

/** The rows a table field shows: a value for each named row, in the order added. */
public class TableValue extends LinkedHashMap<String, Object> {
    private static final long serialVersionUID = 1L;

    public TableValue() {
    }

    public TableValue(final TableValue other) {
        // The copy is shallow: both tables share the row values.
        super(other);
    }
}
