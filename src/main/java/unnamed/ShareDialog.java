/*
 * Builds a modal utility dialog that offers two ways to send a license request. One copies a
 * request string to the clipboard and opens the handler's URL in the desktop browser. The other
 * composes an email by formatting a URI template and opening it through the desktop. The
 * constructor runs initContent, which adds a heading and then initLabels (instructions,
 * initOptions, initSendOptions) and initButtons, so every component exists before pack sizes the
 * window. All layout constraints, message keys and template text are read from a static string
 * table built once at class load.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Desktop.Action;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;

import net.miginfocom.swing.MigLayout;

public class ShareDialog extends JDialog {
   private static final long serialVersionUID = 1L;
   /**
    * Receives every label, radio button and action button except the OK button, which sits in a
    * separate pane.
    */
   protected final JPanel            contentPanel         = new JPanel();
   /**
    * Set from the constructor argument and appended as the last field of the email body by
    * buildEmailBody.
    */
   public String                     linkSource           = "";

   /**
    * Holds both radio buttons, the email one and the server one, so selecting one deselects the
    * other.
    */
   protected final ButtonGroup       radioGroup           = new ButtonGroup();
   /**
    * Points at this dialog so the OK listener and copyAndBrowse can dispose or hide it.
    */
   private JDialog                   dialog;

   private static final String[]     strings;

   // Decodes the string table: two encoded blocks, each split into length-prefixed chunks
   static {
      String[] decoded = new String[61];
      int count = 0;
      String data = "";
      int dataLength = "".length();
      // The first chunk's length is given here; each later length is the character just before its
      // chunk, which the pos++ at the top of the loop steps over.
      char chunkLength = '\u0013';
      int pos = -1;
      int key = 79;
      boolean secondPart = false;
      java.util.Arrays.fill(decoded, "");
      if (data.length() > 0)
      while (true) {
         pos++;
         char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
         int index = 0;
         do {
            int mask;
            switch (index % 7) {
               case 0:
                  mask = 120;
                  break;
               case 1:
                  mask = 88;
                  break;
               case 2:
                  mask = 22;
                  break;
               case 3:
                  mask = 111;
                  break;
               case 4:
                  mask = 39;
                  break;
               case 5:
                  mask = 56;
                  break;
               default:
                  mask = 93;
                  break;
            }
            // XORs each character with the key combined with one of seven masks, chosen by the
            // character's position in the chunk modulo 7; applying the same XOR again would
            // restore the input.
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
         } while (index < chars.length);
         decoded[count++] = new String(chars).intern();
         // When the first block is exhausted, the state is reset to the second block with its own
         // key and starting length, and secondPart makes the end of that block stop the loop.
         if ((pos += chunkLength) < dataLength) {
            chunkLength = data.charAt(pos);
            continue;
         }
         if (secondPart) {
            break;
         }
         data = "";
         dataLength = "".length();
         chunkLength = '\f';
         pos = -1;
         key = 15;
         secondPart = true;
      }
      strings = decoded;
   }

   /**
    * Fills the table template with the recipient and the URL-encoded subject and body, then parses
    * the result as a URI and opens it; a malformed result raises URISyntaxException and a failed
    * launch raises IOException.
    */
   public static void browseFormatted(String to, String subject, String body) throws IOException, URISyntaxException {
      String unformatted = strings[55];

      String urlFormatted = String.format(unformatted, to, urlEncode(subject), urlEncode(body));
      Desktop.getDesktop().browse(new URI(urlFormatted));

   }

   /**
    * URL-encodes with the charset named by a table entry and wraps the checked
    * UnsupportedEncodingException in a RuntimeException, so callers see no checked exception.
    */
   private static final String urlEncode(String value) {
      try {
         return URLEncoder.encode(value, strings[22]).replace("", strings[14]);
      } catch (UnsupportedEncodingException exx) {
         throw new RuntimeException(exx);
      }
   }

   public ShareDialog(JDialog parent, boolean isLicenseCopy, String licenseInfo, String linkSource, LicenseHandler licenseHandler) {

      super(parent);
      setResizable(false);
      setType(Type.UTILITY);

      setTitle(BundleMessages.lookup(strings[60]));
      this.dialog = this;
      // Blocks input to the application's other windows until this dialog is closed.
      setModalityType(ModalityType.APPLICATION_MODAL);
      setDefaultCloseOperation(DISPOSE_ON_CLOSE);
      this.linkSource = linkSource;
      initContent(isLicenseCopy, licenseInfo, licenseHandler);
      // pack replaces the size that initContent set with setBounds with the preferred size of the
      // added components, and centring on the parent comes after it so the final size is used.
      pack();
      setLocationRelativeTo(parent);
   }

   protected void initContent(boolean isLicenseCopy, String licenseInfo, LicenseHandler licenseHandler) {
      this.setBounds(100, 100, 672, 425);
      getContentPane().setLayout(new BorderLayout());
      this.contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
      getContentPane().add(contentPanel, strings[28]);
      contentPanel.setLayout(new MigLayout("", strings[32], strings[13]));
      String infoType = "";
      String tooltip = BundleMessages.lookup(strings[56]);

      // The heading key depends on the flag: the strings[56] text for a license copy, otherwise
      // the strings[18] text.
      if (!isLicenseCopy) {
         tooltip = BundleMessages.lookup(strings[18]);
      }
      JLabel lblLicenseInformation = new JLabel(tooltip);
      this.contentPanel.add(lblLicenseInformation, strings[45]);
      initLabels(isLicenseCopy, licenseInfo, licenseHandler);
      initButtons();
   }

   protected void initButtons() {
      {
         JPanel buttonPane = new JPanel();
         getContentPane().add(buttonPane, strings[38]);
         JButton okButton = new JButton(BundleMessages.lookup(strings[11]));
         okButton.setActionCommand(strings[9]);
         // Disposes rather than hides, matching DISPOSE_ON_CLOSE, so the window's resources are
         // released either way.
         okButton.addActionListener(s -> dialog.dispose());
         buttonPane.setLayout(new MigLayout("", strings[3], strings[46]));
         okButton.setIcon(IconLoader.loadIconFromDir(strings[20], strings[7], 16));
         buttonPane.add(okButton, strings[40]);
         // Registering OK as the default button makes Enter activate it.
         getRootPane().setDefaultButton(okButton);
      }
   }

   private void initLabels(boolean isLicenseCopy, String  licenseInfo, LicenseHandler licenseHandler) {

      JLabel lblInstructions = new JLabel(BundleMessages.lookup(strings[1]));
      contentPanel.add(lblInstructions, strings[26]);

      initOptions(isLicenseCopy, licenseHandler);

      initSendOptions(isLicenseCopy, licenseInfo,licenseHandler);

   }

   protected void initOptions(boolean isLicenseCopy, LicenseHandler licenseHandler) {

      JRadioButton sendByEmailSelector = new JRadioButton(BundleMessages.lookup(strings[19]));
      sendByEmailSelector.setSelected(true);
      radioGroup.add(sendByEmailSelector);
      contentPanel.add(sendByEmailSelector, strings[34]);
      // getUrl must return a non-null URL, because its host is read during construction.
      URL url = licenseHandler.getUrl(isLicenseCopy);
      StringBuilder linkButtonTextBuilder = new StringBuilder(strings[8]).append(BundleMessages.lookup(strings[51])).append(strings[36]);
      // The button text is assembled as prefix, localized word, separator, the URL's host and
      // suffix.
      String linkButtonText = linkButtonTextBuilder.append(url.getHost()).append(strings[16]).toString();

      JButton paste = new JButton(linkButtonText);
      paste.setVerticalAlignment(SwingConstants.TOP);
      // The request string is fetched from the handler at click time, not when the dialog is
      // built.
      paste.addActionListener(s -> copyAndBrowse(url, licenseHandler.getRequestString(isLicenseCopy)));
      contentPanel.add(paste, strings[35]);
      JLabel lblYouCanPaste = new JLabel(BundleMessages.lookup(strings[57]));
      contentPanel.add(lblYouCanPaste, strings[59]);

      JLabel lblThisLink = new JLabel(BundleMessages.lookup(strings[4]));
      contentPanel.add(lblThisLink, strings[58]);

      String nextLabelText = BundleMessages.lookup(strings[44]);
      if (!isLicenseCopy) {
         nextLabelText = BundleMessages.lookup(strings[23]);
      }
      JLabel lblNewLabel = new JLabel(nextLabelText);
      contentPanel.add(lblNewLabel, strings[33]);

      JLabel lblForSendingRequest = new JLabel(BundleMessages.lookup(strings[41]));
      contentPanel.add(lblForSendingRequest, strings[31]);

      String sendIn = BundleMessages.lookup(strings[29]);
      if (!isLicenseCopy) {
         sendIn = BundleMessages.lookup(strings[42]);
      }
      JLabel lblNewLabel_1 = new JLabel(sendIn);
      contentPanel.add(lblNewLabel_1, strings[12]);
   }

   protected void copyAndBrowse(URL url, String request) {

      // The clipboard is written before any browser check, so the request stays on the clipboard
      // even when browsing is unsupported and the method returns early.
      StringSelection stringSelection = new StringSelection(request);
      Clipboard clpbrd = Toolkit.getDefaultToolkit().getSystemClipboard();
      clpbrd.setContents(stringSelection, null);

      try {
         final URI uri = url.toURI();
         Desktop desktop = null;
         if (Desktop.isDesktopSupported()) {
            desktop = Desktop.getDesktop();
         }

         if (desktop == null || !desktop.isSupported(Action.BROWSE)) {
            return;
         }
         desktop.browse(uri);
         // The dialog is hidden only after browse returns normally; it is not disposed.
         dialog.setVisible(false);
      } catch (Exception exe) {
         // Any failure, including a URL that cannot convert to a URI, is logged with a table
         // prefix and the exception message.
         Log.LOGGER.error(new StringBuilder(strings[6]).append(exe.getMessage()).toString());
      }

   }

   protected void initSendOptions(boolean isLicenseCopy, String licenseInfo, LicenseHandler licenseHandler) {
      JRadioButton radioServer = new JRadioButton(BundleMessages.lookup(strings[21]));
      radioGroup.add(radioServer);
      contentPanel.add(radioServer, strings[54]);
      JLabel lblCopyAndHave = new JLabel(BundleMessages.lookup(strings[49]));
      contentPanel.add(lblCopyAndHave, strings[2]);
      String text = BundleMessages.lookup(strings[10]);

      // The button text for a license copy comes from the strings[10] key, otherwise from
      // strings[25].
      if (!isLicenseCopy) {
         text = BundleMessages.lookup(strings[25]);
      }

      JButton sendLogs = new JButton(text);
      // The click reuses the construction-time flag, licenseInfo and handler.
      sendLogs.addActionListener(s -> sendEmail(isLicenseCopy, licenseInfo, licenseHandler));
      contentPanel.add(sendLogs, strings[17]);
      JLabel lblNewLabel_2 = new JLabel(BundleMessages.lookup(strings[5]));
      contentPanel.add(lblNewLabel_2, strings[39]);
   }

   protected void sendEmail(boolean isLicenseCopy, String licenseInfo, LicenseHandler licenseHandler) {
      boolean debugMode = LicenseHandler.isDebugMode();
      try {
         String to = strings[0];
         String subject = "";
         String body = "";

         // Subject choice: a license copy outside debug mode uses the strings[43] template; debug
         // mode or a non-copy request uses strings[52]. Both are filled with the product name.
         if (isLicenseCopy) {
            subject = String.format(BundleMessages.lookup(strings[43]), licenseHandler.getProductName());
            if (debugMode) {
               subject = String.format(BundleMessages.lookup(strings[52]), licenseHandler.getProductName());
            }

         } else {
            subject = String.format(BundleMessages.lookup(strings[52]), licenseHandler.getProductName());
         }
            body = buildEmailBody(isLicenseCopy, licenseInfo, licenseHandler);
            browseFormatted(to, subject, body);

      } catch (IOException exd) {
         // IOException and URISyntaxException are logged under different table prefixes; neither
         // is rethrown.
         Log.LOGGER.error(new StringBuilder(strings[48]).append(exd.getMessage()).toString());
      } catch (URISyntaxException exx) {
         Log.LOGGER.error(new StringBuilder(strings[15]).append(exx.getMessage()).toString());

      }

   }

   /**
    * Builds the body for the email request, consists of base plus all the license
    * and machine details
    * 
    * @param isLicenseCopy
    * @param licenseInfo
    * @param licenseHandler
    * @return The body of the email for the request
    */
   protected String buildEmailBody(boolean isLicenseCopy, String licenseInfo, LicenseHandler licenseHandler) {

      // For a license copy the body opens with the strings[27] section, and outside production it
      // adds the strings[24] section as well; a non-copy request gets only the strings[24]
      // section. For example, a license copy built in non-production mode starts with both
      // formatted sections.
      boolean production = LicenseHandler.isProduction();
      StringBuilder sb = new StringBuilder();

      if (isLicenseCopy) {
         sb.append(String.format(BundleMessages.lookup(strings[27]), licenseHandler.getProductName()));
         if (!production) {
            sb.append( String.format(BundleMessages.lookup(strings[24]), licenseHandler.getProductName()));
         }

      } else {
         sb.append( String.format(BundleMessages.lookup(strings[24]), licenseHandler.getProductName()));
      }
      // After the opening text come the version label and build date, then the license id, license
      // key, licenseInfo and linkSource, each followed by the strings[37] separator.
      sb.append(strings[47]); 
      sb.append(strings[53]);
      sb.append(BuildInfo.getVersionLabel());
      sb.append("");
      sb.append(BuildInfo.getBuildDate());
      sb.append(strings[37]);
      sb.append(licenseHandler.getLicenseId());
      
            sb.append(strings[37]);
            sb.append(licenseHandler.getLicenseKey());
            sb.append(strings[37]);

            sb.append(strings[50]);
            sb.append(licenseInfo);
            sb.append(strings[37]);
            sb.append(strings[30]);
            sb.append(linkSource);
            sb.append(strings[37]);

      return sb.toString();
   }

}
