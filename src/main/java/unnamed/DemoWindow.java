/*
 * Builds and shows a demo frame holding a label, a text field and a RangeSlider on a panel with
 * fixed positions. main queues a DemoLauncher on the Swing event thread, its run constructs this
 * class, and the constructor builds and displays the frame.
 */
package unnamed;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

class DemoWindow {

    /**
     * Decoded once with key 42 by decode below.
     */
    private static final String LABEL_TEXT = decode("", 42);

    public DemoWindow() {
        buildFrame();
    }

    public static void main(final String[] args) {
        SwingUtilities.invokeLater(new DemoLauncher());
    }


    private void buildFrame() {
        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        JPanel panel = new JPanel();
        panel.setPreferredSize(new Dimension(500, 400));
        // With a null layout, each child appears only where its setBounds call places it.
        panel.setLayout(null);

        JLabel label1 = new JLabel(LABEL_TEXT);
        label1.setBounds(28, 31, 61, 14);
        panel.add(label1);


        frame.getContentPane().add(panel);

        JTextField textField = new JTextField();
        textField.setBounds(103, 23, 87, 31);
        panel.add(textField);
        textField.setColumns(10);

        RangeSlider slider = new RangeSlider(1, 100, 1, false, true, false);
        slider.setBounds(208, 169, 166, 20);
        panel.add(slider);
        slider.setFillColor(new Color(145, 168, 172, 100));


        // pack sizes the frame to fit the panel's preferred size of 500 by 400.
        frame.pack();
        frame.setVisible(true);
    }

    /*
     * Decodes an encoded literal by xor-ing each character with the key
     * and a position-dependent mask.
     */
    private static String decode(String data, int key) {
        char[] chars = data.toCharArray();
        // The mask repeats every seven chars, and positions 5 and 6 share 124; at index 9, for
        // example, 9 % 7 = 2 gives mask 29, so 42 ^ 29 = 55 is xored in.
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 7) {
                case 0:
                    mask = 32;
                    break;
                case 1:
                    mask = 110;
                    break;
                case 2:
                    mask = 29;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 38;
                    break;
                case 5:
                    mask = 124;
                    break;
                default:
                    mask = 124;
                    break;
            }
            chars[i] = (char) (chars[i] ^ (key ^ mask));
        }
        return new String(chars).intern();
    }

}
