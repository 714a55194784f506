/*
 * Draws each tree row as one reused panel that holds a row of icon labels and a text label,
 * refilled on every render call. The first icon slot is an expander that appears only for
 * Document2 values that have an archive, and it shows their loading state. The other slots follow
 * iconKeys: each key is resolved against the node's ValueTransferable and mapped to an ImageIcon
 * through a ConfigStore kept for that key. The text comes from textKey and turns bold for loaded
 * documents. Layout constraints and tree icons come from lookupKeys, and the constructor reads the
 * static saved state held by ScalingTreeCellRenderer.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.swingx.treetable.MutableTreeTableNode;

public class IconTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	/**
	 * Fetched once in the static initializer, shared by all instances, and set again on every
	 * render call.
	 */
	private static final Icon closedIcon;
	private static final Icon openIcon;

	/**
	 * The negative top insets move the label up by 2 pixels and the icon pane up by 3 pixels,
	 * which tightens rows.
	 */
	private Border emptyBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
	private Border panelBorder = BorderFactory.createEmptyBorder(-3, 0, 0, 0);
	ImageIcon rowIcon = null;

	/**
	 * The single component returned for every row, so each render call must reset all child state
	 * that a row can change.
	 */
	JPanel panel;
	/**
	 * Maps each icon key to a nested ConfigStore, which maps a resolved property value to an
	 * ImageIcon.
	 */
	ConfigStore rendererProvider;
	List<String> iconKeys;
	String textKey;
	int iconSize;
	
	JLabel textLabel;
	/**
	 * Index 0 is the expander, and index k+1 holds the icon for iconKeys.get(k). The render loop
	 * depends on this order.
	 */
	List<JLabel> iconLabels = new ArrayList<>();
	
	public IconTreeCellRenderer(ConfigStore rendererProvider, List<String> iconKeys, String textKey, ImageIcon rowIcon, int iconSize) {
		int[] state = ScalingTreeCellRenderer.getSavedState();

		this.rendererProvider = rendererProvider;
		this.iconKeys = iconKeys;
		this.textKey = textKey;
		this.iconSize = iconSize;
		
		this.rowIcon = rowIcon;
		
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		
		JPanel iconPane = new JPanel();
		iconPane.setOpaque(false);
		
		// add expandable icon
		ExpandIconLabel expandIconLabel = new ExpandIconLabel(this, this.rowIcon);
		iconLabels.add(expandIconLabel);
		iconPane.add(expandIconLabel);
		
		// A shared Counter is incremented by one only when no state has been saved.
		if(state == null) {
			int count = Counter.getCount();
			count++;
			Counter.setCount(count);
		}
		
		// Only the number of keys matters here: one placeholder label per key, in key order.
		for(String key : iconKeys) {
			JLabel iconLabel = new JLabel(new ImageIcon());
			iconLabels.add(iconLabel);
			iconPane.add(iconLabel);
		}
		
		// Layout constraints come from lookupKeys, which the static initializer fills before any
		// constructor can run.
		panel.add(iconPane, lookupKeys[3]);
		
		textLabel = new JLabel(" ");
		textLabel.setPreferredSize(new Dimension(iconSize, 0));
		
		textLabel.setBorder(emptyBorder);
		iconPane.setBorder(panelBorder);
		
		setBorder(emptyBorder);
		
		panel.add(textLabel, lookupKeys[0]);
		
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {
		
		// Lets DefaultTreeCellRenderer update its own state. Its result is discarded because the
		// panel is what gets painted.
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		
		// Every node must be a MutableTreeTableNode holding a ValueTransferable; otherwise these
		// casts throw ClassCastException.
		MutableTreeTableNode node = (MutableTreeTableNode)value;
		ValueTransferable userObject = (ValueTransferable)node.getUserObject();
		
		// hide all the icons by default ...
		for(JLabel l : iconLabels) l.setVisible(false);
		
		// set the row expander icon
		ExpandIconLabel expandIconLabel = (ExpandIconLabel) iconLabels.get(0);
		expandIconLabel.setVisible(false);
		
		if(userObject.getValue() instanceof Document2) {
			Document2 doc = ((Document2)userObject.getValue());
			Archive arc = doc.getArchive();
			if(arc != null) {
				expandIconLabel.setContent(arc.getSummary());

				if(doc.isLoaded()) {
					expandIconLabel.setExpanded(true);
				} else {
					expandIconLabel.setExpanded(false);
				}
				expandIconLabel.setEnabledState(true);
				expandIconLabel.setVisible(true);
			}
		}
		
		// Starts at 1 to skip the expander. For example, keys ["a","b"] fill labels 1 and 2.
		int i = 1;
		for(String key : iconKeys) {
			JLabel iconLabel = iconLabels.get(i++);
			
			Object iconKeyValue = null;
			// A failed lookup is treated like a null value, so that icon stays hidden for this
			// row.
			try {
				iconKeyValue = userObject.resolveProperty(key);
			} catch(Exception ex) {
				iconKeyValue = null;
			}
			
			if(iconKeyValue != null) {
				// Every key must map to a ConfigStore. A value with no icon mapped to it leaves
				// the label hidden.
				ImageIcon icon = (ImageIcon) ((ConfigStore) rendererProvider.get(key)).get(iconKeyValue);
				if(icon != null) {
					iconLabel.setIcon(icon);
					iconLabel.setVisible(true);
				}
			}
		}

		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		panel.setOpaque(false);

		Object labelText = null;

		// On failure or a null result, the label text is left as it was.
		try {
			labelText = userObject.resolveProperty(textKey);
		} catch(Exception ex) {
			Log.LOGGER.debug(Log.describe(ex));
		}

		if(labelText != null) {
			textLabel.setText(labelText.toString());
			// The font is reset to plain first, so bold from an earlier loaded document does not
			// carry over to this row.
			Font f = textLabel.getFont();
			textLabel.setFont(f.deriveFont(Font.PLAIN));
		
			if(userObject.getValue() instanceof Document2) {
				Document2 doc = ((Document2)userObject.getValue());
				if(doc.isLoaded()) {
					textLabel.setFont(f.deriveFont(Font.BOLD));
				}
			}
		}

		return panel;
	}

	// unmasks one chunk of the packed lookup keys
	private static String decode(String chunk, int mask) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int salt;
			// For example, index 8 gives 8 % 7 = 1 and salt 2, so with mask 69 the char is XORed
			// with 71.
			switch(index % 7) {
			case 0:
				salt = 45;
				break;
			case 1:
				salt = 2;
				break;
			case 2:
				salt = 113;
				break;
			case 3:
				salt = 90;
				break;
			case 4:
				salt = 53;
				break;
			case 5:
				salt = 42;
				break;
			default:
				salt = 83;
				break;
			}
			chars[index] = (char) (chars[index] ^ (mask ^ salt));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}

	/**
	 * Four strings: the layout constraints and the UIManager keys for the tree icons.
	 */
	private static final String[] lookupKeys;
	static {
		// the keys are stored as length-prefixed chunks of two packed strings
		String[] keys = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int offset = -1;
		int mask = 69;
		boolean lastPart = false;
		// Filled first so every slot is non-null even when no chunks are read.
		java.util.Arrays.fill(keys, "");
		// Offset starts at -1 and the first chunk is 4 chars long. After each chunk, the next char
		// gives the next chunk's length and is skipped. When the first string ends, the loop
		// switches to the second string with its own mask and first length, and stops after that.
		if (packed.length() > 0)
		while(true) {
			offset++;
			keys[count++] = decode(packed.substring(offset, offset + chunkLength), mask);
			offset += chunkLength;
			if(offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			if(lastPart) break;
			packed = "";
			packedLength = packed.length();
			chunkLength = 26;
			offset = -1;
			mask = 30;
			lastPart = true;
		}
		lookupKeys = keys;

		// These lookups must come after lookupKeys is assigned.
		closedIcon = (Icon) UIManager.get(lookupKeys[1]);
		openIcon = (Icon) UIManager.get(lookupKeys[2]);
	}
}
