/*
 * Groups a label, two check boxes and three text fields as one public, initially unset group.
 */
package unnamed;

import javax.swing.JCheckBox;
import javax.swing.JTextField;

public class CheckBoxGroup
{
    public String label = "";
    public JCheckBox primaryBox = null;
    public JCheckBox secondaryBox = null;
    public JTextField firstField = null;
    public JTextField secondField = null;
    public JTextField thirdField = null;

    void setPrimarySelected(boolean flag)
    {
        // primaryBox is null until assigned, so calling this earlier throws NullPointerException.
        primaryBox.setSelected(flag);
    }
}
