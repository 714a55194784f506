/*
 * On action, converts the panel selector's current data source to a node with FormUtils.asNode and
 * asks the presenter's controller to select it under the filter ExportPanel2.resolveFilter returns
 * for the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrackSelectCopyListener implements ActionListener {
	final ExportPanel2 owner;

	TrackSelectCopyListener(ExportPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		DataSource selected = owner.selector.getSelected();
		Node4 source = FormUtils.asNode(selected);
		owner.presenter.getController().select(source, ExportPanel2.resolveFilter(owner));
	}
}
