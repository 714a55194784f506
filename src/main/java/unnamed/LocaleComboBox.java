package unnamed;

import java.awt.Component;
import java.util.Locale;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box of the languages the program can be shown in. Each item is
 * {native name, English name, language code}; the box shows the native name.
 */
public class LocaleComboBox extends JComboBox<String[]> {

	private static final long serialVersionUID = 1L;

	/** Codes of the languages offered. */
	private static final String[] CODES = { "en", "de", "fr", "es", "it", "pt", "nl", "pl", "cs", "ru", "zh", "ja", "ko" };

	public LocaleComboBox() {
		for (String code : CODES) {
			// Each name is given in its own language, e.g. "de" gives "Deutsch"; the English name
			// is kept as the second item.
			Locale locale = new Locale(code);
			addItem(new String[] { capitalize(locale.getDisplayLanguage(locale), locale),
					locale.getDisplayLanguage(Locale.ENGLISH), code });
		}
		setRenderer(new DefaultListCellRenderer() {
			private static final long serialVersionUID = 1L;

			@Override
			public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean selected,
					boolean focused) {
				// The default text of an array is not readable, so the renderer shows only the
				// native name.
				Object text = value instanceof String[] ? ((String[]) value)[0] : value;
				return super.getListCellRendererComponent(list, text, index, selected, focused);
			}
		});
	}

	private static String capitalize(String name, Locale locale) {
		// Upper-cases by the language's own rules, because some languages write their own names in
		// lower case, such as "français".
		return name.isEmpty() ? name : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
	}

	/** The code of the selected language, or null if none is selected. */
	public String getSelectedCode() {
		Object item = getSelectedItem();
		return item instanceof String[] ? ((String[]) item)[2] : null;
	}

	/**
	 * Selects the language of the code ("de", or a locale such as "de_CH"); leaves the selection as it is
	 * when the language is not offered.
	 */
	public void selectByCode(String code) {
		if (code == null || code.isEmpty())
			return;
		// Only the language part counts, so "pt_BR" and "pt-PT" both select "pt".
		String language = code.split("[_-]")[0];
		for (int i = 0; i < getItemCount(); i++) {
			if (getItemAt(i)[2].equalsIgnoreCase(language)) {
				setSelectedIndex(i);
				return;
			}
		}
	}
}
