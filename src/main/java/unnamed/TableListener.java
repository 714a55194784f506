package unnamed;

import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JTable;

/**
 * The mouse listener of a campaign list table: a click on the "loaded" check box of a row writes the new state
 * into the campaign's settings; popup triggers go up like those of every other editor.
 */
class TableListener extends PopupTriggerForwarder {

	TableListener(CampaignListEditor editor) {
		super(editor);
	}

	@Override
	public void mouseClicked(MouseEvent evt) {
		if (!(evt.getSource() instanceof JTable))
			return;
		JTable table = (JTable) evt.getSource();
		int row = table.rowAtPoint(evt.getPoint());
		int col = table.columnAtPoint(evt.getPoint());
		// The identifier is compared by identity with the enum constant.
		if (row < 0 || col < 0 || table.getColumnModel().getColumn(col).getIdentifier() != ColumnKey.IS_LOADED)
			return;
		List<?> sites = (List<?>) binding.getValueAccessor().getValue(CampaignField.CAMPAIGN_LIST);
		// Sorting can reorder the view, so the view row is turned into a model row first.
		int index = table.convertRowIndexToModel(row);
		// A row without a Settings entry in the list is ignored.
		if (sites == null || index >= sites.size() || !(sites.get(index) instanceof Settings))
			return;
		Settings settings = (Settings) sites.get(index);
		// The state is read from the model, at the clicked column's model index.
		boolean loaded = Boolean.TRUE.equals(table.getModel().getValueAt(index, table.convertColumnIndexToModel(col)));
		// The state is written both as a property and through setLoaded.
		settings.setProperty(ColumnKey.IS_LOADED.name(), loaded);
		settings.setLoaded(loaded);
	}
}
