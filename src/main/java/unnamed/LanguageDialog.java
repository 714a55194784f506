/*
 * A modal utility dialog for picking the UI language. Choosing an entry in the combo box applies
 * that locale at once through BundleMessages and Binder and relabels the dialog. The OK button
 * (also the Enter key) stores and saves the chosen code when a context was given, hides the dialog
 * and refreshes the main view. Escape runs confirmClose, which can restore the locale the dialog
 * was opened with. The fields originalLocale, currentLocale and accepted carry that state between
 * these paths.
 */
package unnamed;

import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.Locale;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class LanguageDialog extends JDialog {

	private static final long serialVersionUID = 2689925427179519182L;
	/**
	 * Bound to the Escape key further down in the constructor, so Escape anywhere in the window
	 * goes through confirmClose.
	 */
	ActionListener escapeListener = event -> confirmClose();

	JFrame owner;
	AppContext4 context;
	private AppContext2 settings;

	private LocaleComboBox languageCombo;
	/**
	 * Set to true only as the constructor's last step, so any action event the combo fires while
	 * it is being built does not apply a locale.
	 */
	private boolean initialized = false;
	private JDialog self;
	private JButton okButton;
	boolean changed = false;
	private JCheckBox checkBox;
	/**
	 * The locale handed in from settings, kept so confirmClose can revert to it; currentLocale
	 * follows each combo selection and is what accept stores.
	 */
	private String originalLocale = "";
	public String currentLocale = "";
	/**
	 * Set to true by accept and to false by the revert path; callers can read it once the modal
	 * setVisible call returns.
	 */
	public boolean accepted = false;

	public LanguageDialog(AppContext4 context, Frame owner, String settingsLocale) {

		super(owner, Dialog.ModalityType.APPLICATION_MODAL);

		setType (Type.UTILITY);
		setResizable (false);
		self = this;
		this.setSize (278, 175);

		this.context = context;
		if(this.context != null) {
			this.owner = context.getFrame();
		}
		// A non-null owner argument takes precedence over the context's frame.
		if(owner != null) {
			this.owner = (JFrame) owner;
		}
		originalLocale = settingsLocale;
		currentLocale = originalLocale;
		addWindowListener(new CloseNotifyListener(this));
		addComponentListener(new VisibilityAdapter(this));
		addWindowFocusListener(new WindowFocusHandler(this));

		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0);
		this.getRootPane().registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		// Settings are fetched only when a context exists, so accept persists the locale only in
		// that case.
		if(context != null) {
			settings = AppContext2.getInstance();
		}

		setTitle (BundleMessages.lookup(strings[4]));
		Container content = this.getContentPane ();
		final MigLayout migLayout = new MigLayout ("", strings[14], strings[6]);
		content.setLayout (migLayout);
		languageCombo = new LocaleComboBox();
		languageCombo.addActionListener (event -> {
				if (initialized) {
					// Each combo item is a String array whose third element is the locale code.
					String[] itemArray = (String[]) languageCombo.getSelectedItem();
					String code = itemArray[2];
					currentLocale = code;
					Locale l = new Locale(code);
					BundleMessages.applyLocale(l);
					Binder.publish(l);
					updateTexts();
				}
			}
		);
		content.add (languageCombo, strings[10]);

		checkBox = new JCheckBox(BundleMessages.lookup(strings[15]));
		content.add (checkBox, strings[12]);
		checkBox.setSelected(true);
		okButton = new JButton (BundleMessages.lookup(strings[0]));
		content.add (okButton, strings[1]);
		okButton.addActionListener (event -> accept ());
		okButton.setIcon(IconLoader.loadIconFromDir(strings[11], strings[8], 12));
		okButton.setActionCommand(strings[9]);
		Border b1 = okButton.getBorder ();
		EmptyBorder b2 = new EmptyBorder (2, 20, 2 , 20);
		okButton.setBorder (b2);
		// The final border keeps the look-and-feel border outside and adds 2 px vertical and 20 px
		// horizontal padding inside it.
		CompoundBorder cb = new CompoundBorder (b1, b2);
		okButton.setBorder (cb);

		this.getRootPane ().setDefaultButton (okButton);

		initialized = true;
	}

	/**
	 * Looks the texts up again after BundleMessages has switched locale, so the dialog's own
	 * labels follow the selection.
	 */
	private void updateTexts() {
		this.setTitle (BundleMessages.lookup(strings[13]));
		checkBox.setText(BundleMessages.lookup(strings[16]));
		okButton.setText (BundleMessages.lookup(strings[2]));
	}

	private void accept () {

		clearState();

		if (settings != null) {
			AppContext2.storeLocale(currentLocale);
			settings.save();
		}
		changed = false;
		accepted = true;
		this.setVisible (false);
		if(context != null) {
			context.getMainView().refresh();
		}
	}

	private void clearState() {

	}

	final void confirmClose() {

		int[] markers = PreferencesDialog.getMarkers();

		// OK_OPTION and YES_OPTION are both 0, so when nothing has changed no prompt appears and
		// the revert branch below runs directly.
		int choice = JOptionPane.OK_OPTION;
		if (changed) {
			String text = BundleMessages.lookup(strings[3]);
			String title = BundleMessages.lookup(strings[7]);
			int options = JOptionPane.OK_CANCEL_OPTION;
			choice = JOptionPane.showConfirmDialog (self, text,
					title, options);
		}
		if (choice == JOptionPane.CANCEL_OPTION) {
			// Keeps the dialog open when the user cancels the confirmation.
			setDefaultCloseOperation (DO_NOTHING_ON_CLOSE);
			if(markers == null) {
				return;
			}
		}

		// Restores the opening locale everywhere it was pushed (bundles, Binder, main view) and
		// hides the dialog without saving.
		if (choice == JOptionPane.YES_OPTION) {
			// Discard changes and restore the original locale
			setDefaultCloseOperation (DISPOSE_ON_CLOSE);
			changed = false;
			currentLocale = originalLocale;
			Locale l = new Locale(originalLocale);
			BundleMessages.applyLocale(l);
			Binder.publish(l);
			accepted = false;
			setVisible (false);
			if(context != null) {
				context.getMainView().refresh();
			}
		}
	}

	private static final String[] strings;

	// Decodes the string table
	static {
		// The table is filled by walking the encoded text: each chunk is preceded by one char
		// holding its length, is decoded in place, interned and stored in the next slot. When the
		// first source runs out, a second source is decoded with seed 66 in stage 0.
		String[] decoded = new String[17];
		int count = 0;
		String encoded = "";
		int encodedLength = ""
				.length();
		char chunkLength = '"';
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		outer: while (true) {
			if (encoded.length() == 0) { strings = decoded; break outer; }
			int seed = 98;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int charIndex = 0;
				int limit = charCount;
				char[] buffer = chars;
				int chunkSeed = seed;
				int checkEnd;
				if (charCount <= 1) {
					checkEnd = 0;
				} else {
					checkEnd = 1;
				}
				while (true) {
					if (checkEnd != 0) {
						if (limit <= charIndex) {
							String value = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									break outer;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue outer;
									}
									encoded = "";
									encodedLength = ""
											.length();
									chunkLength = '1';
									position = -1;
									break;
							}
							seed = 66;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						checkEnd = 0;
						continue;
					}
					int xorSeed = chunkSeed;
					char[] target = buffer;
					int targetIndex = charIndex;
					while (true) {
						char current = target[targetIndex];
						int mask;
						switch (charIndex % 7) {
							case 0:
								mask = 88;
								break;
							case 1:
								mask = 122;
								break;
							case 2:
								mask = 97;
								break;
							case 3:
								mask = 72;
								break;
							case 4:
								mask = 29;
								break;
							case 5:
								mask = 14;
								break;
							default:
								mask = 40;
								break;
						}
						// Each char is XORed with seed ^ mask, where the mask cycles through seven
						// values by index mod 7; with seed 98 the index-0 char is XORed with 98 ^
						// 88 = 58.
						target[targetIndex] = (char) (current ^ (xorSeed ^ mask));
						charIndex++;
						if (chunkSeed != 0) {
							checkEnd = 1;
							break;
						}
						xorSeed = chunkSeed;
						target = buffer;
						targetIndex = chunkSeed;
					}
				}
			}
		}
	}

	/**
	 * An empty original locale is replaced by a table entry, which then also becomes the target of
	 * a later revert; currentLocale is left unchanged here.
	 */
	final void populateLanguages() {
		if(originalLocale.equals ("")) {
			originalLocale = strings[5];
		}
		languageCombo.selectByCode(originalLocale);
	}
}
