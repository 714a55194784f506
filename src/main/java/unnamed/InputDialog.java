package unnamed;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputDialog extends JDialog implements ActionListener, PropertyChangeListener {

    JOptionPane optionPane;

    private boolean accepted = false;

    private String confirmText;

    private Object[] options;

    JTextField inputField;

    public JOptionPane getOptionPane() {
        return optionPane;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public String getInputText() {
        return inputField.getText();
    }

    public InputDialog(Frame parentWindow, String msg, String title) {
        super(parentWindow, true);
        this.confirmText = strings[4];
        this.options = new Object[] { this.confirmText, strings[1] };
        setTitle(title);
        JPanel containerPanel = new JPanel();
        containerPanel.setLayout(new BorderLayout());
        inputField = new JTextField(15);
        inputField.setText(title);
        containerPanel.add(inputField, strings[2]);
        BufferedImage bImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        optionPane = new JOptionPane(containerPanel, JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION,
                new ImageIcon(bImage), this.options, this.options[0]);
        setContentPane(optionPane);
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        this.addWindowListener(new ValueResetOnCloseListener(this));
        this.addComponentListener(new NoOpShownAdapter(this));
        optionPane.addPropertyChangeListener(this);
    }

    private String pendingText = "";

    @Override
    public void actionPerformed(ActionEvent e) {
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String prop = evt.getPropertyName();
        if (this.isVisible()
                && (evt.getSource() == optionPane) && (strings[3].equals(prop) || strings[0].equals(prop))) {
            final Object value = optionPane.getValue();
            if (value instanceof String && confirmText.equals(value)) {
                accepted = true;
            }
            this.setVisible(false);
        }
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[5];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\n';
        int pos = -1;
        int key = 59;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 23;
                    break;
                case 3:
                    mask = 62;
                    break;
                case 4:
                    mask = 2;
                    break;
                case 5:
                    mask = 38;
                    break;
                default:
                    mask = 49;
                    break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            if (pos < dataLength) {
                chunkLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // switch over to the second encoded block
            data = "";
            dataLength = "".length();
            chunkLength = '\u0005';
            pos = -1;
            key = 123;
            secondBlock = true;
        }
        strings = decoded;
    }

}
