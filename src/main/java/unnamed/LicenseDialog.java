/*
 * Shows the current license state in a modal Swing dialog and offers ways to activate, deactivate,
 * import or share a license. Every field, label and layout constraint is filled from the
 * LicenseHandler taken from the application context, or from the STRINGS table built when the
 * class loads. The constructor builds the panels, and refreshView re-reads the handler into them.
 * It routes through refreshLicenseInfo and updateLicenseStatus, which set button actions through
 * setButtonState and setCloseButtonState. The buttons store a ButtonAction2 name as their action
 * command, and onPrimaryClicked maps that name back to start an online or offline task. The static
 * activated flag is shared by all instances, and dispose ends the JVM when the handler reports no
 * valid license.
 */
package unnamed;

import com.license4j.HardwareID;

import java.awt.Color;
import java.awt.Dialog;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Date;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.UIManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.TitledBorder;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.io.FileUtils;

/**
 * Dialog for the activation/extension of a license.
 */
public class LicenseDialog extends JDialog
{
	/** Serial version UID */
	private static final long			serialVersionUID	= 1L;
	
	/** File-Types to be opened from this dialog */
	private static List<AppResources>	licenseFileTypes;
	
	/** Icon loaded for the dialog */
	private Icon						icon;
	
	/** Reference to the application context */
	AppContext2							appContext;
	
	/** License-Manager */
	LicenseHandler						licenseManager;
	
	/** Action-Listener for 'cancel' requests */
	ActionListener						escapeListener;
	
	/** Primary activation button */
	private JButton						primaryButton;
	
	/** Button that starts the activation dialogs */
	JButton								trialButton;
	
	/** Text field containing the company name of the user */
	private JTextField					companyField;
	
	/** Text field containing the e-mail address of the user */
	private JTextField					mailField;
	
	/** Panel containing the information about the license */
	private JPanel						infoPanel;
	
	/** Panel containing the information about the user */
	private JPanel						userInfoPanel;
	
	/** Text field containing the date when the license expires */
	private JTextField					expiryField;
	
	/** Text field containing information about the license */
	private JTextField					messageField;
	
	/** Text field containing the name of the user the license is registered for */
	private JTextField					nameField;
	
	/** Label for status messages */
	JLabel								statusLabel;
	
	/** Button panel */
	private JPanel						buttonPanel;
	
	/** Label containing the name of the product */
	private JLabel						productLabel;
	
	/** Panel containing information about the license */
	private JPanel						licensePanel;
	
	/** The button to close the dialog */
	private JButton						closeButton;
	
	/** Text field containing further information about the license */
	private JTextField					detailField;
	
	/** Text field containing the ID of the license */
	private JTextField					keyField;
	
	/** Secondary activation button */
	JButton								secondaryButton;
	
	/** Text field containing the serial of the current hardware */
	private JTextField					hardwareIdField;
	
	/** Button for importing a license from a file */
	private JButton						fileButton;
	
	/** Flag indicating that the license has been activated - NOT persisted */
	static boolean						activated;
	
	/** Decoded string table */
	private static final String[]		STRINGS;
	
