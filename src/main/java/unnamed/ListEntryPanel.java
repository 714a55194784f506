package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/** One row of the list of metered licence features: the feature's name and how much of it is used. */
class ListEntryPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    ListEntryPanel(UsageMeter meter) {
        super(new BorderLayout(10, 0));
        if (meter == null) {
            add(new JLabel("-"), BorderLayout.CENTER);
            return;
        }
        add(new JLabel(meter.getName()), BorderLayout.WEST);
        // A maximum of at least 1 keeps the bar valid when a meter allows no uses.
        JProgressBar bar = new JProgressBar(0, Math.max(meter.getAllowedUses(), 1));
        // Use beyond the allowance shows a full bar, while the text keeps the true numbers, e.g.
        // "12 / 10".
        bar.setValue(Math.min(meter.getTotalUses(), bar.getMaximum()));
        bar.setStringPainted(true);
        bar.setString(meter.getTotalUses() + " / " + meter.getAllowedUses());
        add(bar, BorderLayout.CENTER);
    }
}
