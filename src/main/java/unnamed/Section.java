package unnamed;

import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import app.input.KeyBinding;
import app.input.ModifierMask;
import app.input.ModifierSet;

/**
 * A titled part of the key settings: one text field per modifier set of each of its bindings
 * (as {@link ModifierSet#getModifiersText()} writes it). {@link #load()} fills the fields from the
 * bindings, {@link #store()} writes them back when they all parse and no two are the same.
 */
class Section extends JPanel {
	private static final long serialVersionUID = 1L;
	private final List<ModifierSet> sets = new ArrayList<>();
	private final List<JTextField> fields = new ArrayList<>();

	Section(List<KeyBinding> bindings, String title, Runnable onChange) {
		// Zero rows lets the grid grow as needed, and each row is a label followed by its field.
		super(new GridLayout(0, 2, 4, 2));
		setBorder(new TitledBorder(title));
		DocumentListener listener = new DocumentListener() {
			@Override
			public void insertUpdate(DocumentEvent e) {
				changed(onChange);
			}

			@Override
			public void removeUpdate(DocumentEvent e) {
				changed(onChange);
			}

			@Override
			public void changedUpdate(DocumentEvent e) {
				changed(onChange);
			}
		};
		// A binding with several modifier sets gets one row per set, all labelled with the same
		// key. sets and fields are filled together, so index i of one always pairs with index i of
		// the other.
		for (KeyBinding binding : bindings) {
			for (ModifierSet set : binding.getItems()) {
				JTextField field = new JTextField(12);
				field.getDocument().addDocumentListener(listener);
				add(new JLabel(binding.getKey().toString()));
				add(field);
				sets.add(set);
				fields.add(field);
			}
		}
	}

	/**
	 * With a null onChange, edits only stay in the fields.
	 */
	private static void changed(Runnable onChange) {
		if (onChange != null)
			onChange.run();
	}

	private static ModifierMask parse(String text) {
		ModifierMask mask = new ModifierMask();
		// Surrounding blanks are ignored. Null means the text does not parse.
		return mask.parse(text.trim()) ? mask : null;
	}

	/** The fields that don't parse, plus one when two fields give the same modifiers. */
	int countErrors() {
		int errors = 0;
		Set<String> seen = new HashSet<>();
		// Duplicates add a single error however many fields repeat. Masks are compared by the text
		// each one writes back, not by what was typed.
		boolean duplicate = false;
		for (JTextField field : fields) {
			ModifierMask mask = parse(field.getText());
			if (mask == null)
				errors++;
			else if (!seen.add(mask.getModifiersText()))
				duplicate = true;
		}
		return errors + (duplicate ? 1 : 0);
	}

	/** Shows the present modifiers of the bindings. */
	boolean load() {
		for (int i = 0; i < sets.size(); i++)
			fields.get(i).setText(sets.get(i).getModifiersText());
		// Always succeeds.
		return true;
	}

	/** Writes the fields into the bindings; false, changing nothing, while a field is wrong. */
	boolean store() {
		// Every field is checked before any binding is touched, so one wrong field leaves all
		// bindings unchanged.
		if (countErrors() > 0)
			return false;
		for (int i = 0; i < sets.size(); i++)
			sets.get(i).parse(fields.get(i).getText().trim());
		return true;
	}
}
