/*
 * Pairs a Swing component with a name; both fields are mutable and package-visible.
 */
package unnamed;

import javax.swing.JComponent;

class NamedComponent {
    String name;
    JComponent component;

    public NamedComponent(String name, JComponent component) {
        this.name = name;
        this.component = component;
    }
}
