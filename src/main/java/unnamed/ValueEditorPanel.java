package unnamed;

import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;

import app.math.Matrix4;

/**
 * Value Edit Panel.
 */
public class ValueEditorPanel
{
    public JLabel titleLabel;
    
    public JTextField xField;
    public JTextField yField;
    public JTextField zField;
    
    public JLabel xDiffLabel;
    public JLabel yDiffLabel;
    public JLabel zDiffLabel;
    
    public Matrix4 offset;
    public Matrix4 original;
    
    public String prefix;
    public boolean showDiff;
    
    private ValueEditorPanel parent;
    
    public ValueEditorPanel()
    {
        this.titleLabel = null;

        this.xField = null;
        this.yField = null;
        this.zField = null;

        this.xDiffLabel = null;
        this.yDiffLabel = null;
        this.zDiffLabel = null;

        this.offset = new Matrix4();
        this.original = new Matrix4();

        this.prefix = "";
        this.showDiff = false;

        this.parent = null;
        
        this.offset.setIdentity();
    }
    
    /**
     * Set Edit Panel parent.
     * 
     * @param parent Panel whose difference labels are updated from this panel.
     */
    public void setParent(ValueEditorPanel parent)
    {
        this.parent = parent;
    }
    
    /**
     * Get Edit Panel parent.
     * 
     * @return parent
     */
    public ValueEditorPanel getParent()
    {
        return this.parent;
    }
    
    /**
     * Bind event listeners.
     */
    public void bindListeners()
    {
        UiStyles.addTextChangeListener(this.xField, (ChangeEvent evt) ->
        {
            float value = Float.parseFloat(this.xField.getText());

            if (this.original != null)
                this.offset.m03 = value - this.original.m03;

            if (this.showDiff && this.original != null)
            {
                this.xDiffLabel.setText(this.prefix + labelStrings[5] +
                    (this.offset.m03 >= 0.0f ? labelStrings[1] : "") +
                    FormUtils.truncateToThousandths(this.offset.m03) + "");
            }

            if (!(this.parent == null))
            {
                float parentValue = Float.parseFloat(this.parent.xField.getText());

                this.getParent().xDiffLabel.setText(this.parent.prefix + labelStrings[0] +
                    ((parentValue - value) >= 0.0f ? labelStrings[1] : "") +
                    FormUtils.truncateToThousandths(parentValue - value) + "");
            }
        });
        
        UiStyles.addTextChangeListener(this.yField, (ChangeEvent evt) ->
        {
            float value = Float.parseFloat(this.yField.getText());
            
            if (this.original != null)
                this.offset.m13 = value - this.original.m13;
            
            if (this.showDiff && this.original != null)
            {
                this.yDiffLabel.setText(this.prefix + labelStrings[3] + 
                    (this.offset.m13 >= 0.0f ? labelStrings[6] : "") +
                    FormUtils.truncateToThousandths(this.offset.m13) + "");
            }
            
            if (!(this.parent == null))
            {
                float parentValue = Float.parseFloat(this.parent.yField.getText());
                
                this.parent.yDiffLabel.setText(this.parent.prefix + labelStrings[7] + 
                    ((parentValue - value) >= 0.0f ? labelStrings[1] : "") +
                    FormUtils.truncateToThousandths(parentValue - value) + "");
            }
        });
        
        UiStyles.addTextChangeListener(this.zField, (ChangeEvent evt) ->
        {
            float value = Float.parseFloat(this.zField.getText());

            if (this.original != null)
                this.offset.m23 = value - this.original.m23;
            
            if (this.showDiff && this.original != null)
            {
                this.zDiffLabel.setText(this.prefix + labelStrings[4] + 
                    (this.offset.m23 >= 0.0f ? labelStrings[1] : "") +
                    FormUtils.truncateToThousandths(this.offset.m23) + "");
            }
            
            if (!(this.parent == null))
            {
                float parentValue = Float.parseFloat(this.parent.zField.getText());
                
                this.parent.zDiffLabel.setText(this.parent.prefix + labelStrings[2] + 
                    ((parentValue - value) >= 0.0f ? labelStrings[1] : "") +
                    FormUtils.truncateToThousandths(parentValue - value) + "");
            }
        });
    }
    
    public void setFieldsEnabled(boolean enabled)
    {
        this.titleLabel.setEnabled(enabled);
        
        this.xField.setEnabled(enabled);
        this.yField.setEnabled(enabled);
        this.zField.setEnabled(enabled);
        
        if (!(this.xDiffLabel == null))
            this.xDiffLabel.setEnabled(enabled);
        if (!(this.yDiffLabel == null))
            this.yDiffLabel.setEnabled(enabled);
        if (!(this.zDiffLabel == null))
            this.zDiffLabel.setEnabled(enabled);
    }
    
    public void setFieldsVisible(boolean enabled)
    {
        this.titleLabel.setVisible(enabled);
        
        this.xField.setVisible(enabled);
        this.yField.setVisible(enabled);
        this.zField.setVisible(enabled);
        
        if (!(this.xDiffLabel == null))
            this.xDiffLabel.setVisible(enabled);
        if (!(this.yDiffLabel == null))
            this.yDiffLabel.setVisible(enabled);
        if (!(this.zDiffLabel == null))
            this.zDiffLabel.setVisible(enabled);
    }
    
    /**
     * Set up Edit Panel state.
     * 
     * @param m Transform whose translation is shown, or null to clear the fields.
     * @param title Unused.
     */
    public void showTransform(Matrix4 m, String title)
    {
        this.xField.setText("" + (m != null ? m.m03 : ""));
        this.yField.setText("" + (m != null ? m.m13 : ""));
        this.zField.setText("" + (m != null ? m.m23 : ""));
        
        this.original = m;
    }
    
    private static final String[] labelStrings;

    // Decodes the string table.
    static
    {
        String[] strings = new String[8];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char partLength = '\u0003';
        int key = 65;
        boolean lastBlock = false;
        int pos = -1;
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true)
        {
            pos++;
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int n = 0;
            do
            {
                int mask;
                switch (n % 7)
                {
                    case 0:
                        mask = 5;
                        break;
                    case 1:
                        mask = 80;
                        break;
                    case 2:
                        mask = 28;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 7;
                        break;
                    case 5:
                        mask = 76;
                        break;
                    default:
                        mask = 1;
                        break;
                }
                chars[n] = (char)(chars[n] ^ (key ^ mask));
                n++;
            }
            while (n < chars.length);
            
            strings[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < dataLength)
            {
                partLength = data.charAt(pos);
                continue;
            }
            if (lastBlock)
                break;
            
            data = "";
            dataLength = "".length();
            partLength = '\u0002';
            pos = -1;
            key = 33;
            lastBlock = true;
        }
        labelStrings = strings;
    }
}
