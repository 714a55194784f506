package unnamed;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

/**
 * The view of the notifications pop-up: a filter box and a clear button above the scrolled
 * list of entries. Also holds the flags shared by the notification panels.
 */
public class FlagUtil extends JPanel {
	private static final long serialVersionUID = 1L;

	/**
	 * Shared by every panel; volatile, so an array set on one thread is seen by the others.
	 */
	private static volatile int[] flags;

	private final JComboBox<String> comboBox = new JComboBox<>();
	private final JButton triggerButton = new JButton("\u2715");
	private final JPanel listPanel = new JPanel();
	/**
	 * No horizontal scroll bar, so entries wider than the pop-up are cut off.
	 */
	private final JScrollPane scrollPane = new JScrollPane(listPanel, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
			ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

	public FlagUtil() {
		super(new BorderLayout());
		// Entries stack from top to bottom.
		listPanel.setLayout(new BoxLayout(listPanel, BoxLayout.Y_AXIS));
		JPanel top = new JPanel(new BorderLayout());
		top.add(comboBox, BorderLayout.CENTER);
		top.add(triggerButton, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		add(scrollPane, BorderLayout.CENTER);
	}

	/** The flags shared by the notification panels (null until a panel sets them). */
	public static int[] getFlagArray() {
		return flags;
	}

	public static void setFlags(int[] values) {
		flags = values;
	}

	public JComboBox<String> getComboBox() {
		return comboBox;
	}

	/** The button that clears the notifications. */
	public JButton getTriggerButton() {
		return triggerButton;
	}

	public JPanel getListPanel() {
		return listPanel;
	}

	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	/** The view, sized for a pop-up of the given size. */
	public JComponent createContent(Dimension size) {
		// The size takes effect only once the layout runs again, so revalidate follows.
		setPreferredSize(size);
		revalidate();
		// Returns this panel, and a Swing component has only one parent, so it can serve only one
		// pop-up at a time.
		return this;
	}
}
