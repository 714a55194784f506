package unnamed;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JCheckBox;

/**
 * The check box a tree row shows to pick its group as the current one: a caption, a tip, a
 * preview icon, and whether it can be used; changes repaint the renderer that shows it.
 */
public class SelectorCheckBox extends JCheckBox {

	private final Object owner;

	public SelectorCheckBox(Object owner, Icon previewIcon) {
		this.owner = owner;
		// Not opaque, so the tree row's background shows through.
		setOpaque(false);
		if (previewIcon != null)
			setIcon(previewIcon);
	}

	public void setCaption(String caption) {
		setText(caption);
		changed();
	}

	public void setChecked(boolean checked) {
		setSelected(checked);
		changed();
	}

	public void setTooltip(String tooltip) {
		// A tooltip change alone does not repaint.
		setToolTipText(tooltip);
	}

	/** Whether the box can be used. */
	public void setActive(boolean active) {
		setEnabled(active);
		changed();
	}

	private void changed() {
		// The box appears only when its owner repaints. An owner that is not a Component gets no
		// repaint.
		if (owner instanceof Component)
			((Component) owner).repaint();
	}
}
