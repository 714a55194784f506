/*
 * Holds the three MigLayout constraint strings and builds a new MigLayout from them on each
 * createLayout call. The fields are never null, because every constructor and setter turns null
 * into an empty string. Setters return this so calls can be chained, and the copy constructor also
 * carries over the inherited prefix.
 */
package unnamed;

import net.miginfocom.swing.MigLayout;

/** Layout, column and row constraints of a MigLayout; makes new layouts from them. */
public class MigLayoutProvider extends LayoutBase {

    private String layoutConstraints;
    private String columnConstraints;
    private String rowConstraints;

    public MigLayoutProvider() {
        this("", "", "");
    }

    public MigLayoutProvider(String layoutConstraints, String columnConstraints, String rowConstraints) {
        this.layoutConstraints = layoutConstraints == null ? "" : layoutConstraints;
        this.columnConstraints = columnConstraints == null ? "" : columnConstraints;
        this.rowConstraints = rowConstraints == null ? "" : rowConstraints;
    }

    public MigLayoutProvider(MigLayoutProvider other) {
        this(other.layoutConstraints, other.columnConstraints, other.rowConstraints);
        this.prefix = other.prefix;
    }

    public MigLayoutProvider setLayoutConstraints(String constraints) {
        this.layoutConstraints = constraints == null ? "" : constraints;
        return this;
    }

    public MigLayoutProvider setColumnConstraints(String constraints) {
        this.columnConstraints = constraints == null ? "" : constraints;
        return this;
    }

    public MigLayoutProvider setRowConstraints(String constraints) {
        this.rowConstraints = constraints == null ? "" : constraints;
        return this;
    }

    @Override
    public MigLayoutProvider setPrefix(String prefix) {
        super.setPrefix(prefix);
        return this;
    }

    /** A new layout with these constraints (debug outlines while the debug level isn't 0). */
    public MigLayout createLayout() {
        String lc = layoutConstraints;
        // The contains check keeps debug from being added a second time. For example, "insets 0"
        // becomes "insets 0, debug", and an empty string becomes just "debug", so no leading comma
        // appears.
        if (getDebugLevel() != 0 && !lc.contains("debug")) {
            lc = lc.isEmpty() ? "debug" : lc + ", debug";
        }
        return new MigLayout(lc, columnConstraints, rowConstraints);
    }

    @Override
    public String getDescription() {
        // Each string is bracketed even when empty, so the default constructor yields "[] [] []".
        return "[" + layoutConstraints + "] [" + columnConstraints + "] [" + rowConstraints + "]";
    }

    @Override
    public String toString() {
        return getDescription();
    }
}
