package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Maps the Z axis to the slot chosen in its combo box, swapping it with the axis that held it. */
class ComboListenerZ implements ActionListener {

    final AxisSettingsPanel panel;

    ComboListenerZ(AxisSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object selected = panel.axisCombos[2].getSelectedItem();
        // The Z combo is index 2 and pairs with direction W. Values that aren't options, and the
        // option W already holds, are ignored so that no needless swap happens.
        if (selected instanceof AxisOption && selected != panel.getOptionFor(Direction.W)) {
            panel.setValue(AxisKey.AXISZ_PRECEDENCE, selected, true);
        }
    }
}
