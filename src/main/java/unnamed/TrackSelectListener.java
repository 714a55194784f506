/*
 * On action, turns the selector's current data source into a node and has the presenter's
 * controller select it under the filter ExportPanel2.resolveFilter gives for the panel.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class TrackSelectListener implements ActionListener {
	final ExportPanel2 owner;

	TrackSelectListener(ExportPanel2 owner) {
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent actionEvent) {
		DataSource selected = owner.selector.getSelected();
		Node4 source = FormUtils.asNode(selected);
		owner.presenter.getController().select(source, ExportPanel2.resolveFilter(owner));
	}
}
