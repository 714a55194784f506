package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Describes the editing component of a settings item: its label, tooltip,
 * access (editable, read-only, hidden), component class, width in columns and
 * whether it takes the full width of its row.
 */
public class ComponentHandler {

    /** The action of buttons that do nothing themselves (their binding does the work). */
    public static final Action NO_ACTION = new AbstractAction() {
        @Override
        public void actionPerformed(ActionEvent e) {
            // the bound value changes through the button's binding, not through this action
        }
    };

    /**
     * Static, so shared by every handler; flags starts as two zeros from the static block, and
     * state stays null until setState is called.
     */
    private static int[] flags;
    private static int[] state;

    static {
        setFlags(new int[2]);
    }

    public final Object label;
    public final Object tooltip;
    public final AccessMode access;
    public final Class<? extends JComponent> type;
    public final int columns;
    public final boolean fill;
    public final String constraints;

    public ComponentHandler(Object label, Object tooltip, AccessMode access, Class<? extends JComponent> type) {
        this(label, tooltip, access, type, 0, null);
    }

    public ComponentHandler(Object label, Object tooltip, AccessMode access, Class<? extends JComponent> type,
            Integer columns, Boolean fill) {
        // A null fill counts as false.
        this(label, tooltip, access, type, columns, Boolean.TRUE.equals(fill), null, null);
    }

    public ComponentHandler(Object label, Object tooltip, AccessMode access, Class<? extends JComponent> type,
            Integer columns, boolean fill, Object unused, String constraints) {
        this.label = label;
        this.tooltip = tooltip;
        // Null access falls back to enabled and a null class to a text field, so createComponent
        // always has a class to make.
        this.access = access == null ? AccessMode.ENABLED : access;
        this.type = type == null ? JTextField.class : type;
        // Null columns means no width set, the same as 0.
        this.columns = columns == null ? 0 : columns;
        this.fill = fill;
        this.constraints = constraints == null ? "" : constraints;
    }

    /** Makes the described component (a label when the class can't be made). */
    public JComponent createComponent() {
        JComponent component;
        try {
            // Needs an accessible no-argument constructor; a class without one gets a label
            // showing the handler's label instead.
            component = type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.LOGGER.warn("cannot create " + type.getName(), e);
            component = new JLabel(label == null ? "" : label.toString());
        }
        String tip = tooltip == null ? "" : tooltip.toString();
        // An empty tooltip is set as null so no empty tip pops up.
        component.setToolTipText(tip.isEmpty() ? null : tip);
        // Zero columns leaves the component's own preferred width.
        if (component instanceof JTextField && columns > 0) {
            ((JTextField) component).setColumns(columns);
        } else if (component instanceof JTextArea && columns > 0) {
            ((JTextArea) component).setColumns(columns);
        }
        // Text components stay enabled but read-only, so their text can still be selected; other
        // components are disabled.
        if (component instanceof JTextComponent) {
            ((JTextComponent) component).setEditable(access == AccessMode.ENABLED);
        } else {
            component.setEnabled(access == AccessMode.ENABLED);
        }
        component.setVisible(access != AccessMode.HIDDEN);
        return component;
    }

    /** Gives an existing component the described tooltip and access. */
    public void attach(JComponent component) {
        if (component == null)
            return;
        String tip = tooltip == null ? "" : tooltip.toString();
        // Unlike createComponent, an empty tooltip leaves the component's existing tip in place.
        if (!tip.isEmpty())
            component.setToolTipText(tip);
        if (component instanceof JTextComponent)
            ((JTextComponent) component).setEditable(access == AccessMode.ENABLED);
        else
            component.setEnabled(access == AccessMode.ENABLED);
        component.setVisible(access != AccessMode.HIDDEN);
    }

    /** Makes the described component as a text component (a text field when it is none). */
    public JTextComponent getTextComponent() {
        JComponent component = createComponent();
        if (component instanceof JTextComponent)
            return (JTextComponent) component;
        // The fallback field gets the described columns, tooltip and access; the component made
        // above is dropped.
        JTextField field = new JTextField(columns);
        attach(field);
        return field;
    }

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }

    public static int[] getState() {
        return state;
    }

    public static void setState(int[] values) {
        state = values;
    }
}
