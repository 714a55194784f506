/*
 * Renders ComboSelectField list cells as one centred text field that shows an Archive's label.
 * When the renderer is bordered, the field gets a matte border in the archive's colour. The same
 * panel is returned for every cell, reconfigured each time.
 */
package unnamed;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;

class ListItemRenderer extends JPanel implements ListCellRenderer {
	
	private static final long serialVersionUID = 1L;
	private JTextField textField;
	private boolean bordered;
	final ComboSelectField host;
	
	public ListItemRenderer(ComboSelectField host, boolean bordered) {
		super();
		this.host = host;
		this.bordered = bordered;
		textField = new JTextField();
		textField.setHorizontalAlignment(JTextField.CENTER);
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(textField);
	}

	@Override
	public Component getListCellRendererComponent(JList list, 
			Object value, int index,
			boolean isSelected, boolean cellHasFocus) {
		
		// Values that are not an Archive leave the field as the previous cell set it.
		if (value instanceof Archive) {		
			Archive sc = (Archive) value;
			if (sc != null) {
				if (bordered) {
					// Selected cells get 10-pixel side borders and the others 2, while top and
					// bottom stay at 2.
					int margin = isSelected ? 10 : 2;
					textField.setBorder(BorderFactory.createMatteBorder(2, margin, 2, margin, sc.getBorderColor()));
				}
				textField.setText(sc.getLabel());
			}
		}
		return this;
	}
}
