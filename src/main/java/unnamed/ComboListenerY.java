package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Maps the Y axis to the slot chosen in its combo box, swapping it with the axis that held it. */
class ComboListenerY implements ActionListener {

    final AxisSettingsPanel panel;

    ComboListenerY(AxisSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object selected = panel.axisCombos[1].getSelectedItem();
        // The Y combo is index 1 and pairs with direction V. Values that aren't options, and the
        // option V already holds, are ignored so that no needless swap happens.
        if (selected instanceof AxisOption && selected != panel.getOptionFor(Direction.V)) {
            panel.setValue(AxisKey.AXISY_PRECEDENCE, selected, true);
        }
    }
}
