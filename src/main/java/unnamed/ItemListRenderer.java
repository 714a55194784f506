package unnamed;

import java.awt.Component;
import java.awt.Font;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

/** Shows the entries of an item combo box; the current entry of an entry's owner in bold. */
class ItemListRenderer extends DefaultListCellRenderer {

    private static final long serialVersionUID = 1L;

    @Override
    public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        Component c = super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        if (value instanceof ComboItem) {
            ComboItem item = (ComboItem) value;
            // An entry with no owner is never bold; otherwise it is bold only while it matches its
            // owner's current item.
            boolean current = item.getOwner() != null && item.matches(item.getOwner().getCurrentItem());
            // deriveFont with a style keeps the size of the font the list gave.
            c.setFont(c.getFont().deriveFont(current ? Font.BOLD : Font.PLAIN));
        }
        return c;
    }
}
