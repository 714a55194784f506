package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

public class OptionDialog extends JDialog {
	private final JPanel contentPanel = new JPanel();
	private JCheckBox firstCheck;
	private JCheckBox secondCheck;
	private JCheckBox thirdCheck;
	private JRadioButton firstRadio;
	private JRadioButton secondRadio;
	private int result = JOptionPane.CANCEL_OPTION;
	private final ButtonGroup radioGroup = new ButtonGroup();
	
	public static void main(String[] args) {
		try {
			JDialog dialog = new OptionDialog(null);
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			Log.LOGGER.error(Log.describe(e));
		}
	}
	
	public boolean isOptionChecked(final String option) {
		if (option.equals(strings[15])) {
			return secondCheck.isSelected();
		}
		if (option.equals(strings[1])) {
			return thirdCheck.isSelected();
		}
		if (option.equals(strings[6])) {
			return firstCheck.isSelected();
		}
		return false;
	}
	
	public boolean isRadioSelected() {
		return firstRadio.isSelected();
	}
	
	public OptionDialog(final Window parent) {
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		FlowState.get();
		setLocationRelativeTo(parent);
		setTitle(LocalizedText.format(strings[11], new Object[0]));
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[21]);
		contentPanel.setLayout(new MigLayout("", strings[10], strings[0]));
		{
			final JPanel checkPanel = new JPanel();
			checkPanel.setBorder(
				new TitledBorder(null, new LocalizedText(strings[3])
					.toString(), TitledBorder.LEADING, TitledBorder.TOP, null, null));
			contentPanel.add(checkPanel, strings[4]);
			checkPanel.setLayout(new MigLayout("", strings[27], strings[24]));
			{
				firstCheck = new JCheckBox(new LocalizedText(strings[7]).toString());
				checkPanel.add(firstCheck, strings[2]);
			}
			{
				secondCheck = new JCheckBox(new LocalizedText(strings[18]).toString());
				checkPanel.add(secondCheck, strings[5]);
			}
			{
				thirdCheck = new JCheckBox(new LocalizedText(strings[28]).toString());
				checkPanel.add(thirdCheck, strings[14]);
			}
		}
		{
			final JPanel radioPanel = new JPanel();
			contentPanel.add(radioPanel, strings[26]);
			radioPanel.setLayout(new MigLayout("", strings[19], strings[16]));
			{
				firstRadio = new JRadioButton(new LocalizedText(strings[17]).toString());
				radioGroup.add(firstRadio);
				radioPanel.add(firstRadio, strings[13]);
			}
			{
				secondRadio = new JRadioButton(new LocalizedText(strings[12]).toString());
				radioGroup.add(secondRadio);
				radioPanel.add(secondRadio, strings[23]);
			}
			firstRadio.setSelected(true);
		}
		{
			final JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, strings[25]);
			
			final JButton okButton = new JButton(strings[22]);
			okButton.addActionListener(e -> confirm());
			okButton.setActionCommand(strings[20]);
			buttonPane.add(okButton);
			getRootPane().setDefaultButton(okButton);
			
			final JButton cancelButton = new JButton(strings[8]);
			cancelButton.addActionListener(e -> cancel());
			cancelButton.setActionCommand(strings[9]);
			buttonPane.add(cancelButton);
		}
		pack();
		if (FlowCheck.optionValue() == 0) {
			FlowState.set(new int[3]);
		}
	}
	
	public int showDialog(final Component component) {
		setLocationRelativeTo(component);
		setVisible(true);
		return result;
	}
	
	public void confirm() {
		result = JOptionPane.OK_OPTION;
		setVisible(false);
	}
	
	public void cancel() {
		result = JOptionPane.CANCEL_OPTION;
		setVisible(false);
	}
	
	private static final String[] strings;
	
	// decodes the string table, read in chunks from two encoded parts
	static {
		int index = 0;
		final String[] values = new String[29];
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0004';
		int position = -1;
		int key = 84;
		boolean lastPart = false;
		java.util.Arrays.fill(values, "");
		if (encoded.length() > 0)
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				final int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 69;
					break;
				case 1:
					mask = 23;
					break;
				case 2:
					mask = 10;
					break;
				case 3:
					mask = 20;
					break;
				case 4:
					mask = 9;
					break;
				case 5:
					mask = 75;
					break;
				default:
					mask = 111;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			values[index++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0006';
			position = -1;
			key = 73;
			lastPart = true;
		}
		strings = values;
	}
}
