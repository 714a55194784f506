/*
 * Forwards every insert, remove and attribute change of the watched Swing document to the owning
 * panel, ignoring the event details.
 */
package unnamed;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Calls applyFilters whenever the document changes.
class DocumentChangeListener implements DocumentListener {
	/**
	 * Panel whose filters are reapplied; set once in the constructor and never replaced.
	 */
	final ToolPanel panel;

	DocumentChangeListener(final ToolPanel aParentComp) {
		panel = aParentComp;
	}

	@Override
	public void changedUpdate(final DocumentEvent event) {
		panel.applyFilters();
	}

	@Override
	public void insertUpdate(final DocumentEvent event) {
		panel.applyFilters();
	}

	@Override
	public void removeUpdate(final DocumentEvent event) {
		panel.applyFilters();
	}
}
