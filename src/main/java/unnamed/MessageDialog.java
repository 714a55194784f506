/*
 * Shows a modal dialog with a read-only message, an OK button and a button that shows or hides a
 * scrollable, read-only detail pane, and can append the detail text to a timestamped file. The
 * constructor builds both panes, hides the detail pane and makes OK and Escape hide the dialog;
 * the detail button then toggles the pane and repacks. Button labels, layout constraints and the
 * date pattern come from the strings table built by the static initializer. Message and detail
 * text are kept only when Helpers.getFlags() returns non-null.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;

public class MessageDialog extends JDialog {

    /**
     * initialSize and collapsedSize are both 350x100, so collapsing restores the starting minimum;
     * expandedSize raises the minimum height to 250 while details show.
     */
    public static final Dimension initialSize = new Dimension(350, 100);

    public static final Dimension expandedSize = new Dimension(350, 250);

    public static final Dimension collapsedSize = new Dimension(350, 100);

    public static final Dimension maxSize = new Dimension(800, 600);

    public static final Dimension preferredSize = new Dimension(350, 80);

    private JScrollPane detailScroll;

    private JTextArea detailArea;

    /**
     * Hides rather than disposes, so a blocked modal setVisible(true) call returns and the same
     * instance can be shown again.
     */
    ActionListener escapeListener = (ActionEvent event) -> {
        setVisible(false);
    };

    public MessageDialog(String title, String message, String messageDetail, Window parent) {
        // APPLICATION_MODAL makes setVisible(true) block its caller until one of the hide actions
        // runs.
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        String[] flags = Helpers.getFlags();
        if (parent != null) {
            this.setLocationRelativeTo(parent);
        }
        KeyStroke stroke = KeyStroke.getKeyStroke("ESCAPE");
        JRootPane rootPane = this.getRootPane();
        // WHEN_IN_FOCUSED_WINDOW fires the Escape binding whichever component inside the dialog
        // holds focus.
        rootPane.registerKeyboardAction(escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
        setMinimumSize(initialSize);
        setTitle(title);
        // message
        JTextArea messageLabel = new JTextArea();
        messageLabel.setEditable(false);
        // The label keeps the message only when both the message and the flags result are
        // non-null; otherwise it is blank.
        if (message != null) {
            messageLabel.setText(message);
            if (flags == null) {
                messageLabel.setText("");
            }
        } else {
            messageLabel.setText("");
        }
        JButton okButton = new JButton(strings[9]);
        JButton detailButton = new JButton(strings[4]);
        JPanel btnPane = new JPanel();
        btnPane.add(okButton);
        btnPane.add(detailButton);
        JPanel messagePane = new JPanel();
        messagePane.setLayout(new BorderLayout());
        messagePane.add(messageLabel, strings[6]);
        messagePane.add(btnPane, strings[10]);
        getContentPane().add(messagePane, strings[7]);
        // detail
        detailScroll = new JScrollPane();
        // The detail pane is added once and starts hidden, so toggling changes only its visibility
        // and the dialog's sizes, never the component tree.
        getContentPane().add(detailScroll, strings[3]);
        detailArea = new JTextArea();
        detailArea.setEditable(false);
        if (messageDetail != null) {
            detailArea.setText(messageDetail);
            if (flags == null) {
                detailArea.setText("");
            }
        } else {
            detailArea.setText("");
        }
        detailScroll.setViewportView(detailArea);
        detailScroll.setVisible(false);
        okButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                setVisible(false);
            }
        });
        detailButton.addActionListener(new ActionListener() {

            // A visible pane is hidden and the minimum reset to collapsedSize, returning early
            // when flags are non-null; any other path reaches the expand steps below.
            public void actionPerformed(ActionEvent e) {
                String[] flags = Helpers.getFlags();
                if (detailScroll.isVisible() == true) {
                    detailScroll.setVisible(false);
                    detailButton.setText(strings[8]);
                    setMinimumSize(collapsedSize);
                    if (flags != null) {
                        setPreferredSize(preferredSize);
                        revalidate();
                        repaint();
                        pack();
                        return;
                    }
                }
                // pack() sizes the window after revalidate, bounded below by the expandedSize
                // minimum set just before.
                detailScroll.setVisible(true);
                detailButton.setText(strings[2]);
                setMinimumSize(expandedSize);
                setMaximumSize(maxSize);
                setPreferredSize(preferredSize);
                revalidate();
                repaint();
                pack();
            }
        });
        // Runs after the detail text is set, so the caret and the scrolled view start at the first
        // character.
        scrollToTop();
    }

    public void scrollToTop() {
        detailArea.setCaretPosition(0);
    }

    /**
     * The file goes in the parent directory of the AppContext path, named prefix plus the
     * formatted current time plus the unit extension; a repeat call with the same name appends.
     */
    public void saveToFile(String prefix) {
        Path logPath = AppContext.getInstance().getPath();
        Helpers.getFlags();
        Path fileDir = logPath.getParent();
        Date now = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(strings[0]);
        String dateFormat = sdf.format(now);
        String cleaned = dateFormat.replace("", "");
        cleaned = cleaned.replace("", "");
        final String extension = ExportUtils.UNIT_LENGTH_MM.getExtension();
        String s = prefix + "" + cleaned + extension;
        // The true flag opens the file for appending; try-with-resources closes it even on error.
        try (PrintWriter out = new PrintWriter(new FileWriter(fileDir.resolve(s).toFile(), true))) {
            out.println(detailArea.getText());
            out.flush();
        } catch (IOException e) {
            // Failures are logged and swallowed, so callers get no signal that nothing was
            // written.
            Log.LOGGER.error(new StringBuilder(strings[1]).append(e.getMessage()).toString());
            Log.LOGGER.error(Log.getStackTrace(e));
        }
    }

    public static void main(String[] args) {
        // With a null parent the dialog is not positioned relative to any window, and
        // setVisible(true) blocks main until it is hidden.
        String title = strings[5];
        String msg = strings[12];
        String detail = strings[11];
        new MessageDialog(title, msg, detail, null).setVisible(true);
    }

    private static final String[] strings;
    static {
        String[] decoded = new String[13];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        char chunkLength = '\u0013';
        int pos = -1;
        int key = 116;
        boolean secondBlock = false;
        java.util.Arrays.fill(decoded, "");
        // When the first block holds no characters the loop is skipped and every slot keeps the
        // fill value.
        if (data.length() > 0)
        while (true) {
            // pos starts at -1, so the first chunk begins at index 0 with the preset chunkLength;
            // later iterations skip the length character.
            pos++;
            char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
            int j = 0;
            do {
                int mask;
                switch (j % 7) {
                case 0:
                    mask = 7;
                    break;
                case 1:
                    mask = 48;
                    break;
                case 2:
                    mask = 42;
                    break;
                case 3:
                    mask = 110;
                    break;
                case 4:
                    mask = 108;
                    break;
                case 5:
                    mask = 44;
                    break;
                default:
                    mask = 41;
                    break;
                }
                // Each character is XORed with key ^ mask, the mask cycling through seven values
                // by position.
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            decoded[count++] = new String(chars).intern();
            pos += chunkLength;
            // The character after a chunk gives the next chunk length; at the end of a block the
            // loop switches to the second block with its own key and preset length, or stops after
            // the second.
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
            chunkLength = '\u02a8';
            pos = -1;
            key = 9;
            secondBlock = true;
        }
        strings = decoded;
    }

}
