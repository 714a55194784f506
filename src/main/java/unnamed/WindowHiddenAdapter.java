package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** When an {@link ExportPanel} is hidden, the graphics settings it saved are put back in force. */
class WindowHiddenAdapter extends ComponentAdapter {

	final ExportPanel owner;

	WindowHiddenAdapter(ExportPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// Nothing is put back when no settings were saved.
		if (owner.savedOptions != null)
			owner.savedOptions.applySettings(true);
	}
}
