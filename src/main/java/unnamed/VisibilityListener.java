package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JRadioButtonMenuItem;

/**
 * Keeps the render page of the {@link PreferencesDialog} in line with the views: when the page is
 * shown it applies the ranges and shows the mode of the active view; when it is hidden it remembers
 * the mode chosen.
 */
class VisibilityListener extends ComponentAdapter {

	final PreferencesDialog owner;
	private final Runnable apply;
	private final Runnable refresh;
	private final JRadioButtonMenuItem pointCloudItem;
	private final JRadioButtonMenuItem imageItem;
	private final ModeState state;

	VisibilityListener(PreferencesDialog owner, Runnable apply, Runnable refresh, JRadioButtonMenuItem pointCloudItem,
			JRadioButtonMenuItem imageItem, ModeState state) {
		this.owner = owner;
		this.apply = apply;
		this.refresh = refresh;
		this.pointCloudItem = pointCloudItem;
		this.imageItem = imageItem;
		this.state = state;
	}

	@Override
	public void componentShown(ComponentEvent e) {
		// The ranges are applied before the page is refreshed, so it shows their result.
		apply.run();
		refresh.run();
	}

	@Override
	public void componentHidden(ComponentEvent e) {
		// With neither item selected, the remembered mode is kept. Otherwise true means point
		// cloud and false means image.
		if (pointCloudItem.isSelected() || imageItem.isSelected())
			state.value = pointCloudItem.isSelected();
	}
}
