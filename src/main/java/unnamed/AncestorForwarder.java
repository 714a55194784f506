package unnamed;

import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

/** Shows the current value in a {@link ValueSpinner} each time the spinner comes on screen. */
class AncestorForwarder implements AncestorListener {

	final ValueSpinner spinner;

	AncestorForwarder(ValueSpinner spinner) {
		this.spinner = spinner;
	}

	@Override
	public void ancestorAdded(AncestorEvent event) {
		// Read on every showing, so a value changed while hidden is shown up to date.
		spinner.refresh();
	}

	@Override
	public void ancestorRemoved(AncestorEvent event) {
		// nothing to do: the value is read again when the spinner is shown
	}

	@Override
	public void ancestorMoved(AncestorEvent event) {
		// moving does not change the value
	}
}
