/*
 * Builds a borderless frame that shows the installed app's title, name and version, the Java
 * version, the install and app directories, the UI language and build details, with a status label
 * and a progress bar below. After construction it also serves as a progress listener: onProgress
 * places a fraction on the bar, onError writes to the status label and onComplete hides the frame.
 * Every layout constraint, font name and label fragment comes from the static strings table, which
 * the static initializer fills before any constructor runs. A null manifest, or a security or
 * argument failure during setup, ends the process.
 */
package unnamed;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.nio.file.Path;
import java.util.Locale;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class AboutWindow extends JFrame implements ProgressListener3, KeyHandler {
    private static final long serialVersionUID = 1L;
    private AppContext2 appContext;
    /**
     * Static, and assigned only on the stage-0 exit path of the static initializer, so all
     * instances share one loader.
     */
    static ResourceLoader resources;
    static boolean ready;

    private JLabel statusLabel;
    private ProgressPanel progress;

    @Override
    public void onError(String error) {
        // Replaces the status text with the message plus a trailing space and leaves the progress
        // bar where it was.
        statusLabel.setText(error+" ");
    }

    @Override
    public void onProgress(double percent) {
        // Maps the fraction onto the bar's own range rather than assuming 0 to 100. With minimum
        // 0, maximum 200 and percent 0.25, the range is 200 and pos is 0 + 50 = 50. The cast
        // truncates, so 0.999 of a 0..100 bar gives 99.
        int range = progress.getProgressBar().getMaximum() - progress.getProgressBar().getMinimum();
        int pos = (int) (progress.getProgressBar().getMinimum() + range * percent);
        progress.getProgressBar().setValue(pos);
    }

    @Override
    public void onComplete() {
        // Only hides the frame. EXIT_ON_CLOSE applies to a window close request, not to
        // setVisible(false), so the process keeps running.
        setVisible(false);
    }

    /**
     * Shared by all instances and cleared in the constructor before the mouse handlers are
     * attached, so a new window starts without an origin left over from an earlier one.
     */
    static Point dragOrigin;
    public AboutWindow(AppContext2 c, String appName, InstallRecord manifest) {
         try {
            setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLoader.getLogoUrl()));

            appContext = c;
            Container cp = getContentPane();

            // A close request on this frame ends the whole JVM.
            setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            setTitle(appName);
            // Must be set while the frame is not yet displayable. The frame then has no title bar,
            // and the press and drag handlers below receive this frame.
            setUndecorated(true);
            dragOrigin = null;
            addMouseListener(new MousePressHandler(this));
            addMouseMotionListener(new DragHandler(this));

            // Three nested MigLayouts follow. The content pane holds the etched content panel, the
            // info row and the progress row, and the content panel holds the title block and the
            // directory block.
            getContentPane().setLayout(new MigLayout("", strings[43], strings[29]));
            JPanel contentPanel = new JPanel();
            contentPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
            contentPanel.setBackground(UIManager.getColor(strings[0]));
            cp.add(contentPanel, strings[9]);
            contentPanel.setLayout(new MigLayout("", strings[41], strings[20]));

            {
                JPanel topPanel = new JPanel();
                contentPanel.add(topPanel, strings[18]);
                topPanel.setLayout(new MigLayout("", strings[24], strings[45]));

                // System.exit does not return normally, so the manifest calls below run only with
                // a non-null manifest.
                if (manifest == null) {
                    Log.LOGGER.error(strings[15]);
                    System.exit(1);
                  }
                  JLabel lblManifest = new JLabel(manifest.getTitle());
                  topPanel.add(lblManifest, strings[16]);
                  lblManifest.setHorizontalAlignment(SwingConstants.CENTER);
                  lblManifest.setFont(new Font(strings[4], Font.BOLD, 14));

                  // Text is the manifest name, the separator strings[34], then the version.
                  JLabel lblInstalledFor = new JLabel(manifest.getName()+strings[34]+manifest.getVersion());
                  topPanel.add(lblInstalledFor, strings[46]);
                  lblInstalledFor.setHorizontalAlignment(SwingConstants.CENTER);
                  lblInstalledFor.setFont(new Font(strings[8], Font.BOLD, 14));

                  // Uses the same version as the label above, prefixed by a localized caption.
                  JLabel lblAppVersion = new JLabel(BundleMessages.lookup(strings[23])+strings[25]+manifest.getVersion());
                  topPanel.add(lblAppVersion, strings[17]);
                  lblAppVersion.setHorizontalAlignment(SwingConstants.CENTER);
                  lblAppVersion.setFont(new Font(strings[8], Font.BOLD, 14));
            }

            {
                JPanel middleSection = new JPanel();
                contentPanel.add(middleSection, strings[12]);
                middleSection.setLayout(new MigLayout("", strings[7], strings[14]));

                JLabel lblJavaVersion = new JLabel(BundleMessages.lookup(strings[26]));
                middleSection.add(lblJavaVersion, strings[36]);
                lblJavaVersion.setFont(new Font(strings[28], Font.PLAIN, 10));

                JLabel lblJavaV = new JLabel(appContext.getJavaVersion());
                middleSection.add(lblJavaV, strings[1]);
                lblJavaV.setFont(new Font(strings[21], Font.PLAIN, 10));

                JLabel lblInstallDir = new JLabel(BundleMessages.lookup(strings[38]));
                middleSection.add(lblInstallDir, strings[3]);
                lblInstallDir.setFont(new Font(strings[21], Font.PLAIN, 10));

                JLabel lblInstallLoc = new JLabel(manifest.getInstallLocation());
                middleSection.add(lblInstallLoc, strings[2]);
                lblInstallLoc.setToolTipText(lblInstallLoc.getText());
                lblInstallLoc.setFont(new Font(strings[21], Font.PLAIN, 10));
                // Limits the label's width to 430 px. The tooltip set just above carries the full
                // path in case the text is cut.
                lblInstallLoc.setMaximumSize(new Dimension(430, 20));
                UiStyles.attachPathListener(this, lblInstallLoc, manifest.getInstallPath());

                JLabel lblAppDir = new JLabel(BundleMessages.lookup(strings[33]));
                middleSection.add(lblAppDir, strings[30]);
                lblAppDir.setFont(new Font(strings[21], Font.PLAIN, 10));
                Path folder = appContext.getAppDirectory(manifest, false);
                JLabel lblAppDirectory = new JLabel(folder.toString());
                middleSection.add(lblAppDirectory, strings[48]);
                lblAppDirectory.setToolTipText(lblAppDirectory.getText());
                lblAppDirectory.setFont(new Font(strings[21], Font.PLAIN, 10));
                lblAppDirectory.setMaximumSize(new Dimension(430, 20));
                // Attached with the Path itself rather than the label text, the same way as for
                // the install location.
                UiStyles.attachPathListener(this, lblAppDirectory,folder);

            }

            {
                JPanel infoPanel = new JPanel();
                infoPanel.setBorder(null);
                getContentPane().add(infoPanel, strings[27]);
                infoPanel.setLayout(new MigLayout("", strings[11], strings[47]));

                JLabel jlabel = new JLabel("");
                jlabel.setIcon(ResourceLoader.getThemedIcon(false));
                infoPanel.add(jlabel, strings[19]);
                Locale locale = BundleMessages.getLocale();
                // Names the language in that language, so a German locale gives "Deutsch" rather
                // than "German".
                String languageName = locale.getDisplayLanguage(locale);
                JLabel lblLocale = new JLabel();
                lblLocale.setText(languageName);
                lblLocale.setHorizontalAlignment(SwingConstants.LEFT);
                lblLocale.setFont(new Font(strings[8], Font.ITALIC, 9));
                infoPanel.add(lblLocale, strings[5]);


                JLabel lblVersion = new JLabel();

                // Text is a localized prefix followed by the profile name, version label and build
                // date, with strings[32] between each of the last three.
                String infoLabel = LocalizedText.format(strings[35])+appContext.getEnvironment().getProfile().getName()+strings[32]+
                BuildInfo.getVersionLabel()+strings[32]+BuildInfo.getBuildDate();
                // In safe mode a separator and a second localized phrase are appended after the
                // build date.
                if (Feature2.SafeMode.isEnabled()) {
                    infoLabel+=strings[39]+LocalizedText.format(strings[42])+"";
                }
                lblVersion.setText(infoLabel);
                lblVersion.setHorizontalAlignment(SwingConstants.RIGHT);
                lblVersion.setFont(new Font(strings[8], Font.ITALIC, 9));
                infoPanel.add(lblVersion, strings[44]);
            }

            {
                JPanel progressPanel = new JPanel();
                getContentPane().add(progressPanel, strings[40]);
                progressPanel.setLayout(new MigLayout(strings[37], strings[49], strings[6]));

                statusLabel = new JLabel(strings[10]);
                statusLabel.setFont(new Font(strings[21], Font.ITALIC, 10));
                progressPanel.add(statusLabel, strings[13]);

                progress = new ProgressPanel();
                progress.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
                progress.getProgressBar().setBounds(10, 260, 348, 18);
                progressPanel.add(progress.getProgressBar(), strings[22]);
            }



            // pack resizes the frame to the layout's preferred size. setLocationRelativeTo(null)
            // then centers that final size on screen, so centering must come after pack.
            setSize(508, 375);
            pack();
            setLocationRelativeTo(null);
            // On touch screens the frame is kept above other windows and raised.
            if (Feature2.TOUCH_SCREEN.isEnabled()) {
                setAlwaysOnTop(true);
                toFront();
            }
        }
        catch (SecurityException | IllegalArgumentException ex) {
            // Either exception during setup is logged with its message plus an info line, and the
            // process then exits with status 0.
            Log.LOGGER.error(ex.getMessage());
            Log.LOGGER.info(strings[31]);
            System.exit(0);
        }
    }

    @Override
    public boolean handleKey(KeyEvent e) { return true; }

    /**
     * Filled once by the static initializer. The constructor reads indices 0 to 49, which matches
     * the 50 slots allocated there.
     */
    private static final String[] strings;
    // Decodes the obfuscated string table in chunks, each XORed with a rolling key
    static {
        // Each slot is pre-filled at the fill call below, so a slot that no chunk writes holds an
        // empty string rather than null.
        String[] decoded = new String[50];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // Only the first chunk length is fixed here. Each later length is the char stored right
        // after the previous chunk.
        char chunkLength = 21;
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            // Checked at the start of every outer pass, and it publishes the table as it stands.
            if (encoded.length() == 0) { strings = decoded; break; }
            int key = 90;
            pos++;
            // After a chunk, pos points at that chunk's length char, so the increment steps past
            // it. Starting at -1 makes the first chunk begin at index 0.
            String chunk = encoded.substring(pos, pos + chunkLength);
            int stage = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int i = 0;
                do {
                    int mask;
                    // Each char is XORed with key ^ mask, with seven masks cycling by position.
                    // For key 90 and i = 8, i % 7 is 1, so the char is XORed with 90 ^ 122 = 32.
                    switch (i % 7) {
                    case 0:
                        mask = 96;
                        break;
                    case 1:
                        mask = 122;
                        break;
                    case 2:
                        mask = 79;
                        break;
                    case 3:
                        mask = 105;
                        break;
                    case 4:
                        mask = 68;
                        break;
                    case 5:
                        mask = 82;
                        break;
                    default:
                        mask = 89;
                        break;
                    }
                    chars[i] = (char) (chars[i] ^ (key ^ mask));
                    i++;
                } while (i < chars.length);
                // Interned, so equal entries share one String instance.
                String value = new String(chars).intern();
                // Stage -1 covers the first source. While data remains, continue outer decodes the
                // next chunk with the key reset to 90. When it runs out, the code switches to a
                // second source with length 14, key 115 and stage 0.
                switch (stage) {
                case 0:
                    // In stage 0 each chunk is decoded by the inner loop with key 115. When that
                    // source ends, the table is published, the resource loader is created and both
                    // loops exit.
                    decoded[count++] = value;
                    if ((pos += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(pos);
                        break;
                    }
                    strings = decoded;
                    resources = new ResourceLoader();
                    break outer;
                default:
                    decoded[count++] = value;
                    if ((pos += chunkLength) < encodedLength) {
                        chunkLength = encoded.charAt(pos);
                        continue outer;
                    }
                    encoded = "";
                    encodedLength = encoded.length();
                    chunkLength = 14;
                    pos = -1;
                    break;
                }
                key = 115;
                pos++;
                chunk = encoded.substring(pos, pos + chunkLength);
                stage = 0;
            }
        }
    }
}