	/**
	 * Runs once when the class loads, before any dialog exists. Every label, message key, icon
	 * name and layout constraint below is looked up by index in the resulting table, so each index
	 * used must stay below its 118 entries.
	 */
	static
	{
		// Decodes the string table from its two encoded parts
		String[] decoded = new String[118];
		// count is the next free slot. Each decoded chunk fills one slot in the order it appears,
		// first across the first part and then across the second.
		int count = 0;
		String data = "";
		int dataLength = "".length();
		// Only the first chunk's length is fixed here. Each later length is read from the data
		// itself, as the character right after the previous chunk.
		char chunkLength = '\r';
		// Starts at -1 because it is incremented before every substring, so the first chunk begins
		// at index 0.
		int position = -1;
		int key = 26;
		boolean secondPart = false;
		// Pre-filling means any slot that no chunk reaches holds an empty string rather than null.
		java.util.Arrays.fill(decoded, "");
		// The loop runs only when the first part has content, and it switches to the second part
		// from inside the loop.
		if (data.length() > 0)
		for(;;)
		{
			position++;
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do
			{
				int mask;
				// The mask cycles with period 7 over character positions within a chunk. For
				// example, position 8 gives 8 % 7 = 1, so the mask is 15, and with key 26 that
				// character is XORed with 26 ^ 15 = 21.
				switch(index % 7)
				{
					case 0: 
						mask = 17;
						break;
					case 1: 
						mask = 15;
						break;
					case 2: 
						mask = 32;
						break;
					case 3: 
						mask = 42;
						break;
					case 4: 
						mask = 84;
						break;
					case 5: 
						mask = 92;
						break;
					default: 
						mask = 95;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			}
			while(index < chars.length);
			decoded[count++] = new String(chars).intern();
			// Moves past the chunk. If data remains, the character there is the next chunk length,
			// and the increment at the loop's top skips over it.
			if((position += chunkLength) < dataLength)
			{
				chunkLength = data.charAt(position);
				continue;
			}
			// Once the second part is used up the loop ends. After the first part, the state is
			// reset so the second part is read with its own first chunk length and key.
			if(secondPart)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\u0014';
			position = -1;
			key = 45;
			secondPart = true;
		}
		STRINGS = decoded;
		// These three types are the only ones accepted by both the file chooser's filter and the
		// drop handler.
		licenseFileTypes = List.of(new AppResources(STRINGS[34]), new AppResources(STRINGS[9]), new AppResources(STRINGS[106]));
		// Set to true only by onActivateClicked. Being static and unsaved, it covers every dialog
		// instance until the class is loaded again.
		activated = false;
	}
	
	/** Flag indicating if the license has been activated */
	public static boolean isActivated()
	{
		return activated;
	}
	
	/**
	 * Creates the dialog
	 * @param parent Window owning the dialog 
	 * @param appContext Reference to the application context
	 */
	public LicenseDialog(Window parent, AppContext2 appContext)
	{
		// Application modality blocks input to all other windows of the application while the
		// dialog is visible.
		super(parent, Dialog.ModalityType.APPLICATION_MODAL);
		icon = IconLoader.loadIconFromDir(STRINGS[37], STRINGS[73], 24);
		// The Escape key, the window-close listener and the close button all route to dismiss,
		// which hides the dialog rather than disposing it.
		this.escapeListener = e -> dismiss();
		this.appContext = appContext;
		boolean prod = LicenseHandler.isProduction();
		this.licenseManager = this.appContext.getLicenseHandler();

		BufferedImage image = IconLoader.loadImage(STRINGS[84]);		
		if(image != null)
			this.setIconImage(image);
		
		setResizable(false);
		addComponentListener(new ComponentVisibilityAdapter(this));
		addWindowListener(new DialogCloseListener(this::dismiss));		
		// Must run before any other method touches the fields and buttons, because they are all
		// created there.
		initContent();
		
		// Register ESCAPE-Key for closing the dialog
		KeyStroke stroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
		// Condition 2 is JComponent.WHEN_IN_FOCUSED_WINDOW, so Escape works whichever child
		// component has focus.
		rootPane.registerKeyboardAction(escapeListener, stroke, 2);
		// When the handler reports a persisted license, the dialog is packed to its preferred size
		// and centred on the parent.
		if(licenseManager.isPersisted())
		{					
			pack();
			setLocationRelativeTo(parent);
			if(!prod)
				return;
		}
		dismiss();
	}
	
	/** Returns the current product defined in the license-manager */
	private Product getProduct()
	{
		LicenseManager manager = licenseManager.getManager();
		// Falls back to a fixed Product constant when there is no manager or it has no edition, so
		// the result is never null.
		return manager != null && manager.getEdition() != null ? manager.getEdition() : Product.MYSURVEYAPPLICATION;
	}
	
	/**
	 * Shows the dialog
	 * @param parent Parent frame of the dialog
	 */
	public void showAt(JFrame parent)
	{		
		// Centres on the parent before showing. Because the dialog is modal, setVisible blocks
		// until it is hidden.
		setLocationRelativeTo(parent);
		setVisible(true);
	}
	
	/** Disposes the dialog */
	@Override
	public void dispose()
	{
		// Abort if the dialog is closed without an appropriate license ...
		if(!licenseManager.isValid())
			System.exit(-1);
		// Reached only when the handler reports a valid license, because the exit call above ends
		// the application otherwise.
		super.dispose();
	}
	
	/** Displays the state of the license */
	final void refreshView()
	{		
		// The single place that re-reads the handler into every field. It is called after
		// activation, file import, drag-and-drop and the share dialog.
		licensePanel.setVisible(true);
		boolean prod = LicenseHandler.isProduction();
		userInfoPanel.setVisible(true);
		hardwareIdField.setText(licenseManager.getLicenseString());
		
		// With no license at all, the product label gets a placeholder, the user fields are
		// cleared, the message turns red and the action buttons are disabled.
		if(!licenseManager.hasLicense())
		{
			productLabel.setText(STRINGS[88]);
			setButtonsEnabled(false);
			messageField.setText(BundleMessages.lookup(STRINGS[75]));
			messageField.setForeground(Color.red);
			nameField.setText("");			
			mailField.setText("");
			companyField.setText("");	
			setCloseButtonState(false);
			if(!prod)
			{
				refreshLicenseInfo();
				setSize(getWidth(), computeDialogHeight());
				pack();
				return;
			}
		}
		
		// Enables the buttons first. refreshLicenseInfo may then hide or disable them again
		// through setButtonState and setCloseButtonState.
		setButtonsEnabled(true);
		setCloseButtonState(true);
		productLabel.setText(licenseManager.getEditionCode());					
		hardwareIdField.setText(licenseManager.getLicenseString());
		detailField.setText(licenseManager.getActivationCode());
		detailField.setToolTipText(licenseManager.getActivationCode());
		refreshLicenseInfo();
		// The height is taken from the current panel bounds, and pack then resizes the dialog to
		// its preferred size.
		setSize(getWidth(), computeDialogHeight());
		pack();
	}
	
	/** Computes the height of the dialog */
	private int computeDialogHeight()
	{
		// Worked example: if the info panel ends at y = 300, the user panel is hidden and the
		// button panel is 40 high, the result is 50 + 300 + 40 = 390.
		int margin = 50;
		int h = margin + (int) infoPanel.getBounds().getMaxY();
		// When the user panel is visible, its bottom edge replaces the info panel's as the base.
		if(userInfoPanel.isVisible())
			h = margin + (int) userInfoPanel.getBounds().getMaxY();
		h += buttonPanel.getHeight();
		return h;
	}
	
	/** Refreshes the fields showing the license information */
	private void refreshLicenseInfo()
	{
		boolean release = LicenseHandler.isProduction();		
		// The handler's status message is the default. updateLicenseStatus or the validation
		// branch below may replace it.
		messageField.setText(licenseManager.getStatusMessage());
		boolean valid = licenseManager.isValid();
		if(valid)
			updateLicenseStatus();
		// The validation status is shown and logged as an error, and all three action buttons are
		// hidden through the NONE action.
		if(!valid || !release)
		{
			String message = licenseManager.getValidationStatus();
			messageField.setText(message);
			Log.LOGGER.error(STRINGS[16] + message);
			messageField.setForeground(Color.red);		
			setButtonState(ButtonAction2.NONE);
			setCloseButtonState(false);
		}
		
		// Appends an activation hint to whichever message is shown by this point.
		if(licenseManager.needsActivation())
			messageField.setText(messageField.getText() + " " + BundleMessages.lookup(STRINGS[39]));
		
		refreshExpiryField();
		// These fields are filled from the license properties whether or not the license is valid.
		keyField.setText(licenseManager.getLicenseId());
		nameField.setText(licenseManager.getPropertyValue(PropertyKey.USER_NAME));						
		mailField.setText(licenseManager.getPropertyValue(PropertyKey.USER_MAIL));			
		companyField.setText(licenseManager.getPropertyValue(PropertyKey.USER_COMPANY));
	}

	/** Refreshes the expire field */
	private void refreshExpiryField()
	{
		boolean prod = LicenseHandler.isProduction();		
		expiryField.setText(licenseManager.getExpiryDateText());
		// An expired license shows its date in red and puts the close button into its unusable
		// state.
		if(licenseManager.isExpired())
		{
			expiryField.setForeground(Color.RED);
			setCloseButtonState(false);
			if(!prod)
				return;
		}
		expiryField.setForeground(Color.BLUE);
	}

	/** Refreshes the state according to the validity */
	private void updateLicenseStatus()
	{
		// Picks one of three display states: activated, activation not required, or activation
		// still pending. For CRYPTLEX licenses the message text is left as the handler set it, and
		// only its colour changes.
		boolean prod = LicenseHandler.isProduction();	
		if(licenseManager.isActivated())
		{			
			if(licenseManager.getType() != ItemType.CRYPTLEX)
				messageField.setText(BundleMessages.lookup(STRINGS[64]));
			messageField.setForeground(new Color(0, 130, 0));			
			setCloseButtonState(true);
			setButtonState(ButtonAction2.DEACTIVATE_LICENSE);
			closeButton.setEnabled(true);
			if(!prod)
				return;
		}
		if(licenseManager.isActivationNotRequired())
		{
			if(licenseManager.getType() != ItemType.CRYPTLEX)
				messageField.setText(BundleMessages.lookup(STRINGS[38]));
			messageField.setForeground(new Color(0, 130, 0));
			expiryField.setText(BundleMessages.lookup(STRINGS[57]));
			messageField.setForeground(Color.blue);
			expiryField.setForeground(Color.blue);			
			setButtonState(ButtonAction2.NONE);					
			setCloseButtonState(true);
			closeButton.setEnabled(true);
			if(!prod)
				return;
		}
		if(licenseManager.getType() != ItemType.CRYPTLEX)
			messageField.setText(BundleMessages.lookup(STRINGS[103]));
		// Casting null to Date selects the getDaysRemaining overload that takes a Date. The result
		// is appended after the table prefix.
		expiryField.setText(BundleMessages.lookup(STRINGS[30]) + licenseManager.getDaysRemaining((Date) null));
		messageField.setForeground(Color.blue);
		expiryField.setForeground(Color.blue);		
		// The pending state offers the activate actions and marks the close button as unusable.
		setButtonState(ButtonAction2.ACTIVATE_LICENSE);				
		setCloseButtonState(false);
	}
	
	/**
	 * Sets the state of the action-buttons
	 * @param action {@link ButtonAction2 Action} for the buttons
	 */
	private void setButtonState(ButtonAction2 action)
	{
		boolean prod = LicenseHandler.isProduction();	
		// Each branch stores action.name() as the command, which onPrimaryClicked later maps back
		// with ButtonAction2.fromName.
		switch(action)
		{			
			case ACTIVATE_LICENSE:				
				// On-premise licenses take their button text straight from the table, while other
				// licenses use a bundle lookup.
				primaryButton.setText(licenseManager.isOnPremiseLicense() ? STRINGS[31] : BundleMessages.lookup(STRINGS[1]));
				primaryButton.setActionCommand(action.name());
				primaryButton.setVisible(true);
				primaryButton.setEnabled(true);
				// In the activate state, the secondary and file buttons work only while the
				// handler reports the license as accessible.
				secondaryButton.setEnabled(licenseManager.isAccessible());
				secondaryButton.setVisible(true);
				secondaryButton.setActionCommand(action.name());
				secondaryButton.setText(BundleMessages.lookup(STRINGS[114]));
				fileButton.setText(BundleMessages.lookup(STRINGS[2]));
				fileButton.setEnabled(licenseManager.isAccessible());
				fileButton.setVisible(true);				
				if(!prod)
					return;
			case DEACTIVATE_LICENSE:
				primaryButton.setActionCommand(action.name());
				primaryButton.setText(BundleMessages.lookup(STRINGS[109]));
				primaryButton.setText(licenseManager.isOnPremiseLicense() ? STRINGS[97] : BundleMessages.lookup(STRINGS[77]));
				primaryButton.setEnabled(true);
				primaryButton.setVisible(true);				
		
				secondaryButton.setActionCommand(action.name());		
				secondaryButton.setText(BundleMessages.lookup(STRINGS[108]));
				// In the deactivate state, the secondary button depends on canUse and the file
				// button on isNotHosted.
				secondaryButton.setEnabled(licenseManager.canUse());
				secondaryButton.setVisible(true);				
				
				fileButton.setActionCommand(action.name());		
				fileButton.setText(BundleMessages.lookup(STRINGS[13]));
				fileButton.setEnabled(licenseManager.isNotHosted());
				fileButton.setVisible(true);				
				if(!prod)
					break;
			default:
				// Resets every command to NONE as well as hiding the buttons, so a leftover
				// command cannot start an action.
				primaryButton.setActionCommand(ButtonAction2.NONE.name());
				primaryButton.setVisible(false);
				primaryButton.setEnabled(false);				
				
				secondaryButton.setActionCommand(ButtonAction2.NONE.name());
				secondaryButton.setVisible(false);
				secondaryButton.setEnabled(false);
				
				fileButton.setActionCommand(ButtonAction2.NONE.name());
				fileButton.setVisible(false);
				fileButton.setEnabled(false);
		}		
	}
	
	/**
	 * Callback for the activation button
	 * @param e Event that initiated the callback
	 */
	private void onActivateClicked(ActionEvent e)
	{
		// This local activated hides the static field, which is why the static flag is set below
		// through the class name.
		boolean activated = false, release = LicenseHandler.isProduction();		
		if(licenseManager.hasValidEdition())
		{
			activated = activateOnline();
			if(!release)
				activated = activateManually();
		}
		else
			activated = activateManually();
		
		// Only a confirmed result sets the shared flag and refreshes the view. Cancelling leaves
		// both unchanged.
		if(activated)
		{
			LicenseDialog.activated = true;
			refreshView();
		}
	}
	
	/** Activation through {@link ModeChoiceDialog} */
	private boolean activateOnline()
	{
		Edition edition = licenseManager.getEdition();
		ModeChoiceDialog modeChoiceDialog = new ModeChoiceDialog(this, edition);
		modeChoiceDialog.setVisible(true);
		// Any result other than OK, including closing the dialog, counts as not activated.
		if(modeChoiceDialog.getResult() != JOptionPane.OK_OPTION)
			return false;
		// The mode chosen in the dialog becomes the handler's edition.
		licenseManager.setEdition(modeChoiceDialog.getMode());		
		return true;
	}
	
	/** Activation through {@link KeyEntryDialog} */
	private boolean activateManually()
	{
		KeyEntryDialog dialog = new KeyEntryDialog(this);
		dialog.setVisible(true);		
		if(dialog.getResult() != JOptionPane.OK_OPTION)
			return false;
		String enteredKey = dialog.getEnteredKey();		
		// Returns true on OK even without a key or after a failed activation, so the caller still
		// refreshes the view. A failure shows an error with the handler's validation status.
		if(enteredKey == null)
			return true;
		if(!licenseManager.activate(enteredKey))
			JOptionPane.showMessageDialog(this, STRINGS[4] + licenseManager.getValidationStatus(), STRINGS[10], JOptionPane.ERROR_MESSAGE);
		return true;
	}
	
	/**
	 * Callback for the primary button
	 * @param e Event that initiated the callback
	 */
	private void onPrimaryClicked(ActionEvent e)
	{
		boolean release = LicenseHandler.isProduction();
		setCloseButtonState(false);
		// The command was set by buildButtons or setButtonState. ACTIVATE_LICENSE starts the
		// online task, DEACTIVATE_LICENSE the offline task, and NONE does nothing.
		ButtonAction2 action = ButtonAction2.fromName(primaryButton.getActionCommand());
		switch(action)
		{
			case ACTIVATE_LICENSE:
				startOnlineTask(e);
				if(release)
					break;
			case DEACTIVATE_LICENSE:
				startOfflineTask(e);
				break;
			default: break;
		}
	}
	
	/** Starts the task for the activation of the license */
	private void startOnlineTask(ActionEvent e)
	{
		// Disabling every action button and the trial button keeps another click from starting a
		// second task. The status label shows a progress message in the meantime.
		setButtonsEnabled(false);
		trialButton.setEnabled(false);
		new OnlineTask(this).execute();
		statusLabel.setText(BundleMessages.lookup(STRINGS[117]));
		setButtonsEnabled(false);
		trialButton.setEnabled(false);
	}

	/** Enables or disables the action buttons */
	private void setButtonsEnabled(boolean enable)
	{
		primaryButton.setEnabled(enable);
		// Even with enable true, the secondary and file buttons still depend on the handler's
		// accessible and not-hosted checks.
		secondaryButton.setEnabled(enable && licenseManager.isAccessible());
		fileButton.setEnabled(enable && licenseManager.isNotHosted());
	}

	/** Starts the task for the deactivation of the license */
	private void startOfflineTask(ActionEvent e)
	{
		new OfflineTask(this).execute();
		statusLabel.setText(BundleMessages.lookup(STRINGS[91]));
		setButtonsEnabled(false);
		trialButton.setEnabled(false);
	}

	/** 
	 * Sets text and icon of the close button
	 * @param activated Flag indicating if the license is usable 
	 */
	private void setCloseButtonState(boolean activated)
	{
		// The parameter activated hides the static field of the same name. Both icons come from
		// the same directory at 24 pixels, and only text and icon differ between the usable and
		// unusable states.
		boolean release = LicenseHandler.isProduction();
		String source = STRINGS[100];
		if(activated)
		{
			closeButton.setText(BundleMessages.lookup(STRINGS[24]));
			closeButton.setIcon(IconLoader.loadIconFromDir(source, STRINGS[3], 24));
			if(release)
				return;
		}		
		closeButton.setText(BundleMessages.lookup(STRINGS[61]));
		closeButton.setIcon(IconLoader.loadIconFromDir(source, STRINGS[35], 24));
	}
	
	/** Hides the dialog after finishing pending work */
	final void dismiss()
	{
		// Refreshes the application context if one exists. If the edition is still UNDEFINED, the
		// activation prompt is shown, owned by this dialog, before the dialog is hidden.
		if(AppContext3.getInstance() != null)
			AppContext3.getInstance().refresh();
		
		if(licenseManager.getEdition() == Edition.UNDEFINED)
			ActivationPrompt.show(this);
		// Only hides the dialog. dispose is not called here, so its validity check does not run on
		// this path.
		setVisible(false);
	}
	
	/** Informs the user and closes the main view after confirmation */
	private void confirmExit()
	{
		boolean prod = LicenseHandler.isProduction();
		// Does nothing unless the shared activated flag is set.
		if(!LicenseDialog.isActivated())
			return;
		JOptionPane.showMessageDialog(this, BundleMessages.lookup(STRINGS[45]), BundleMessages.lookup(STRINGS[25]), JOptionPane.INFORMATION_MESSAGE);
		if(prod)
		{
			int result = JOptionPane.showOptionDialog(this, BundleMessages.lookup(STRINGS[85]), BundleMessages.lookup(STRINGS[70]), JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, null, null);
			if(result != JOptionPane.NO_OPTION)
				return;
		}
		// The close request is sent only when both the UI instance and its dock view exist.
		AbstractUi ui = AbstractUi.getInstance();
		DockView dockView = ui == null ? null : ui.getDockView();
		if(dockView != null)
			dockView.requestClose();
	}
	
	/** Creates the content of this dialog */
	private void initContent()
	{
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		setTitle(BundleMessages.lookup(STRINGS[23]));
		// Column and row constraints for the content pane, and each child's placement constraint,
		// come from the string table.
		getContentPane().setLayout(new MigLayout("", STRINGS[32], STRINGS[21]));
		
		JPanel imagePanel = new JPanel();
		imagePanel.setBorder(new BevelBorder(0, null, null, null, null));
		imagePanel.setLayout(new MigLayout(STRINGS[26], STRINGS[54], STRINGS[44]));
		
		JLabel timeLabel = new JLabel("");
		BufferedImage timeImage = IconLoader.loadImage(STRINGS[105]);
		if(timeImage != null)
			timeLabel.setIcon(new ImageIcon(timeImage));
		
		imagePanel.add(timeLabel, STRINGS[96]);
		getContentPane().add(imagePanel, STRINGS[12]);
		
		JCheckBox overrideCheckBox = new JCheckBox(BundleMessages.lookup(STRINGS[42]));
		getContentPane().add(overrideCheckBox, STRINGS[63]);
		overrideCheckBox.setVisible(false);
		// The order matters. buildInfoPanel creates the license panel and its buttons, and
		// buildButtonPanel creates the close button that setCloseButtonState uses later.
		buildInfoPanel();
		buildUserInfoPanel();
		buildButtonPanel();
	}
	
	/** Builds the panel with general information */
	private void buildInfoPanel()
	{
		infoPanel = new JPanel();
		// The border style is looked up in UIManager by a key from the table, and the title comes
		// from the resource bundle.
		infoPanel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[99]), BundleMessages.lookup(STRINGS[6]), TitledBorder.LEADING, TitledBorder.TOP, null));			
		infoPanel.setLayout(new MigLayout("", STRINGS[111], STRINGS[49]));
		
		JLabel productNameLabel = new JLabel(BundleMessages.lookup(STRINGS[27]));
		infoPanel.add(productNameLabel, STRINGS[95]);
		
		productLabel = new JLabel();
		productLabel.setFont(new Font(STRINGS[41], Font.BOLD, 14));
		infoPanel.add(productLabel, STRINGS[98]);
			
		JLabel hardwareIdLabel = new JLabel(BundleMessages.lookup(STRINGS[82]));
		infoPanel.add(hardwareIdLabel, STRINGS[115]);		
		hardwareIdField = new JTextField();
		// Disabling the field as well as making it read-only keeps it from taking focus, so it is
		// shown without being editable.
		hardwareIdField.setEnabled(false);
		hardwareIdField.setEditable(false);
		hardwareIdField.setColumns(10);
		infoPanel.add(hardwareIdField, STRINGS[94]);
		
		// The license panel is nested inside the info panel, so it has to be built before the info
		// panel is added to the content pane.
		buildLicensePanel();
		getContentPane().add(infoPanel, STRINGS[89]);		
	}			
	
	/** Builds the panel containing the license information */
	private void buildLicensePanel()
	{
		licensePanel = new JPanel();
		licensePanel.setLayout(new MigLayout(STRINGS[11], STRINGS[7], STRINGS[68]));
		
		JLabel messageLabel = new JLabel();
		messageLabel.setText(BundleMessages.lookup(STRINGS[14]));
		licensePanel.add(messageLabel, STRINGS[51]);
		
		messageField = new JTextField();
		messageField.setEditable(false);
		licensePanel.add(messageField, STRINGS[107]);
		
		JLabel expiryLabel = new JLabel();
		expiryLabel.setText(BundleMessages.lookup(STRINGS[8]));
		licensePanel.add(expiryLabel, STRINGS[40]);
		
		expiryField = new JTextField();
		expiryField.setEditable(false);
		licensePanel.add(expiryField, STRINGS[22]);
		
		JLabel keyLabel = new JLabel();
		keyLabel.setText(BundleMessages.lookup(STRINGS[33]));
		licensePanel.add(keyLabel, STRINGS[65]);
		
		keyField = new JTextField();
		keyField.setFont(new Font(STRINGS[66], Font.PLAIN, 11));
		keyField.setEditable(false);
		licensePanel.add(keyField, STRINGS[93]);
		
		JLabel detailLabel = new JLabel();
		detailLabel.setText(BundleMessages.lookup(STRINGS[116]));
		licensePanel.add(detailLabel, STRINGS[78]);
		
		detailField = new JTextField();
		detailField.setFont(new Font(STRINGS[66], Font.ITALIC, 10));
		detailField.setEditable(false);
		licensePanel.add(detailField, STRINGS[28]);
		
		// buildButtons adds its buttons to licensePanel, so it must run after licensePanel is
		// created.
		buildButtons();
		JPanel statusPanel = new JPanel();
		statusPanel.setLayout(new MigLayout(STRINGS[26], STRINGS[29], STRINGS[92]));
		statusLabel = new JLabel();
		statusLabel.setForeground(Color.red);	
		// A single space gives the label a non-zero preferred height, so the status row keeps its
		// space before any message appears.
		statusLabel.setText(" ");
		statusPanel.add(statusLabel, STRINGS[15]);
		licensePanel.add(statusPanel, STRINGS[53]);
		
		infoPanel.add(licensePanel, STRINGS[18]);		
	}
	
	/** Builds the buttons for the {@link #licensePanel} */
	private void buildButtons()
	{
		primaryButton = new JButton(BundleMessages.lookup(STRINGS[72]));
		primaryButton.setFont(new Font(STRINGS[66], Font.BOLD, 11));
		licensePanel.add(primaryButton, STRINGS[101]);
		primaryButton.addActionListener(e -> onPrimaryClicked(e));
		// ACTIVATE_LICENSE is only the starting command. setButtonState replaces it on each
		// refresh.
		primaryButton.setActionCommand(ButtonAction2.ACTIVATE_LICENSE.name());		
		
		secondaryButton = new JButton(BundleMessages.lookup(STRINGS[79]));
		secondaryButton.addActionListener(e -> runLicenseDialog());
		secondaryButton.setFont(new Font(STRINGS[66], Font.BOLD, 11));
		secondaryButton.setActionCommand(ButtonAction2.ACTIVATE_LICENSE.name());
		licensePanel.add(secondaryButton, STRINGS[0]);
		
		fileButton = new JButton(BundleMessages.lookup(STRINGS[83]));
		fileButton.addActionListener(e -> chooseLicenseFile());
		fileButton.setFont(new Font(STRINGS[66], Font.BOLD, 11));
		fileButton.setActionCommand(ButtonAction2.ACTIVATE_LICENSE.name());
		// Binds the file button to onFilesDropped, which receives the dropped files as an array.
		new ComponentBinder(fileButton, this::onFilesDropped);
		licensePanel.add(fileButton, STRINGS[62]);		
	}
	
	/** Opens the {@link ShareDialog} */
	private void runLicenseDialog()
	{
		String status = "";
		// trial is true while the secondary button carries ACTIVATE_LICENSE. In any other state,
		// the local license file is deleted quietly before the share dialog opens.
		boolean trial = secondaryButton.getActionCommand().equals(ButtonAction2.ACTIVATE_LICENSE.name());	
		String user = appContext.getUserName();
		// The hardware ID passed to the share dialog is taken from the host name through
		// license4j.
		String machineId = HardwareID.getHardwareIDFromHostName();
		if(!trial)
			FileUtils.deleteQuietly(licenseManager.getLicenseFile(false));
		
		ShareDialog dialog = null;
		if(licenseManager.getType() == ItemType.CRYPTLEX)
			dialog = new ShareDialog(this, trial, user, machineId, licenseManager);
		else
			dialog = new ShareDialog(this, trial, user, machineId, licenseManager);
		dialog.setVisible(true);
		// The share dialog is opened modally, so the view is refreshed only after it closes.
		refreshView();
	}
	
	/** Opens a file chooser to select a license file for activation */
	private void chooseLicenseFile()
	{
		CustomFileChooser chooser = new CustomFileChooser();
		chooser.setMultiSelectionEnabled(false);
		chooser.setDialogTitle(BundleMessages.lookup(STRINGS[69]));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		// Dropping the accept-all filter leaves only the license-extension filter, built from
		// licenseFileTypes.
		chooser.setAcceptAllFileFilterUsed(false);
		boolean release = LicenseHandler.isProduction();
		chooser.setDialogType(JFileChooser.OPEN_DIALOG);

		FileNameExtensionFilter licenseFilter = new FileNameExtensionFilter(BundleMessages.lookup(STRINGS[19]), AppResources.toExtensions(licenseFileTypes));
        chooser.addChoosableFileFilter(licenseFilter);
		
		File selectedFile = null;
		boolean canceled = false;
		// Shows the chooser again until a file is picked or the user cancels.
		while(!canceled && selectedFile == null)
		{
			if(chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			{
				selectedFile = chooser.getSelectedFile();
				if(!release)
					canceled = true;
			}
			else
				canceled = true;
		}
		if(!canceled)
		{
			File file = chooser.getSelectedFile();
			// Loads the chosen file and refreshes the view. If the license is still not activated
			// afterwards, an error is shown with the handler's activation status between a bundle
			// message and a table suffix.
			licenseManager.loadLicenseFile(file);
			refreshView();
			
			if(!licenseManager.isActivated())
			{
				String shortMessage = BundleMessages.lookup(STRINGS[58]);
				String message = shortMessage + licenseManager.getActivationStatusText() + STRINGS[47];
				String title = BundleMessages.lookup(STRINGS[71]);
				JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/** Builds the panel containing the action buttons */
	private void buildButtonPanel()
	{
		buttonPanel = new JPanel();
		buttonPanel.setLayout(new MigLayout(STRINGS[26], STRINGS[60], STRINGS[110]));
		
		trialButton = new JButton();
		trialButton.setIcon(IconLoader.loadIconFromDir(STRINGS[37], STRINGS[113], 24));
		trialButton.setText(BundleMessages.lookup(STRINGS[50]));
		// The trial button starts activation through onActivateClicked, and the close button only
		// hides the dialog through dismiss.
		trialButton.addActionListener(e -> onActivateClicked(e));
		buttonPanel.add(trialButton, STRINGS[46]);
		
		closeButton = new JButton(BundleMessages.lookup(STRINGS[36]));
		closeButton.addActionListener(e -> dismiss());
		closeButton.setIcon(IconLoader.loadIconFromDir(STRINGS[37], STRINGS[56], 24));
		buttonPanel.add(closeButton, STRINGS[5]);
		
		getContentPane().add(buttonPanel, STRINGS[55]);		
	}
	
	/** Creates the panel for information about the user */
	private void buildUserInfoPanel()
	{
		userInfoPanel = new JPanel();
		// Uses the same titled-border setup as the info panel, with its own border key and title
		// from the table.
		userInfoPanel.setBorder(new TitledBorder(UIManager.getBorder(STRINGS[17]), BundleMessages.lookup(STRINGS[52]), TitledBorder.LEADING, TitledBorder.TOP, null));
		userInfoPanel.setLayout(new MigLayout("", STRINGS[86], STRINGS[112]));
		
		JLabel nameLabel = new JLabel();
		nameLabel.setText(BundleMessages.lookup(STRINGS[48]));
		nameField = new JTextField();
		// All user fields are read-only. refreshLicenseInfo fills them from the license
		// properties, and refreshView clears them when there is no license.
		nameField.setEditable(false);
		userInfoPanel.add(nameLabel, STRINGS[76]);
		userInfoPanel.add(nameField, STRINGS[104]);
		
		JLabel mailLabel = new JLabel();
		mailLabel.setText(BundleMessages.lookup(STRINGS[20]));
		mailField = new JTextField();
		mailField.setEditable(false);
		userInfoPanel.add(mailLabel, STRINGS[87]);
		userInfoPanel.add(mailField, STRINGS[102]);
		
		JLabel companyLabel = new JLabel();
		companyLabel.setText(BundleMessages.lookup(STRINGS[59]));
		companyField = new JTextField();
		companyField.setEditable(false);
		userInfoPanel.add(companyLabel, STRINGS[80]);
		userInfoPanel.add(companyField, STRINGS[81]);
		
		getContentPane().add(userInfoPanel, STRINGS[43]);
	}

	/** Callback for files dropped on the {@link #fileButton} */
	private void onFilesDropped(File[] files)
	{
		if(CollectionUtils.isEmpty(files))
			return;
		// Only the first dropped file is used, and it is ignored unless its type is one of
		// licenseFileTypes.
		File file = files[0];
		if(!licenseFileTypes.contains(AppResources.forFile(file)))
			return;
		// From here on it matches the chooser path: load the file, refresh the view, and report an
		// error when the license is still not activated.
		licenseManager.loadLicenseFile(file);
		refreshView();
		
		if(!licenseManager.isActivated())
		{
			String shortmessage = BundleMessages.lookup(STRINGS[74]);
			String message = shortmessage + licenseManager.getActivationStatusText() + STRINGS[90];
			String title = BundleMessages.lookup(STRINGS[67]);
			JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
		}
	}
}
