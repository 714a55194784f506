package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/** Loads the base directory of a {@link ToolPanel} and filters its table each time the panel is shown. */
class ToolComponentListener extends ComponentAdapter {

	final ToolPanel owner;

	ToolComponentListener(ToolPanel owner) {
		this.owner = owner;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// Loads before filtering, so the filters run on the freshly loaded rows.
		owner.loadPathIfExists();
		owner.applyFilters();
	}
}
