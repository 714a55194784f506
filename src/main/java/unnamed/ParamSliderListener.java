package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Copies the position of a parameter slider into its parameter, and shows in the slider's tool tip how far
 * it is from the middle position it started at.
 */
class ParamSliderListener implements ChangeListener {
    private final SimulationControlFrame frame;
    private final int initial;
    private final Vector6 parameter;

    ParamSliderListener(SimulationControlFrame frame, int initial, Vector6 parameter) {
        this.frame = frame;
        this.initial = initial;
        this.parameter = parameter;
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        JSlider slider = (JSlider) e.getSource();
        parameter.value = slider.getValue();
        int offset = slider.getValue() - initial;
        // With a start of 50: 57 shows "name: 57 (+7)", 43 shows "name: 43 (-7)" because the
        // number carries its own minus sign, and 50 shows "name: 50" with no offset.
        slider.setToolTipText(parameter.name + ": " + slider.getValue() + (offset == 0 ? "" : " (" + (offset > 0 ? "+" : "") + offset + ")"));
        if (!slider.getValueIsAdjusting()) frame.repaint();
    }
}
