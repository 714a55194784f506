package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.EventQueue;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextPane;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;

public class HelpFrame extends JFrame {

	private JPanel contentPanel;
	private JTextPane messagePane;

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new HelpAppLauncher());
	}

	/**
	 * Create the frame.
	 */
	public HelpFrame() {
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		setBounds(100, 100, 450, 300);
		contentPanel = new JPanel();
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		contentPanel.setLayout(new BorderLayout(0, 0));
		setContentPane(contentPanel);
		
		messagePane = new JTextPane();
		messagePane.setContentType(strings[6]);
		messagePane.setEditable(false);
		messagePane.setOpaque(false);
		contentPanel.add(messagePane, strings[1]);
		
		JTextArea textArea = new JTextArea();
		contentPanel.add(textArea, strings[2]);
		
		JButton btnClose = new JButton(strings[0]);
		btnClose.addActionListener(new HelpCloseListener(this));
		contentPanel.add(btnClose, strings[5]);
		
	}

	public void setMessage(String message) {
		messagePane.setMaximumSize(new Dimension(100,50));
		messagePane.setText(strings[3] + message + strings[4]);
	}

	private static final String[] strings;
	static {
		String[] decrypted = new String[7];
		int decryptCount = 0;
		String encryptedLine = "";
		int lineLength = "".length();
		char chunkLength = '\n';
		int position = -1;
		int key = 94;
		boolean secondLine = false;
		java.util.Arrays.fill(decrypted, "");
		if (encryptedLine.length() > 0)
		while (true) {
			position++;
			char[] chars = encryptedLine.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 40;
					break;
				case 1:
					mask = 112;
					break;
				case 2:
					mask = 51;
					break;
				case 3:
					mask = 65;
					break;
				case 4:
					mask = 81;
					break;
				case 5:
					mask = 80;
					break;
				default:
					mask = 125;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			decrypted[decryptCount++] = new String(chars).intern();
			if ((position += chunkLength) < lineLength) {
				// each chunk is followed by the length of the next one
				chunkLength = encryptedLine.charAt(position);
				continue;
			}
			if (secondLine) {
				break;
			}
			// continue with the second encoded line, which uses another key
			encryptedLine = "";
			lineLength = "".length();
			chunkLength = '\u0005';
			position = -1;
			key = 42;
			secondLine = true;
		}
		strings = decrypted;
	}
}
