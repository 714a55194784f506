package unnamed;

import javax.swing.BoundedRangeModel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Hands a change of a control of the {@link PreferencesDialog} to the viewer settings,
 * once a slider is let go (not on every step while it is dragged).
 */
abstract class PreferencesChangeListener implements ChangeListener {

	final PreferencesDialog owner;

	PreferencesChangeListener(PreferencesDialog owner) {
		this.owner = owner;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		Object source = e.getSource();
		// While a slider is dragged it reports with the adjusting flag set. Only the final change,
		// with the flag clear, gets through.
		if (source instanceof JSlider && ((JSlider) source).getValueIsAdjusting())
			return;
		if (source instanceof BoundedRangeModel && ((BoundedRangeModel) source).getValueIsAdjusting())
			return;
		// Pushes all the settings once for each finished change.
		owner.pushSettings();
	}
}
