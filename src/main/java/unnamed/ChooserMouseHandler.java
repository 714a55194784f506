package unnamed;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** A double click on a row of the path chooser's table takes the row, when the chooser can confirm a choice. */
class ChooserMouseHandler extends MouseAdapter {

	final PathChooserDialog owner;

	ChooserMouseHandler(PathChooserDialog owner) {
		this.owner = owner;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a left double click acts, and only with an initial selection and a result; other
		// clicks are ignored.
		if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1 && owner.hasInitialSelection()
				&& owner.getResult() != null)
			owner.confirm();
	}
}
