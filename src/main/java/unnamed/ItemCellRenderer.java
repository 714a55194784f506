/*
 * Renders each DisplayItem in a Swing list as a new label showing its display text, coloured with
 * the list's selection or normal colours.
 */
package unnamed;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

class ItemCellRenderer implements ListCellRenderer<DisplayItem> {

    @Override
    public Component getListCellRendererComponent(JList<? extends DisplayItem> list,
            DisplayItem e, int index, boolean isSelected, boolean cellHasFocus) {
        
        String text = e.getDisplayText();
        
        JLabel label = new JLabel(text);
        // A JLabel is transparent by default, so without this the background colour set below
        // would not be painted.
        label.setOpaque(true);
        label.setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        label.setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());

        return label;
    }
}
