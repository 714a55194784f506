/*
 * Shows a modal dialog that lists string choices as mutually exclusive radio buttons inside a
 * JOptionPane, then reports whether the user confirmed and which button was picked. The
 * constructor builds one radio button per item in a shared ButtonGroup. propertyChange watches the
 * pane, sets confirmed when the chosen value equals okOption, and hides the dialog. Callers show
 * the dialog with setVisible(true), which blocks because the dialog is modal, and then read
 * isConfirmed and getSelectedIndex. All labels come from a static table that the static
 * initialiser fills before any instance is built.
 */
package unnamed;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;

public class RadioChoiceDialog extends JDialog implements ActionListener, PropertyChangeListener, KeyHandler {
    private static final String okOption;
    private static final String cancelOption;

    JOptionPane optionPane;
    /**
     * Set only in propertyChange, so it stays false whenever the dialog closes by any other route.
     */
    private boolean confirmed = false;
    /**
     * These are the two pane buttons taken from the string table, and the first is the default
     * option.
     */
    private Object[] options = {strings[0], strings[5]};
    private ButtonGroup buttonGroup = new ButtonGroup();

    private JRadioButtonMenuItem[] menuItems = null;

    public JOptionPane getOptionPane() {
        return optionPane;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    /**
     * Walks the group in the order the buttons were added and returns the position of the first
     * selected one. For example, with items A, B and C and B selected it returns 1; with nothing
     * selected it returns -1.
     */
    public int getSelectedIndex() {
        int selected = -1;
        int counter = 0;
        for (Enumeration elements = buttonGroup.getElements(); elements.hasMoreElements(); ) {
            AbstractButton button = (AbstractButton) elements.nextElement();
            if (button.isSelected()) {
                selected = counter;
                break;
            }
            counter++;
        }
        return selected;
    }

    /**
     * A selectedIndex outside 0 to items.length-1 leaves no button selected, so getSelectedIndex
     * returns -1 until the user picks one.
     */
    public RadioChoiceDialog(Window owner, Component parent, String title, String message, String[] items, int selectedIndex) {
        super(owner, DEFAULT_MODALITY_TYPE);
        setModalExclusionType(ModalExclusionType.APPLICATION_EXCLUDE);
        setResizable(false);
        setTitle(title);

        Dimension size = parent != null ? parent.getSize() : new Dimension(0, 0);
        if (size != null) {
            setLocationRelativeTo(parent);
        }
        // This runs after setLocationRelativeTo, so a 300x300 box at half the parent's size
        // replaces that placement. With no parent the box lands at 0,0.
        setBounds(size.width / 2, size.height / 2, 300, 300);

        // Zero rows and one column stacks the buttons vertically, however many items there are.
        JPanel radioPanel = new JPanel(new GridLayout(0, 1));
        radioPanel.setBorder(BorderFactory.createTitledBorder(message));
        for (int index = 0; index < items.length; index++) {
            AbstractButton button = new JRadioButton(items[index]);
            radioPanel.add(button);
            buttonGroup.add(button);
            if (index == selectedIndex) {
                button.setSelected(true);
            }
        }

        // A 1x1 ARGB image starts fully transparent, so the pane shows a blank icon instead of the
        // warning glyph.
        BufferedImage iconImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);

        optionPane = new JOptionPane(new JScrollPane(radioPanel),
                JOptionPane.WARNING_MESSAGE,
                JOptionPane.DEFAULT_OPTION,
                new ImageIcon(iconImage),
                options,
                options[0]);
        setContentPane(optionPane);

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        addWindowListener(new GuardedCancelOnCloseListener(this));
        addComponentListener(new NullCheckedShownAdapter(this));
        optionPane.addPropertyChangeListener(this);
        // The final position is centred on the owner when there is one, overriding the bounds set
        // above.
        if (owner != null) {
            setLocationRelativeTo(owner);
        }
    }

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent e) {
        String prop = e.getPropertyName();

        // Ignores events while the dialog is hidden, events from other sources and any property
        // other than the two names taken from the table.
        if (isVisible()
                && (e.getSource() == optionPane)
                && (strings[3].equals(prop)
                || strings[11].equals(prop))) {
            Object value = optionPane.getValue();
            if (value instanceof String) {
                // Only a value equal to okOption confirms. Any other value leaves confirmed false.
                if (strings[4].equals((String) value)) {
                    confirmed = true;
                }
            }
            if (AppContext3.current() != null) {
                AppContext3.current().unregister(this);
            }
            // Hiding the modal dialog releases the setVisible(true) call that is blocking the
            // caller.
            setVisible(false);
        }
    }

    @Override
    public boolean handleKey(KeyEvent event) {
        // Claims key events only while the dialog is showing.
        return isVisible();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible && AppContext3.current() != null) {
            //just shown!
            AppContext3.current().register(this);
        }
        if (AppContext3.current() != null) {
            AppContext3.current().unregister(this);
        }
        super.setVisible(visible);
    }

    public static void main(String[] args) {
        final String title = strings[1];
        final String message = strings[12];
        final String[] items = new String[]{strings[10], strings[8], strings[7], strings[9]};

        RadioChoiceDialog dialog = new RadioChoiceDialog(null, null, title, message, items, 0);
        // Blocks until propertyChange hides the dialog, because the dialog is modal.
        dialog.setVisible(true);
        if (!dialog.isConfirmed()) {
            return;
        }

        int selectedIndex = dialog.getSelectedIndex();
        // For example, confirming with the second button selected prints the table prefix followed
        // by 1.
        System.out.println(new StringBuilder(strings[2]).append(selectedIndex).toString());
    }

    private static final String[] strings;
    static {
        // decodes the packed string table: each entry is prefixed by its length
        String[] decoded = new String[13];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 2;
        int position = -1;
        int key = 6;
        boolean lastBlock = false;
        // Pre-filling with empty strings keeps every slot that is never decoded non-null.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            // position starts at -1, so the first segment begins at 0. On later passes this
            // increment steps past the length character.
            position++;
            char[] buffer = packed.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 107;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 91;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 35;
                        break;
                    case 5:
                        mask = 62;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                // Each character is XORed with key^mask for its offset. With key 6 the first
                // character uses 6^107=109, and the masks repeat every seven characters.
                buffer[i] = (char) (buffer[i] ^ (key ^ mask));
                i++;
            } while (i < buffer.length);
            decoded[count++] = new String(buffer).intern();
            position += segmentLength;
            if (position < packedLength) {
                // The character after a segment holds the next segment's length.
                segmentLength = packed.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // Switches to a second packed block with its own key and starting length. The
            // lastBlock flag then ends the loop after this block.
            packed = "";
            packedLength = "".length();
            segmentLength = 10;
            position = -1;
            key = 12;
            lastBlock = true;
        }
        strings = decoded;
        // These are assigned here because the table exists only once the loop has finished.
        cancelOption = strings[6];
        okOption = strings[4];
    }
}
