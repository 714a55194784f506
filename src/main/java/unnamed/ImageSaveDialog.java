/*
 * Modal dialog that asks for a destination path and an image format (PNG or JPG), then writes a
 * given image there. The constructor builds the path panel, the format radio buttons and the
 * Cancel and Save buttons. Save works out the target file and passes it to saveImage, which writes
 * the image, tells the parent MainFrame and hides the dialog. The overridden setVisible keeps the
 * window registry told of each show and hide. Labels and layout constraints come from the strings
 * table that the static initializer fills.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.KeyStroke;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

@Deprecated
public class ImageSaveDialog extends JDialog implements KeyHandler {
	
	/**
	 * Assigned from the strings table at the end of the static initializer.
	 */
	protected static final String title;
	private final JPanel contentPanel = new JPanel();
	private final ButtonGroup formatGroup = new ButtonGroup();
	private PathSelectionPanel pathPanel;
	private MainFrame parent;
	/**
	 * Escape key handler, bound to the root pane in the constructor.
	 */
	ActionListener escapeListener = event -> closeDialog();
	/**
	 * Receives show and hide notices from setVisible.
	 */
	private AbstractUi windowRegistry;
	
	/**
	 * Create the dialog.
	 */
	public ImageSaveDialog(MainFrame parent, BufferedImage image, AbstractUi windowRegistry) {
		super(parent);
		this.windowRegistry = windowRegistry;
		this.parent = parent;
		setModal(true);
		// Application-modal blocks input to all other windows of the application, not just the
		// parent.
		setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
		// Closing the window only hides it, and JDialog does this through setVisible(false), so
		// the registry is still told.
		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child component has focus.
		rootPane.registerKeyboardAction(escapeListener, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);

		setBounds(100, 100, 450, 247);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, strings[3]);
		contentPanel.setLayout(new MigLayout("", //
				strings[8], //
				strings[11]));
		{
			//init browse panel
			pathPanel = new PathSelectionPanel(new JPanel(), null, null,
					strings[14],
					strings[7],
					strings[1],
					false, false, true);
			contentPanel.add(pathPanel, strings[9]);
		}
		String[] flags;
		{
			//init format options panel
			JPanel optionsPanel = new JPanel();
			optionsPanel.setBorder(new LineBorder(Color.LIGHT_GRAY));
			contentPanel.add(optionsPanel, strings[4]);
			flags = MainFrame.getFlags();
			optionsPanel.setLayout(new MigLayout("", //
					strings[6], //
					strings[17]));
			{
				//init format label
				JLabel label = new JLabel(strings[15]);
				optionsPanel.add(label, strings[19]);
			}
			{
				//init radiobuttons
				JRadioButton rdbtnPNG = new JRadioButton(ImageFormat.PNG.toString());
				rdbtnPNG.setActionCommand(ImageFormat.PNG.toString());
				formatGroup.add(rdbtnPNG);
				// PNG starts selected, so the group always has a selection and getSelection() in
				// the Save handler is not null.
				rdbtnPNG.setSelected(true);
				optionsPanel.add(rdbtnPNG, strings[5]);
			}
			{
				//init radiobuttons
				JRadioButton rdbtnJPG = new JRadioButton(ImageFormat.JPG.toString());
				rdbtnJPG.setActionCommand(ImageFormat.JPG.toString());
				formatGroup.add(rdbtnJPG);
				optionsPanel.add(rdbtnJPG, strings[12]);
			}
		}
		{
			//create bottom button panel
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, strings[16]);
			{
				//init cancel button
				JButton cancelButton = new JButton(strings[0]);
				// Goes through the overridden setVisible, so the registry is told of the hide.
				cancelButton.addActionListener(event -> setVisible(false));
				buttonPane.add(cancelButton);
			}
			{
				//init save button
				JButton saveButton = new JButton(strings[13]);
				saveButton.addActionListener(event -> {
					ImageFormat format = ImageFormat.fromString(formatGroup.getSelection().getActionCommand());
					Path path = pathPanel.getCurrentPath();
					File file = path.toFile();
					// For a directory, a file name that does not yet exist is chosen inside it;
					// any other path is written to as given.
					if (file.isDirectory()) {
						int i = 0;
						String suffix = i != 0 ? String.valueOf(i) : "";
						
						// Example: if base plus extension and base plus "1" plus extension both
						// exist, the loop tries "", then "1", then "2", and stops at base plus "2"
						// plus extension.
						do {
							file = path.resolve(strings[18] + suffix + format.getExtension()).toFile();
							suffix = String.valueOf(++i);
						} while (file.exists());
					}
					
					// Always reached, whether or not the path was a directory.
					saveImage(image, file, format);
				});
				buttonPane.add(saveButton);
				// Enter triggers Save.
				getRootPane().setDefaultButton(saveButton);
			}
		}
		
		// When MainFrame reports flags, the shared Counter goes up by one for each dialog built.
		if (flags != null) {
			int value = Counter.getValue();
			value++;
			Counter.setValue(value);
		}
	}
	
	@Override
	public boolean handleKey(KeyEvent event) {
		// Reports every key as handled without acting on it.
		return true;
	}
	
	public void saveImage(BufferedImage image, File file, ImageFormat format) {
		// A failed write is only logged; the parent is still told and the dialog still hides.
		if (!ColorUtil.writeImage(image, file, format)) {
			Log.LOGGER.error(strings[10]);
		}
		
		parent.fileSaved(file.toPath());
		parent.refresh();
		setVisible(false);
	}
	
	@Override
	public void setVisible(boolean visible) {
		String[] flags = MainFrame.getFlags();
		
		if (visible) {
			// Re-centred over the parent each time it is shown.
			this.setLocationRelativeTo(parent);
			windowRegistry.windowShown(this);
			if (flags != null) {
				windowRegistry.windowHidden(this);
			}
		} else {
			windowRegistry.windowHidden(this);
		}
		
		// Called after the registry calls because, for a modal dialog, super.setVisible(true)
		// blocks until the dialog is hidden.
		super.setVisible(visible);
	}
	
	private void closeDialog() {
		this.setVisible(false);
	}
	
	private static final String[] strings;
	
	// Decodes the string table of this dialog.
	static {
		// Every slot starts as "", so an index that is never filled reads as empty, not null.
		String[] decoded = new String[20];
		int stringIndex = 0;
		String stringTable = "";
		int maxIndex = "".length();
		char length = 6;
		int index = -1;
		int key = 59;
		int mode = -1;
		java.util.Arrays.fill(decoded, "");
		if (stringTable.length() > 0) {
		index++;
		String string = stringTable.substring(index, index + length);
		while (true) {
			char[] value = string.toCharArray();
			int concealIndex = 0;
			// a single-character entry is still decoded once
			if (value.length > 0)
			do {
				int c;
				switch (concealIndex % 7) {
					case 0:
						c = 80;
						break;
					case 1:
						c = 20;
						break;
					case 2:
						c = 41;
						break;
					case 3:
						c = 12;
						break;
					case 4:
						c = 53;
						break;
					case 5:
						c = 95;
						break;
					default:
						c = 69;
						break;
				}
				// Each character is XORed with the current key combined with one of seven
				// constants, chosen by its position.
				value[concealIndex] = (char) (value[concealIndex] ^ (key ^ c));
				concealIndex++;
			} while (concealIndex < value.length);
			
			// Interned so equal entries share one instance.
			decoded[stringIndex++] = new String(value).intern();
			index += length;
			// After each entry, the next character gives the length of the following entry; when
			// the first table runs out, mode switches to the second table, and the loop ends when
			// that one runs out.
			if (index < maxIndex) {
				length = stringTable.charAt(index);
			} else if (mode == 0) {
				break;
			} else {
				// continue with the second table
				stringTable = "";
				maxIndex = "".length();
				length = 10;
				index = -1;
				mode = 0;
				if (stringTable.length() == 0)
					break;
			}
			// The key depends on which table is being read.
			key = mode == 0 ? 41 : 59;
			index++;
			string = stringTable.substring(index, index + length);
		}
		}
		strings = decoded;
		// Set here, after strings is assigned, because a static final field must be assigned in
		// the static initializer.
		title = strings[2];
	}
}
