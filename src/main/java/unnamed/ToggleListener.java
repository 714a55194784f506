/*
 * Shows or hides an ItemEditPanel's detailsPanel when a checkbox is toggled, then revalidates and
 * repaints the panel, its parent and its grandparent so the surrounding layout resizes.
 */
package unnamed;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class ToggleListener implements ActionListener
{
    final ItemEditPanel panel;

    ToggleListener(ItemEditPanel editor)
    {
        panel = editor;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        // When the box is unchecked the details panel is removed, but it is added back right away
        // if these flags are non-null, so it stays hidden only when the flags are null.
        int[] visibility = EditDialog.getFlags();

        JCheckBox checkBox = (JCheckBox) event.getSource();
        if (!checkBox.isSelected())
        {
            panel.remove(panel.detailsPanel);
            if (visibility != null)
            {
                panel.add(panel.detailsPanel, layoutConstraint);
            }
        }
        else
        {
            panel.add(panel.detailsPanel, layoutConstraint);
        }
        panel.validate();
        panel.repaint(50);

        // Both the parent and the grandparent must exist, otherwise these calls throw
        // NullPointerException.
        panel.getParent().validate();
        panel.getParent().repaint(50);
        panel.getParent().getParent().validate();
        panel.getParent().getParent().repaint(50);
    }

    private static final String layoutConstraint;

    static
    {
        // the constraint is stored XOR-encoded
        char[] chars = "".toCharArray();
        int index = 0;
        // The length check keeps the do-while, which always runs its body once, from touching
        // index 0 when there are no chars; each char is XORed with 110 ^ mask(index).
        if (chars.length > 0)
        do
        {
            chars[index] = (char) (chars[index] ^ (110 ^ mask(index)));
            index++;
        }
        while (index < chars.length);

        layoutConstraint = new String(chars).intern();
    }

    private static int mask(int index)
    {
        // index % 7 selects one of seven constants, so the mask repeats every seven chars.
        switch (index % 7)
        {
            case 0: return 28;
            case 1: return 41;
            case 2: return 85;
            case 3: return 30;
            case 4: return 35;
            case 5: return 61;
            default: return 22;
        }
    }
}
