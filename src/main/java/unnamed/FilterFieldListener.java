package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/** Filters the table of a {@link ToolPanel} again each time the filter text changes. */
class FilterFieldListener implements DocumentListener {

	final ToolPanel owner;

	FilterFieldListener(ToolPanel owner) {
		this.owner = owner;
	}

	@Override
	public void insertUpdate(DocumentEvent e) {
		owner.applyFilters();
	}

	@Override
	public void removeUpdate(DocumentEvent e) {
		owner.applyFilters();
	}

	/**
	 * Called for attribute changes rather than text edits; the table is filtered again all the
	 * same.
	 */
	@Override
	public void changedUpdate(DocumentEvent e) {
		owner.applyFilters();
	}
}
