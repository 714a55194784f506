/*
 * Shows a non-modal report window with a bold header line, a read-only wrapped text area and a
 * button row for copying the text, opening the first file returned by Log.getLogFiles or its
 * folder, and closing. All captions, tooltips, fonts and MigLayout constraints come from a static
 * string table that the class builds once at load time, before any instance exists. The window
 * registers itself with the shared AbstractUi each time setVisible is called and unregisters when
 * disposed; Escape disposes it, while the close button only hides it.
 */
package unnamed;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class ReportDialog extends JDialog implements KeyHandler {
	private static final long serialVersionUID = 1L;

	private JScrollPane scrollPane;
	private JTextArea textArea;
	/**
	 * Bound to Escape in the constructor; because it calls dispose, closing this way also removes
	 * the window from the shared UI.
	 */
	private ActionListener escapeListener = (l) -> {
		this.dispose();
	};

	public ReportDialog(final Window window, String title, final String headerText, final String text) {
		super(window, ModalityType.MODELESS);
		FlagStore.get();
		// Modeless plus application exclusion keeps the report usable while application-modal
		// dialogs block other windows.
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		if (CollectionUtils.isEmpty(title)) {
			title = strings[10];
		}
		this.setTitle(title);
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever component inside the dialog holds the
		// focus.
		this.rootPane.registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
		setIconImage(Toolkit.getDefaultToolkit().getImage(KeyEntryDialog.class.getResource(strings[24])));
		getContentPane().setLayout(new MigLayout(strings[15], strings[21], strings[16]));
		JPanel namePanel = new JPanel();
		this.getContentPane().add(namePanel, strings[9]);
		namePanel.setLayout(new MigLayout("", strings[19], strings[7]));
		JLabel nameLabel = new JLabel(strings[8]);
		nameLabel.setFont(new Font(strings[1], Font.BOLD, 12));
		// Replaces the label text set at construction with a table prefix followed by the caller's
		// header text.
		nameLabel.setText(strings[5] + headerText);
		namePanel.add(nameLabel, strings[26]);
		scrollPane = new JScrollPane();
		this.getContentPane().add(scrollPane, strings[11]);
		textArea = new JTextArea();
		textArea.setLineWrap(true);
		textArea.setEditable(false);
		textArea.setText(text);
		scrollPane.setViewportView(textArea);
		// The same text is passed on so that the copy button puts exactly the shown report on the
		// clipboard.
		this.addButtons(text);
		// After setText the caret would sit at the end; moving it to 0 makes the scroll pane show
		// the first line.
		this.scrollToTop();
		this.setMinimumSize(new Dimension(800, 600));
		this.setPreferredSize(new Dimension(100, 800));
		setLocationRelativeTo(window);
		// This dialog's buttons already exist at this point, so the new flag array only affects
		// dialogs built afterwards.
		if (Counter.current() != 0) {
			FlagStore.set(new String[5]);
		}
	}
	
	private void addButtons(final String text) {
		JPanel panel = new JPanel();
		this.getContentPane().add(panel, strings[3]);
		panel.setLayout(new MigLayout(strings[2], strings[12], strings[27]));
		JButton copyButton = new JButton(LocalizedText.format(strings[22]));
		
		panel.add(copyButton, strings[17]);
		// Read once here; a non-null value makes the open listeners below get registered even when
		// no log file was found.
		String[] flags = FlagStore.get();
		copyButton.setToolTipText(strings[4]);
		copyButton.addActionListener((l) -> {
			try {
				StringSelection selection = new StringSelection(text);
				// No clipboard owner is passed, so losing ownership goes unnoticed; any failure is
				// only logged.
				Toolkit.getDefaultToolkit().getSystemClipboard().setContents(selection, null);
			} catch (Exception ex) {
				Log.LOGGER.error(strings[18]);
			}
		});
		JButton openReportButton = new JButton(LocalizedText.format(strings[0]));
		
		panel.add(openReportButton, strings[13]);
		JButton openFolderButton = new JButton(LocalizedText.format(strings[6]));
		panel.add(openFolderButton, strings[14]);
		File[] reportFiles = Log.getLogFiles(Log.logPath, 1);
		if (reportFiles.length==0) {
			openReportButton.setEnabled(false);
			openFolderButton.setEnabled(false);
		}
		// The listeners capture the array read at construction, so they open that file even if
		// newer logs appear later.
		if (reportFiles.length != 0 || flags != null) {
			openReportButton.addActionListener((l) -> {
				Browser.open(reportFiles[0]);
			});
			openFolderButton.addActionListener((l) -> {
				Browser.open(reportFiles[0].getParentFile());
			});
		}
		JButton closeButton = new JButton(LocalizedText.format(strings[20]));
		panel.add(closeButton, strings[23]);
		// Hides instead of disposing, so the window stays registered with the UI and can be shown
		// again.
		closeButton.addActionListener((l) -> {
			this.setVisible(false);
		});
	}
	public void scrollToTop() {
		this.textArea.setCaretPosition(0);
	}
	@Override
	public void dispose() {
		// Without a shared UI instance only the Swing dispose runs.
		AbstractUi ui = AbstractUi.getInstance();
		if (ui != null) {
			ui.removeWindow(this);
		}
		super.dispose();
	}
	@Override
    public void setVisible(boolean isVisible) {
    	// Registration happens on every call, including setVisible(false) from the close button.
    	AbstractUi ui = AbstractUi.getInstance();
		if (ui != null) {
			ui.addWindow(this);
		}
		super.setVisible(isVisible);
    }
	@Override
	public boolean handleKey(KeyEvent event) {
		// A key event counts as handled only while this dialog is the active window.
		return isActive();
	}
    private static final String[] strings;
    private static final String stringTableKey;

    static {
        // Entschlüsselt die String-Tabelle aus zwei gepackten Teilen.
        String[] stringTable = new String[28];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char partLength = '$';
        int position = -1;
        int key = 23;
        boolean secondPart = false;
        java.util.Arrays.fill(stringTable, "");
        // When the first packed part is empty nothing is unpacked and every entry keeps the fill
        // value from the line above.
        if (packed.length() > 0)
        while (true) {
            position++;
            // Each part is preceded by a character giving its length; the increment above steps
            // past that character.
            char[] chars = packed.substring(position, position + partLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 101;
                        break;
                    case 1:
                        mask = 94;
                        break;
                    case 2:
                        mask = 36;
                        break;
                    case 3:
                        mask = 38;
                        break;
                    case 4:
                        mask = 17;
                        break;
                    case 5:
                        mask = 104;
                        break;
                    default:
                        mask = 35;
                        break;
                }
                // Each character is XORed with the part key combined with a mask that repeats
                // every seven characters.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            stringTable[count++] = new String(chars).intern();
            position += partLength;
            if (position < packedLength) {
                partLength = packed.charAt(position);
                continue;
            }
            // After the second part the loop ends; otherwise the state is reset to read the second
            // part with its own key and first length.
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            partLength = '\u0019';
            position = -1;
            key = 74;
            secondPart = true;
        }
        strings = stringTable;
        stringTableKey = strings[25];
    }
}
