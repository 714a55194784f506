/*
 * Builds a modal, fixed-size About dialog from absolutely positioned labels: project title,
 * subtitle, author and creation text, folder and file paths, a summary, email and website links,
 * and version and build date over an icon. The constructor registers the dialog with the UI
 * manager, and dispose unregisters it, so both pass through the same manager. ESC and the window
 * close button both end in the overridden dispose. The static browseUrl fills a URL pattern with
 * two form-encoded values and opens it in the desktop browser. Label keys, font names and formats
 * all come from the string table built in the static initializer.
 */
package unnamed;

import java.awt.Container;
import java.awt.Desktop;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.nio.file.Path;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;

public class AboutDialog extends JDialog implements KeyHandler {

    /**
     * Set before register() is called, and read again in dispose(), so the dialog unregisters from
     * the same manager it registered with.
     */
    private AbstractUi manager = null;
    private static final long serialVersionUID = -1544412928926339905L;
    private AppContext2 paths;

    Window parentWindow = null;

    /**
     * Field initializers run before the constructor body, so this bound reference already exists
     * when it is wired to ESC.
     */
    ActionListener escapeAction = this::onEscape;

    public AboutDialog(AbstractUi ui, Window parent, AppContext2 context) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);

        manager = ui;
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        manager.register(this);

        // Close on ESC
        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires ESC wherever focus sits inside the dialog, not only when
        // the root pane has focus.
        rootPane.registerKeyboardAction(escapeAction, escapeKey,
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        addComponentListener(new CenterOnShowListener(this));

        parentWindow = parent;
        
        setResizable(false);
        
        // Left margin and dialog size
        int le = 10;
        // Height and width are applied by setSize only at the end; wi also sets the content
        // widths, for example wi - 24 = 528, the width of the inner panel.
        int he = 395;
        int wi = 552;
        
        setTitle(BundleMessages.lookup(len[5]));
        
        this.paths = context;

        Container cp = this.getContentPane();
        // With a null layout nothing is positioned automatically, so every child needs setBounds
        // or it stays at zero size.
        cp.setLayout(null);
        
        JPanel gap1 = new JPanel();
        gap1.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        gap1.setBackground(UIManager.getColor(len[18]));
        gap1.setBounds(10, 102, 528, 256);
        gap1.setLayout(null);
        cp.add(gap1);
        
        try {
            
            // When there is no project, only a warning is logged and the project rows are skipped;
            // the rows after this block are still built.
            Project2 pw = Session2.getContext().getProject();
            if(pw != null) {
                JLabel titleLabel = new JLabel(pw.getTitle());
                titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
                titleLabel.setFont(new Font(len[14],
                        Font.BOLD, 14));
                // Title, subtitle, author and creation rows share a 528-wide centered strip and
                // step down by 20 pixels: y = 8, 28, 48, 68.
                titleLabel.setBounds(le, 8, wi - 24, 18);
                gap1.add(titleLabel);
                
                titleLabel = new JLabel(pw.getSubtitle());
                titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
                titleLabel.setFont(new Font(len[2],
                        Font.BOLD, 14));
                titleLabel.setBounds(le, 28, wi - 24, 18);
                gap1.add(titleLabel);                

                titleLabel = new JLabel(pw.getAuthor());
                titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
                titleLabel.setFont(new Font(len[2],
                        Font.BOLD, 14));
                titleLabel.setBounds(le, 48, wi - 24, 18);
                gap1.add(titleLabel);                
                
                // Joins a localized caption, a separator entry from the table and the project's
                // created value into a single label.
                String created = BundleMessages.lookup(len[13]) + len[7] + pw.getCreated();
                titleLabel = new JLabel(created);
                titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
                titleLabel.setFont(new Font(len[2],
                        Font.BOLD, 14));
                titleLabel.setBounds(le, 68, wi - 24, 18);
                gap1.add(titleLabel);
                
                JLabel cell = new JLabel(BundleMessages.lookup(len[10]));
                cell.setFont(new Font(len[8], Font.PLAIN, 10));
                cell.setBounds(le, 178, 56, 14);
                gap1.add(cell);
                
                cell = new JLabel(BundleMessages.lookup(len[9]));
                cell.setFont(new Font(len[3], Font.PLAIN, 10));
                cell.setBounds(le, 191, 56, 14);
                gap1.add(cell);
                
                cell = new JLabel(BundleMessages.lookup(len[6]));
                cell.setFont(new Font(len[3], Font.PLAIN, 10));
                cell.setBounds(le, 205, 56, 14);
                gap1.add(cell);                
    
                // Values sit in a column at x = le + 52 = 62 and share a y with their captions:
                // 178, 191 and 205.
                cell = new JLabel(paths.getFolder());
                cell.setFont(new Font(len[3], Font.PLAIN, 10));
                cell.setBounds(le + 52, 178, 276, 14);
                gap1.add(cell);                
                
                // File path
                Path p = pw.getPath();
                // The full path is also set as the tooltip, so it stays readable when the
                // 342-pixel-wide label cuts it short.
                cell = new JLabel(p.toString());
                cell.setToolTipText(p.toString());
                UiStyles.attachPathListener(this, cell, p);
                cell.setFont(new Font(len[3], Font.PLAIN, 10));
                cell.setBounds(le + 52, 191, 342, 14);
                gap1.add(cell);
                
            }else{
                Log.LOGGER.warn(len[12]);
            }
            
            // Runs even when the project lookup above returned null, and that same result is
            // passed on to resolvePath.
            Path p = paths.resolvePath(Session2.getContext().getProject(), false);
            JLabel folderLabel = new JLabel(p.toString());
            folderLabel.setToolTipText(p.toString());
            UiStyles.attachPathListener(this, folderLabel, p);
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));
            folderLabel.setBounds(le + 52, 205, 342, 14);
            gap1.add(folderLabel);

            folderLabel = new JLabel(BundleMessages.lookup(len[20]));
            folderLabel.setBounds(le, 116, 56, 14);
            gap1.add(folderLabel);
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));

            folderLabel = new JLabel((String)null);
            folderLabel.setBounds(le + 52, 116, 342, 14);
            gap1.add(folderLabel);
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));
            
            folderLabel = new JLabel(BundleMessages.lookup(len[21]));
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));
            folderLabel.setBounds(le, 133, 56, 14);
            gap1.add(folderLabel);
            
            folderLabel = new JLabel(BundleMessages.lookup(len[11]));
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));
            folderLabel.setBounds(le, 150, 95, 14);
            gap1.add(folderLabel);
            
            folderLabel = new JLabel(len[15]);
            // The email listener is given the same table entry that the label displays.
            folderLabel.addMouseListener(new EmailLinkListener(this, len[15]));
            folderLabel.setForeground(UiStyles.getLinkColor());
            folderLabel.setFont(new Font(len[3], Font.ITALIC, 10));
            folderLabel.setBounds(le + 88, 150, 112, 14);
            gap1.add(folderLabel);
            
            folderLabel = new JLabel(BundleMessages.lookup(len[1]));
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));
            folderLabel.setBounds(le, 223, 95, 14);
            gap1.add(folderLabel);
            
            folderLabel = new JLabel(len[0]);
            folderLabel.addMouseListener(new WebsiteLinkListener(this, len[15]));
            folderLabel.setForeground(UiStyles.getLinkColor());
            folderLabel.setFont(new Font(len[3], Font.ITALIC, 10));
            folderLabel.setBounds(le + 88, 223, 112, 14);
            gap1.add(folderLabel);
            
            // A null anywhere in this call chain throws NullPointerException, which the catch
            // below passes on unchanged.
            String summary = paths.getProjectInfo().getSummary().getText();
            folderLabel = new JLabel(summary);
            folderLabel.setFont(new Font(len[3], Font.PLAIN, 10));
            folderLabel.setBounds(le + 52, 133, 342, 14);
            gap1.add(folderLabel);
            
        } catch (RuntimeException x) {
            // Any runtime failure while building the panel is rethrown as is, so construction
            // fails with the original exception.
            throw x;
        }

        JPanel gap2 = new JPanel();
        gap2.setBorder(null);
        gap2.setBounds(le, 11, wi-24, 92);
        getContentPane().add(gap2);
        gap2.setLayout(null);
        
        JLabel label1 = new JLabel();
        // Text is the looked-up caption, then the version label, a space and the build date,
        // right-aligned so it ends at x = 32 + 486 = 518, inside the 528-wide panel.
        label1.setText(BundleMessages.lookup(len[16]) + BuildInfo.getVersionLabel() + " " + BuildInfo.getBuildDate());
        label1.setHorizontalAlignment(SwingConstants.RIGHT);
        label1.setFont(new Font(len[2], Font.PLAIN, 10));
        label1.setBounds(32, 68, wi - 66, 24);
        gap2.add(label1);
        
        JLabel label2 = new JLabel("");
        label2.setHorizontalAlignment(SwingConstants.CENTER);
        label2.setIcon(ResourceLoader.getThemedIcon(false));
        label2.setBounds(0, 0, wi - 24, 72);
        gap2.add(label2);

        // setLocationRelativeTo centers using the window's current size, so setSize must come
        // first.
        setSize(wi, he);
        setLocationRelativeTo(parentWindow);
    }
    
    /**
     * Returns without doing anything when Desktop or its BROWSE action is unsupported;
     * URISyntaxException is thrown if the formatted text is not a valid URI.
     */
    public static void browseUrl(String url, String firstValue, String secondValue) throws IOException, URISyntaxException {
        url = String.format(len[17], url, encodeParam(firstValue), encodeParam(secondValue));
        Desktop desktop = null;
        if (Desktop.isDesktopSupported())
        {
            desktop = Desktop.getDesktop();
        }
        if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
            Desktop.getDesktop().browse(new URI(url));
        }
    }
    
    /**
     * URLEncoder form-encodes with the charset named in the table, so "a b&c" becomes "a+b%26c";
     * an unknown charset name is rethrown as an unchecked RuntimeException.
     */
    private static final String encodeParam(String s) {
        try {
            return URLEncoder.encode(s, len[4]).replace("", len[19]);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void dispose() {
        // DISPOSE_ON_CLOSE and the ESC action both call this override, so the manager is cleared
        // whichever way the dialog closes; super.dispose() must still run to release the window.
        manager.unregister(this);
        super.dispose();
    }

    @Override
    public boolean handleKey(KeyEvent e) {
        // Reports every key event as handled, whatever the event is.
        return true;
    }
    private void onEscape(ActionEvent evt) {
        dispose();
    }

    /**
     * Indexed 0 to 21 throughout the class for bundle keys, font names, the URL pattern, the
     * charset name and fixed label texts.
     */
    private static final String[] len;
    static{
        String[] strings = new String[22];
        int index=0;

        // Two encoded blocks of length-prefixed segments, each XOR-decoded with its own key
        String encoded = "";
        int nb = encoded.length();
        boolean running = true;
        boolean secondBlock = false;
        int segLength = 20;
        int key = 74;
        int idx = -1;
        // Slots that decoding never fills hold empty strings rather than null.
        java.util.Arrays.fill(strings, "");
        if (encoded.length() > 0)
        while (running) {
            idx++;
            // The first segment has a fixed length of 20 and starts at index 0; after it, idx
            // points at a length character, and the pre-increment skips that character, so the
            // second segment starts at 21.
            char[] cSegment = encoded.substring(idx, idx + segLength).toCharArray();
            int nbChar = cSegment.length;
            int mod = 7;
            int cIndex = 0;

            do {
              // Each character is XORed with the block key and with one of seven constants, chosen
              // by its position mod 7; position 8, for example, uses 0x73.
              cSegment[cIndex] ^= key ^ ((cIndex % mod == 0) ? 0x3e : (cIndex % mod == 1) ? 0x73 : 
                ((cIndex % mod == 2) ? 0x19 : (cIndex % mod == 3) ? 0x4b : 
                  ((cIndex % mod == 4) ? 0x31 : (cIndex % mod == 5) ? 0x2b : 0x37)));
              
              cIndex++;
            } while (nbChar > cIndex);
            
            String seg = new String(cSegment);
            seg = seg.intern();
            strings[index++] = seg;
            idx += segLength;
            // A length character that is still in range sets the next segment's length; otherwise
            // decoding moves once to the second block, whose first segment has length 30 and key
            // 28, and then stops.
            if (idx < nb) {
                segLength = encoded.charAt(idx);
            } else if (!secondBlock) {
                encoded = "";
                nb = encoded.length();
                segLength = 30;
                key = 28;
                idx = -1;
                secondBlock = true;
            } else {
                running = false;
            }
        }
        len = strings;
    }
}
