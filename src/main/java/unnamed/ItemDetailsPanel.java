package unnamed;

import java.awt.Dimension;

import javax.swing.JPanel;

/**
 * The detail rows of an {@link ItemEditPanel} (source, unit, groups, coordinates, part), shown or
 * hidden by its toggle. It is as wide as its edit panel, so the rows fit the panel.
 */
class ItemDetailsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	final ItemEditPanel owner;

	ItemDetailsPanel(ItemEditPanel owner) {
		this.owner = owner;
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// The width inside the edit panel's insets. Before layout this is zero or less, and the
		// panel's own width is then kept.
		int width = owner.getWidth() - owner.getInsets().left - owner.getInsets().right;
		if (width > 0)
			size.width = width;
		return size;
	}
}
