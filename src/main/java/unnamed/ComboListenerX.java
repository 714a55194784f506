package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** Maps the X axis to the slot chosen in its combo box, swapping it with the axis that held it. */
class ComboListenerX implements ActionListener {

    final AxisSettingsPanel panel;

    ComboListenerX(AxisSettingsPanel panel) {
        this.panel = panel;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object selected = panel.axisCombos[0].getSelectedItem();
        // The X combo is index 0 and pairs with direction U. Values that aren't options, and the
        // option U already holds, are ignored so that no needless swap happens.
        if (selected instanceof AxisOption && selected != panel.getOptionFor(Direction.U)) {
            panel.setValue(AxisKey.AXISX_PRECEDENCE, selected, true);
        }
    }
}
