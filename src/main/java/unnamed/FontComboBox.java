package unnamed;

import java.awt.GraphicsEnvironment;

import javax.swing.JComboBox;

/** A combo box of the font families installed on the machine. */
public class FontComboBox extends JComboBox<String> {
	private static final long serialVersionUID = 1L;

	public FontComboBox() {
		// Family names are read once, when the box is made; fonts installed later are not listed.
		super(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames());
	}

	/** Selects the font family of the name, adding it when it is not installed. */
	public void setFontName(String name) {
		// A null name leaves the selection as it is.
		if (name == null)
			return;
		for (int i = 0; i < getItemCount(); i++) {
			// Case is ignored, so "serif" selects "Serif".
			if (name.equalsIgnoreCase(getItemAt(i))) {
				setSelectedIndex(i);
				return;
			}
		}
		// The added name stays in the list, so a later call selects it instead of adding it again.
		addItem(name);
		setSelectedItem(name);
	}

	/** The name of the selected font family, or null when none is selected. */
	public String getSelectedFontName() {
		return (String) getSelectedItem();
	}
}
