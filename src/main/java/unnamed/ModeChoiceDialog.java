package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;
import javax.swing.border.EtchedBorder;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;

import net.miginfocom.swing.MigLayout;

public class ModeChoiceDialog extends JDialog {
	private static final long serialVersionUID = -1385175209613859822L;
	public Style defaultStyle, monoStyle, redStyle;
	JRadioButton standardRadio, advancedRadio;
	private JPanel buttonPanel, modePanel;
	private InfoPanel headerPanel;
	private JButton confirmButton;
	public int result = JOptionPane.CANCEL_OPTION;
	private final ButtonGroup modeGroup = new ButtonGroup();
	public String lastInput = "";
	private Edition mode = Edition.UNDEFINED;

	ActionListener escapeListener = e -> cancel();
	private JTextPane logPane;
	private JScrollPane logScroll;

	public ModeChoiceDialog(JDialog parent, Edition defaultMode) {
		super(parent, ModalityType.APPLICATION_MODAL);
		boolean isProductionVersion = LicenseHandler.isProduction();
		getRootPane().registerKeyboardAction(escapeListener, KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
				JComponent.WHEN_IN_FOCUSED_WINDOW);
		setIconImage(Toolkit.getDefaultToolkit().getImage(ModeChoiceDialog.class.getResource(strings[27])));
		mode = defaultMode;
		addWindowListener(new ModeChoiceWindowListener(this, defaultMode));
		setTitle(strings[30]);
		setSize(380, 407);
		getContentPane().setLayout(new MigLayout("", strings[33], strings[9]));

		headerPanel = new InfoPanel(false);
		getContentPane().add(headerPanel, strings[26]);

		modePanel = new JPanel();
		modePanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
		getContentPane().add(modePanel, strings[5]);
		modePanel.setLayout(new MigLayout("", strings[35],
				strings[37]));

		standardRadio = new JRadioButton(strings[41]);
		standardRadio.setFont(new Font(strings[39], Font.PLAIN, 12));
		standardRadio.addActionListener(e -> refreshLog());
		modeGroup.add(standardRadio);
		standardRadio.setSelected(true);
		modePanel.add(standardRadio, strings[14]);

		advancedRadio = new JRadioButton(strings[24]);
		advancedRadio.setFont(new Font(strings[4], Font.PLAIN, 12));
		advancedRadio.addActionListener(e -> refreshLog());
		modeGroup.add(advancedRadio);
		modePanel.add(advancedRadio, strings[34]);

		buttonPanel = new JPanel();
		buttonPanel.setBorder(null);
		getContentPane().add(buttonPanel, strings[36]);
		buttonPanel.setLayout(new MigLayout(strings[22],
				strings[38], strings[31]));

		JPanel panelValidation = new JPanel();
		buttonPanel.add(panelValidation, strings[19]);
		panelValidation.setLayout(new MigLayout(strings[13], strings[0],
				strings[20]));

		JButton cancelButton = new JButton(strings[1]);
		cancelButton.setActionCommand(strings[11]);
		cancelButton.setIcon(IconLoader.loadIconFromDir(strings[18], strings[25], 16));
		cancelButton.addActionListener(e -> cancel());
		panelValidation.add(cancelButton, strings[40]);

		confirmButton = new JButton(strings[3]);
		confirmButton.setFont(new Font(strings[4], Font.BOLD, 11));
		confirmButton.setActionCommand(strings[12]);
		confirmButton.setIcon(IconLoader.loadIconFromDir(strings[32], strings[6], 16));
		confirmButton.addActionListener(e -> confirmSelection());
		getRootPane().setDefaultButton(confirmButton);
		panelValidation.add(confirmButton, strings[42]);

		logScroll = new JScrollPane();
		getContentPane().add(logScroll, strings[2]);

		logPane = new JTextPane();
		logScroll.setViewportView(logPane);
		logPane.setText(strings[8]);
		pack();
		
		setLocationRelativeTo(parent);
		defaultStyle = logPane.getStyle(strings[23]);
		monoStyle = logPane.addStyle(strings[17], defaultStyle);
		StyleConstants.setFontFamily(monoStyle, strings[28]);

		redStyle = logPane.addStyle(strings[15], monoStyle);
        StyleConstants.setForeground(redStyle, Color.RED);
		
		if (!isProductionVersion) {
			int count = Counter.getValue() + 1;
			Counter.setValue(count);
		}
	}

	final void refreshLog() {
		Document doc = logPane.getDocument();
		try {
			doc.remove(0, doc.getLength());
		} catch (BadLocationException e) {
			Log.LOGGER.debug(Log.getStackTrace(e));
		}

		appendLog(strings[29]);
		appendLog(strings[16]);
		for (Feature2 feat : Feature2.values()) {
			if (feat.isDefault())
				appendLog(feat.getTitle() + "\n");
		}
		appendLog("\n");
		appendLog(strings[7]);
		appendLog(strings[21]);
		for (Feature2 feat : Feature2.values()) {
			if (!feat.isDefault()) {
				appendLog(feat.getTitle() + "\n");
			}
		}
		confirmButton.setEnabled(true);
	}

	public void appendLog(String text) {
		try {
			Document doc = logPane.getDocument();
			logPane.setCaretPosition(doc.getLength());
			logPane.replaceSelection(text);
			Rectangle r = logPane.modelToView(doc.getLength());
			if (r != null) {
				logPane.scrollRectToVisible(r);
			}
		} catch (BadLocationException e) {
			System.out.println(strings[10] + e);
		}
	}

	private void confirmSelection() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);
		lastInput = "";
		mode = standardRadio.isSelected() ? Edition.EDFSTANDARD : Edition.EDFAVANCEE;
	}

	final void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}

	public int getResult() {
		return result;
	}

	public Edition getMode() {
		return mode;
	}

	private static final String[] strings;
	// Decodes the string table: two encoded blocks, each a series of length-prefixed parts
	static {
		String[] decoded = new String[43];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char partLength = '\u0015';
		int pos = -1;
		int key = 76;
		boolean secondBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			pos++;
			char[] chars = encoded.substring(pos, pos + partLength).toCharArray();
			int index = 0;
			do {
				int mix;
				switch (index % 7) {
				case 0:
					mix = 80;
					break;
				case 1:
					mix = 28;
					break;
				case 2:
					mix = 98;
					break;
				case 3:
					mix = 120;
					break;
				case 4:
					mix = 28;
					break;
				case 5:
					mix = 25;
					break;
				default:
					mix = 104;
					break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mix));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((pos += partLength) < encodedLength) {
				partLength = encoded.charAt(pos);
				continue;
			}
			if (secondBlock) {
				break;
			}
			encoded = "";
			encodedLength = encoded.length();
			partLength = '\u000e';
			pos = -1;
			key = 19;
			secondBlock = true;
		}
		strings = decoded;
	}
}
