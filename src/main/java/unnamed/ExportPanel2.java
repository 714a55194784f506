package unnamed;

import java.awt.BorderLayout;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Lets the user pick one of the tracks (data sources) and selects its node in the context of the
 * view that presents them; the filter tells whether a pick replaces the selection or joins it.
 */
class ExportPanel2 extends JPanel {
	private static final long serialVersionUID = 1L;

	/** The tracks to pick from. */
	static final class Selector extends JComboBox<DataSource> {
		private static final long serialVersionUID = 1L;

		/** The picked track, or null. */
		DataSource getSelected() {
			// Null when no track was given. The cast holds since only DataSource items are added.
			return (DataSource) getSelectedItem();
		}
	}

	final Selector selector = new Selector();
	final DockView presenter;
	private final FilterType filter;

	ExportPanel2(DockView presenter, List<? extends DataSource> tracks, FilterType filter) {
		super(new BorderLayout());
		this.presenter = presenter;
		this.filter = filter;
		// The first track added becomes the initial selection.
		for (DataSource track : tracks)
			selector.addItem(track);
		// Attached after filling, so adding the tracks fires no pick.
		selector.addActionListener(new TrackSelectListener(this));
		add(selector, BorderLayout.CENTER);
	}

	/** How the panel's picks select: replacing the selection (automatic) or joining it (manual). */
	static FilterType resolveFilter(ExportPanel2 panel) {
		return panel.filter;
	}
}
