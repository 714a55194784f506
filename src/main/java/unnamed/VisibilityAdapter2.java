/*
 * Reloads the owner's file chooser and path each time the component is shown, but only while its
 * filter panel exists and is visible.
 */
package unnamed;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class VisibilityAdapter2 extends ComponentAdapter {

	final SceneDialog owner;
	VisibilityAdapter2(SceneDialog owner) {this.owner = owner;}

	@Override
	public void componentShown(ComponentEvent componentEvent) {
		if (owner.filterPanel!=null && owner.filterPanel.isVisible()) {
			// The flag is raised just for the duration of the reload and path sync.
			owner.loading = true;
			owner.reloadFileChooser();
			owner.syncPath();
		    owner.loading = false;
		}
	  }

	@Override
	public void componentHidden(ComponentEvent componentEvent) {
	}
	
}
