package unnamed;

import java.awt.Dimension;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;

/**
 * Turns a popup menu entry into its Swing component: a separator, or a menu item with the
 * entry's text, icon, tooltip and check mark that runs the entry's action when chosen.
 */
public final class MenuRenderer {

    private MenuRenderer() {
    }

    public static JComponent render(MenuEntry entry) {
        if (entry.isSeparator()) {
            return new JSeparator();
        }
        // A checked entry becomes a check box item that starts ticked; an unchecked one becomes a
        // plain item with no box.
        JMenuItem item = entry.isChecked() ? new JCheckBoxMenuItem(entry.getText(), true) : new JMenuItem(entry.getText());
        item.setIcon(entry.getIcon());
        BindingFactory tooltip = entry.getTooltip();
        if (tooltip != null) {
            item.setToolTipText(tooltip.getSummary());
        }
        Dimension size = item.getPreferredSize();
        // Keeps the Swing width and raises the height to the entry's height when that is larger.
        item.setPreferredSize(new Dimension(size.width, Math.max(size.height, entry.getHeight())));
        item.addActionListener(e -> {
            // Fetched at click time, so the action in force then runs, not the one that was set at
            // render time.
            Runnable action = entry.getAction();
            if (action != null) {
                action.run();
            }
        });
        return item;
    }
}
