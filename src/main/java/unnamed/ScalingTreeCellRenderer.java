/*
 * Draws each tree row as one reused panel that holds icon labels and a text label, with each icon
 * smoothly rescaled to the tree's row height on every render call. Each key in iconKeys is
 * resolved against the node's ValueTransferable, mapped to an image through a per-key ConfigStore,
 * and shown only when both steps succeed. Holds the static savedState that IconTreeCellRenderer
 * also reads: the static initializer sets it to a three-element array, and the constructor
 * replaces it with a four-element array when Counter.pending() is non-zero.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Image;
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

public class ScalingTreeCellRenderer extends DefaultTreeCellRenderer {

	private static final long serialVersionUID = 1L;

	private static final Icon closedIcon;
	private static final Icon openIcon;
	
	/**
	 * Applied to each icon label that becomes visible.
	 */
	private Border emptyBorder = BorderFactory.createEmptyBorder(-2, 0, 0, 0);
	
	JPanel panel;
	ConfigStore rendererProvider;
	List<String> iconKeys;
	String textKey;
	
	int labelWidth;
	/**
	 * Replaced by the constructor argument, then by the tree's row height on every render call.
	 */
	int iconSize = 16;
	
	JLabel textLabel;
	List<JLabel> iconLabels = new ArrayList<JLabel>();
	
	public ScalingTreeCellRenderer(ConfigStore rendererProvider, List<String> iconKeys, String textKey, int labelWidth, int iconSize) {
		int[] state = getSavedState();

		this.rendererProvider = rendererProvider;
		this.iconKeys = iconKeys;
		this.textKey = textKey;
		this.labelWidth = labelWidth;
		this.iconSize = iconSize;
		
		panel = new JPanel(new BorderLayout());
		panel.setOpaque(true);
		
		JPanel iconPane = new JPanel();
		iconPane.setOpaque(false);

		// One label per key, in key order, matched by index in the render loop.
		for(String key : iconKeys) {
			JLabel iconLabel = new JLabel(new ImageIcon());
			iconLabels.add(iconLabel);
			iconPane.add(iconLabel);
		}
		
		// Constraint strings come from the static initializer, which always finishes before this
		// constructor runs.
		panel.add(iconPane, lookupKeys[2]);
		
		textLabel = new JLabel(" ");
		textLabel.setPreferredSize(new Dimension(labelWidth, 0));
		
		panel.add(textLabel, lookupKeys[0]);

		if(Counter.pending() != 0) setSavedState(new int[4]);
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		super.getTreeCellRendererComponent(tree, value, leaf, expanded, leaf, row, hasFocus);
		MutableTreeTableNode node = (MutableTreeTableNode)value;
		
		int[] state = getSavedState();
		ValueTransferable userObject = (ValueTransferable)node.getUserObject();
		
		// hide all the icons ...
		for(JLabel l : iconLabels) l.setVisible(false);

		// For example, a row height of 20 gives 15 by 15 icons, because 5 is subtracted below.
		iconSize = tree.getRowHeight();

		int i = 0;
		for(String key : iconKeys) {
			JLabel iconLabel = iconLabels.get(i++);
			
			Object iconKeyValue = null;
			// Marks a failed lookup so the icon stays hidden even if a value was somehow set.
			boolean invisible = false;
			
			try {
				iconKeyValue = userObject.resolveProperty(key);
			} catch(Exception ex) {
				invisible = true;
			}

			if(iconKeyValue != null && !invisible) {
				// Every key must map to a ConfigStore. A value with no icon mapped to it leaves
				// the label hidden.
				ImageIcon icon = (ImageIcon) ((ConfigStore) rendererProvider.get(key)).get(iconKeyValue);
				if(icon != null) {
					Image img = icon.getImage();
					
					// A new scaled copy is made on every render call. Nothing is cached.
					ImageIcon smoothIcon = new ImageIcon(
						img.getScaledInstance(iconSize-5, iconSize-5, Image.SCALE_SMOOTH)
					);
					
					iconLabel.setBorder(emptyBorder);
					iconLabel.setIcon(smoothIcon);
					iconLabel.setVisible(true);
				}
			}
		}
		
		setOpenIcon(openIcon);
		setClosedIcon(closedIcon);
		panel.setOpaque(false);
		
		Object labelText = null;

		try {
			labelText = userObject.resolveProperty(textKey);
		} catch(Exception ex) {
			Log.LOGGER.debug(Log.describe(ex));
		}
		
		// On failure or a null result, the text label is not updated.
		if(labelText != null) {
			textLabel.setText(labelText.toString());
		}
		
		return panel;
	}
	
	/**
	 * Lasts only until the next render call, which replaces it with the row height.
	 */
	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	/**
	 * Static, so a single array is shared by every instance of both renderer classes.
	 */
	public static void setSavedState(int[] savedState) {
		ScalingTreeCellRenderer.savedState = savedState;
	}

	public static int[] getSavedState() {
		return savedState;
	}

	private static int[] savedState;

	// unmasks one chunk of the packed lookup keys
	private static String decode(String chunk, int mask) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int salt;
			// For example, index 3 gives salt 7, so with mask 104 the char is XORed with 111.
			switch(index % 7) {
			case 0:
				salt = 1;
				break;
			case 1:
				salt = 96;
				break;
			case 2:
				salt = 44;
				break;
			case 3:
				salt = 7;
				break;
			case 4:
				salt = 69;
				break;
			case 5:
				salt = 90;
				break;
			default:
				salt = 51;
				break;
			}
			chars[index] = (char) (chars[index] ^ (mask ^ salt));
			index++;
		} while(index < chars.length);
		return new String(chars).intern();
	}

	private static final String[] lookupKeys;
	static {
		// Calling getSavedState from either class first runs this block, so the value is non-null
		// unless null is set later.
		int[] state = new int[3];
		setSavedState(state);

		// the keys are stored as length-prefixed chunks of two packed strings
		String[] keys = new String[4];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 4;
		int offset = -1;
		int mask = 104;
		boolean lastPart = false;
		java.util.Arrays.fill(keys, "");
		// Reads length-prefixed chunks from two strings in turn, each with its own mask and first
		// chunk length.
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
			chunkLength = 4;
			offset = -1;
			mask = 61;
			lastPart = true;
		}
		lookupKeys = keys;
		
		// These lookups depend on lookupKeys being assigned just above.
		closedIcon = (Icon) UIManager.get(lookupKeys[3]);
		openIcon = (Icon) UIManager.get(lookupKeys[1]);
	}
}
