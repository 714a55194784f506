/*
 * Modeless popup that shows a ChooserModel as a tree table, with option toggles above it and an ok
 * and a cancel button below. Callers add toggles through addCheckBox or addToggleButton and queue
 * work with setOkAction or addOkAction. Ok hides the dialog and runs the queued actions in order.
 * Cancel hides it and drops them.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXTreeTable;

@SuppressWarnings("serial")
public class TreeOptionsDialog extends JDialog
{
	private final JPanel mainPanel = new JPanel();

	public JXTreeTable getTree() {
		return tree;
	}
	
	/**
	 * Standalone entry point that shows an ownerless dialog over a ChooserModel built from null;
	 * any exception is only logged at debug level.
	 */
	public static void main(String[] args)
	{
		try
		{
			TreeOptionsDialog dialog = new TreeOptionsDialog(null, new ChooserModel(null), "");
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e)
		{
			Log.LOGGER.debug(Log.describe(e));
		}
	}
	private JXTreeTable tree;
	private JScrollPane scrollPane;
	/**
	 * Runnables for the ok button, run in insertion order and cleared after both ok and cancel.
	 */
	ArrayList<Runnable> okActions = new ArrayList<>();
	private JPanel optionsPanel;
	/**
	 * Create the dialog.
	 */
	public TreeOptionsDialog(Window owner, ChooserModel model, String title)
	{
		super(owner, ModalityType.MODELESS);
		setType(Type.POPUP);
		// Excluded from application modality, so the dialog stays usable while another modal
		// dialog is open.
		setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
		this.model = model;
		setTitle(title);
		ComponentHandler.getState();
		setBounds(100, 100, 450, 900);
		getContentPane().setLayout(new BorderLayout());
		mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel, strings[0]);
		mainPanel.setLayout(new MigLayout("", strings[2], strings[7]));
		
		{
			optionsPanel = new JPanel();
			mainPanel.add(optionsPanel, strings[6]);
			optionsPanel.setLayout(new MigLayout("", strings[13], strings[10]));
			
			// The first option expands or collapses all tree rows. When ComponentHandler holds a
			// state, expanding stops there; otherwise collapseAll runs right after.
			addCheckBox((expand) -> {
				int[] state = ComponentHandler.getState();
				if (expand)
				{
					tree.expandAll();
					if (state != null) return;
				}
				tree.collapseAll();
			}, strings[3], strings[11], false);
		}
		
		
		{
			scrollPane = new JScrollPane();
			mainPanel.add(scrollPane, strings[12]);
			// The tree table needs the model, which is assigned above before this block.
			tree = new CursorTreeTable(this, this.model);	
			scrollPane.setViewportView(tree);
		}
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, strings[1]);
			{
				JButton okButton = new JButton(strings[4]);
				okButton.setActionCommand(strings[8]);
				okButton.addActionListener((e) -> {
					int[] state = ComponentHandler.getState();
					// Hiding comes before the actions, so they run with the dialog closed. The
					// queue is cleared only after all return, so an exception in one leaves the
					// rest unrun and the queue filled.
					setVisible(false);
					Iterator<Runnable> actions = okActions.iterator();
					// without a state the first action runs before any hasNext() check
					if (state == null) actions.next().run();
					while (actions.hasNext()) actions.next().run();
					okActions.clear();
				});
				buttonPane.add(okButton);
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton(strings[9]);
				cancelButton.setActionCommand(strings[5]);
				cancelButton.addActionListener((e) -> {
					setVisible(false);
					okActions.clear();
				});
				buttonPane.add(cancelButton);
			}
		}
		// In Counter mode 0 a one-element state array is installed, which changes the later
		// branches in the expand option and the ok handler.
		if(Counter.getMode() == 0) ComponentHandler.setState(new int[1]);
	}
	
	public JCheckBox addCheckBox(Consumer<Boolean> consumer, String text0, String text1, boolean start) {
		// The label shows text0 when unselected and text1 when selected. The consumer hears only
		// later action events, not the start value.
		JCheckBox addCheckBox = new JCheckBox(start ? text1 : text0, start);
		addCheckBox.addActionListener((e) -> {
			boolean b = addCheckBox.isSelected();
			addCheckBox.setText(b ? text1 : text0);
			consumer.accept(b);
		});
		optionsPanel.add(addCheckBox);
		return addCheckBox;
	}
	
	public JToggleButton addToggleButton(Consumer<Boolean> consumer, String text0, String text1, boolean start) {
		// Same pattern as addCheckBox, but with a toggle button.
		JToggleButton addCheckBox = new JToggleButton(start ? text1 : text0, start);
		addCheckBox.addActionListener((e) -> {
			boolean b = addCheckBox.isSelected();
			addCheckBox.setText(b ? text1 : text0);
			consumer.accept(b);
		});
		optionsPanel.add(addCheckBox);
		return addCheckBox;
	}
	
	private ChooserModel model;
	private static final String[] strings;

	// decodes the string table from its two encoded parts
	static
	{
		String[] decoded = new String[14];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 6;
		int offset = -1;
		int salt = 89;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true)
		{
			// Two packed blocks are read with their own salts. Each char is XORed with the salt
			// and a key chosen by position mod 7, and each new part's length is the char after the
			// last part.
			char[] chars = data.substring(++offset, offset + partLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
				case 0:
					key = 55;
					break;

				case 1:
					key = 100;
					break;

				case 2:
					key = 11;
					break;

				case 3:
					key = 68;
					break;

				case 4:
					key = 2;
					break;

				case 5:
					key = 73;
					break;

				default:
					key = 102;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength)
			{
				partLength = data.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = data.length();
			partLength = 13;
			offset = -1;
			salt = 14;
			lastPart = true;
		}
		strings = decoded;
	}

	public void setOkAction(Runnable ra) {
		// Replaces any queued actions with this single one.
		okActions.clear();
		okActions.add(ra);
	}
	
	public void addOkAction(Runnable ra) {
		// Appends, so this runs after the actions already queued.
		okActions.add(ra);
	}

}
