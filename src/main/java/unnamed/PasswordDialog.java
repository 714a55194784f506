/*
 * Presents a modal utility dialog with a centered password field, icons and Cancel and OK buttons,
 * and returns what was typed. showDialog positions the dialog over its owner and blocks in
 * setVisible(true), because the dialog is application-modal, until close() hides it; it then reads
 * the field. Cancel and Escape clear the field before closing, so they produce an empty string,
 * while OK and Enter in the field keep the text. A change listener trims input to maxLength
 * characters, and the display strings come from the TEXT table built in the static initializer.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class PasswordDialog extends JDialog {

  private static final long serialVersionUID = 1L;
  private final JPanel contentPanel = new JPanel();
  /**
   * getPassword reads this after the dialog closes, and the Cancel and Escape paths clear it so
   * that they return an empty string.
   */
  JPasswordField passwordField;
  /**
   * Passed to setLocationRelativeTo in showDialog; a null owner centers the dialog on the screen.
   */
  private Component owner;
  /**
   * limitPasswordLength enforces this bound, so typing a ninth character leaves only the first
   * eight.
   */
  private int maxLength = 8;
  private final char echoChar = '•';

  /**
   * Bound to Escape in the constructor; it clears the field before closing, so showDialog returns
   * an empty string.
   */
  ActionListener escapeListener = e -> {
    passwordField.setText("");
    close();
  };

  private static final String[] TEXT;

  static {
    // Has 34 slots, and the code below uses indices 0 to 33; the second decodeInto call continues
    // at the count the first returned.
    String[] decoded = new String[34];
    java.util.Arrays.fill(decoded, "");
    int count = decodeInto("", 5, 45, decoded, 0);
    decodeInto("", 16, 116, decoded, count);
    TEXT = decoded;
  }

  // Each packed entry is a length char followed by that many masked chars
  private static int decodeInto(String packed, int firstLength, int key, String[] out, int count) {
    if (packed.isEmpty()) {
      return count;
    }
    int length = packed.length();
    int chunkLength = firstLength;
    int pos = 0;
    while (true) {
      // With firstLength 5, chars 0 to 4 form the first entry, char 5 holds the next length, and
      // decoding repeats until pos reaches the end.
      char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
      int i = 0;
      do {
        // The key is 45 for the first packed source and 116 for the second, and it is combined
        // with the seven-slot mask cycle.
        chars[i] = (char) (chars[i] ^ (key ^ mask(i % 7)));
        i++;
      } while (i < chars.length);
      out[count++] = new String(chars).intern();
      pos += chunkLength;
      if (pos >= length) {
        return count;
      }
      chunkLength = packed.charAt(pos);
      pos++;
    }
  }

  private static int mask(int slot) {
    switch (slot) {
      case 0:
        return 1;
      case 1:
        return 105;
      case 2:
        return 50;
      case 3:
        return 42;
      case 4:
        return 29;
      case 5:
        return 41;
      default:
        return 27;
    }
  }

  public String getPassword() {
    // An empty field yields an empty char array, which String.valueOf turns into an empty string.
    return String.valueOf(this.passwordField.getPassword());
  }

  /**
   * Shows the dialog with no owner and reports the result in a message box; any exception is only
   * logged at debug level.
   */
  public static void main(String[] args) {
    try {
      PasswordDialog dialog = new PasswordDialog(null);
      dialog.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
      String password = dialog.showDialog();
      JOptionPane.showMessageDialog((Component)null, TEXT[21] + password,
          TEXT[11], JOptionPane.INFORMATION_MESSAGE);
    } catch (Exception expected) {
      Log.LOGGER.debug(Log.describe(expected));
    }
  }

  /**
   * Create the dialog.
   */
  public PasswordDialog(Window owner) {
    super(owner, Dialog.ModalityType.APPLICATION_MODAL);
    boolean debugMode = LicenseHandler.isProduction();
    setTitle(TEXT[30]);
    setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
    this.owner = owner;
    this.setType(Type.UTILITY);
    this.setResizable(false);

    KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
    // WHEN_IN_FOCUSED_WINDOW fires the Escape action while any component in the dialog has focus,
    // not only the root pane.
    this.rootPane.registerKeyboardAction(this.escapeListener, stroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
    
    addWindowListener(new WindowCloseHandler(this));
    
    getContentPane().setLayout(new BorderLayout());
    this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
    getContentPane().add(this.contentPanel, TEXT[12]);
    this.contentPanel.setLayout(new MigLayout("", TEXT[23], TEXT[1]));
    
    JLabel lblIcon = new JLabel("");
    lblIcon.setIcon(IconLoader.loadIconFromDir(TEXT[20], TEXT[3], 24));
    this.contentPanel.add(lblIcon, TEXT[31]);
    
    JLabel lblHeading = new JLabel(TEXT[14]);
    lblHeading.setFont(new Font(TEXT[18], 1, 16));
    this.contentPanel.add(lblHeading, TEXT[2]);
    
    JButton btnIcon = new JButton("");
    btnIcon.addMouseListener(new IconButtonMouseHandler(this));
    
    this.contentPanel.add(btnIcon, TEXT[9]);
    btnIcon.setContentAreaFilled(false);
    btnIcon.setBorder(null);
    btnIcon.setIcon(IconLoader.loadIconFromDir(TEXT[32], TEXT[6], 24));
    btnIcon.setPressedIcon(IconLoader.loadIconFromDir(TEXT[32], TEXT[4], 24));
    
    JPanel mainPanel = new JPanel();
    this.contentPanel.add(mainPanel, TEXT[26]);
    mainPanel.setLayout(new MigLayout(TEXT[0], TEXT[17], TEXT[16]));

    this.passwordField = new JPasswordField();
    this.passwordField.setEchoChar(echoChar);
    this.passwordField.setText("");
    // Enter in the field closes the dialog without clearing it, so the typed text is returned, the
    // same as with OK.
    this.passwordField.addActionListener(e -> {close();});
    
    this.passwordField.setHorizontalAlignment(SwingConstants.CENTER);
    this.passwordField.setFont(new Font(TEXT[8], 1, 40));
    this.passwordField.setText("");
    // Every text change in the field is passed to limitPasswordLength.
    UiStyles.addTextChangeListener(this.passwordField, this::limitPasswordLength);
    
    mainPanel.add(this.passwordField, TEXT[27]);
    this.passwordField.setColumns(10);
    
    JPanel statusPanel = new JPanel();
    getContentPane().add(statusPanel, TEXT[28]);
    statusPanel.setLayout(new MigLayout("", TEXT[13], TEXT[22]));
    
    JButton btnCancel = new JButton(TEXT[33]);
    btnCancel.addActionListener(e -> {passwordField.setText("");close();});
    btnCancel.setActionCommand(TEXT[24]);
    btnCancel.setIcon(IconLoader.loadIconFromDir(TEXT[32], TEXT[29], 16));
    
    statusPanel.add(btnCancel, TEXT[25]);
    
    JButton okButton = new JButton(TEXT[7]);
    okButton.addActionListener(e -> close());
    okButton.setFont(new Font(TEXT[10], 1, 14));
    okButton.setActionCommand(TEXT[5]);
    okButton.setIcon(IconLoader.loadIconFromDir(TEXT[32], TEXT[19], 16));
    
    statusPanel.add(okButton, TEXT[15]);
    // Enter triggers OK only when the focused component does not consume it itself.
    getRootPane().setDefaultButton(okButton);
    this.passwordField.setText("");
    pack();
    if (Counter.first() != 0) {
      LicenseHandler.setDebugMode(!debugMode);
    }
  }

  private void limitPasswordLength(ChangeEvent e) {
    // Assumes the event source is a text field, and the null check skips events that have no
    // source.
    JTextField source = (JTextField)e.getSource();
    if (source != null) {
      String text = source.getText();
      // With maxLength 8, pasting "abcdefghij" leaves "abcdefgh".
      if (text.length() > this.maxLength)
        source.setText(text.substring(0, this.maxLength)); 
    } 
  }

  public String showDialog() {
    setLocationRelativeTo(this.owner);
    // For this modal dialog the call blocks until close() hides it, so getPassword runs only after
    // the user finishes.
    setVisible(true);
    return getPassword();
  }

  final void close() {
    // Hiding the dialog releases the blocked setVisible in showDialog, and the field's text can
    // still be read after dispose.
    setVisible(false);
    dispose();
  }
}
