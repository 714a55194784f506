package unnamed;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;

/** A slider with its label above it and its value beside it. */
class LabeledSlider extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JSlider slider;

    LabeledSlider(String label, int min, int max, int value) {
        super(new BorderLayout(5, 2));
        // Reversed bounds are swapped and the value clamped into them: min 10, max 0, value 20
        // gives a range of 0 to 10 set at 10.
        slider = new JSlider(Math.min(min, max), Math.max(min, max), Math.max(Math.min(min, max), Math.min(Math.max(min, max), value)));
        JLabel valueLabel = new JLabel(String.valueOf(slider.getValue()));
        // The value label follows every change, also while dragging.
        slider.addChangeListener(event -> valueLabel.setText(String.valueOf(slider.getValue())));
        add(new JLabel(label), BorderLayout.NORTH);
        add(slider, BorderLayout.CENTER);
        add(valueLabel, BorderLayout.EAST);
    }

    /** The value the slider is set to. */
    public Integer getValue() {
        return slider.getValue();
    }
}
