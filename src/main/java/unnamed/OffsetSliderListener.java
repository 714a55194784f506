/*
 * Seeks the owner frame's scene node whenever a slider moves, scaling the slider value by 1000 and
 * adding a fixed offset.
 */
package unnamed;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class OffsetSliderListener implements ChangeListener {
	final SimulationControlFrame owner;
	private final long offset;

	OffsetSliderListener(SimulationControlFrame owner, long offset) {
		this.owner = owner;
		this.offset = offset;
	}

	@Override
	public void stateChanged(ChangeEvent changeEvent) {
		int val = ((JSlider) changeEvent.getSource()).getValue();
		// For example, a slider value of 3 with an offset of 500 seeks to 3500.
		owner.sceneNode.seek(0L, val * 1000 + offset, null, false);
	}
}
