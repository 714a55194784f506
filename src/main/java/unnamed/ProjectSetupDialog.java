/*
 * Modal Swing dialog that gathers a project name, an install directory (picked from a combo box of
 * profile-store instances, typed, or chosen through file choosers) and whether the project goes
 * beside that install or into a separate target folder, then writes the choices into the store and
 * settings. The constructor builds the panels in a fixed order, sets `initialized`, and then calls
 * refreshTexts, which ends in refreshState. Listeners on the combo box, radio buttons, browse
 * button and language selector lead back into refreshState or updateControls, which recompute the
 * validity icons and the confirm button. The state they share is record, chosenPath, projectName
 * and summary: applyPath replaces record, and getFolderPath and getFilePath derive both shown
 * paths from record and chosenPath. Confirm runs createProject, which prepares the directory,
 * updates the chosen instance, sets created and disposes the dialog; cancel clears the results
 * first.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.HeadlessException;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;

import javafx.stage.FileChooser;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.plaf.basic.BasicComboBoxRenderer;

import net.miginfocom.swing.MigLayout;

public class ProjectSetupDialog extends JDialog implements ChangeListener2 {

    /**
     * Set from STRINGS[32] and STRINGS[77] at the end of the static initializer. These are the
     * same entries the methods below pass as the font family name and as the icon directory.
     */
    private static final String HINT_VALUE;
    private static final String HINT_KEY;

    private static final long serialVersionUID = 1L;

    /**
     * Source of directories, version, lock and visibility flags, and of the name sanitizing used
     * by validateName.
     */
    private final AppContext2 settings;
    /**
     * Holds the known instances and the stored project path. Both populateInstances and
     * createProject get instances from it through getOrCreate.
     */
    private final ProfileStore store;

    /**
     * Install record currently being edited. It holds the constructor argument until applyPath
     * replaces it with a record built from the chosen directory. Cancel resets it to null.
     */
    private InstallRecord record = null;
    /**
     * Set to the sanitized name by validateName and to the trimmed field text by createProject.
     * Cancel clears it, so callers see an empty name after an aborted dialog.
     */
    private String projectName = "";
    /**
     * Text shown in summaryLabel. The constructor chooses it first and updateStatus rewrites it on
     * every refresh.
     */
    private String summary = "";
    /**
     * Custom target directory, set by browseFolder or restored from an existing instance's
     * description in applyPath. When it is blank, getTargetDirString falls back to the settings
     * default directory.
     */
    private String chosenPath;

    /**
     * Becomes true only at the end of a successful createProject. Because the dialog is modal, the
     * caller reads it after the constructor's setVisible(true) returns.
     */
    public boolean created = false;
    /**
     * A new random id is drawn for every dialog in the constructor.
     */
    private UUID uuid = null;

    /**
     * Stays false until every component exists. refreshState, updateControls, updateFieldStates
     * and the language listener return early while it is false, so events fired during
     * construction never touch fields that are still null. applyPath also clears it briefly while
     * it reorders the combo box.
     */
    private boolean initialized = false;

    private final JPanel mainPanel = new JPanel();
    private JButton confirmButton;
    private JButton cancelButton;
    private JComboBox<Instance> instanceBox;

    private JTextField nameField;
    private JTextField fileField;
    private JTextField folderField;
    private JRadioButton fileRadio;
    private JRadioButton folderRadio;
    private JLabel summaryLabel;
    private JLabel statusLabel;
    private JLabel nameIconLabel;
    private JLabel fileIconLabel;
    private JLabel folderIconLabel;
    private JLabel helpLabel;

    private JLabel versionLabel;
    private JLabel nameLabel;

    private JButton browseButton;
    private LocaleComboBox languageSelector;
    /**
     * Language derived from the dialog locale by refreshTexts and used to preselect the language
     * combo box.
     */
    private String currentLanguage = "";
    /**
     * Language to apply when the project is created. The language listener writes it, and
     * refreshTexts overwrites it with currentLanguage.
     */
    public String languageCode = "";

    /**
     * Hides the dialog without clearing projectName, record or created, unlike the cancel button.
     * The constructor binds it to Escape.
     */
    ActionListener escapeListener = e -> setVisible(false);

    private final ButtonGroup radioGroup = new ButtonGroup();
    private JPanel fileRowPanel;
    private JPanel folderRowPanel;
    private JPanel headerPanel;
    private JLabel subtitleLabel;
    private JButton browseProjectButton;
    private JButton openProjectButton;
    /**
     * Whether the instance combo box and the project buttons accept input. It is false only when a
     * record was passed in and primary mode is non-zero.
     */
    private boolean editable;
    /**
     * Read once from AppContext3's feature flag, with false as the default. It chooses the title,
     * icon and confirm labels, and whether the open-project button exists at all.
     */
    private boolean licensed;

    /**
     * The 120-entry table filled by the static initializer. Every label key, layout constraint,
     * font name and icon name in this class is looked up in it by index.
     */
    private static final String[] STRINGS;

    public InstallRecord getRecord() {
        return record;
    }

    public String getProjectName() {
        return projectName;
    }

    public UUID getUuid() {
        return uuid;
    }

    /**
     * Delegates with a null record, so editable ends up true and the combo box is filled from the
     * store's entries.
     */
    public ProjectSetupDialog(AppContext2 settings, ProfileStore store) {
        this(settings, store, null);
    }

    public ProjectSetupDialog(AppContext2 settings, ProfileStore store, InstallRecord record) {
        // Starts as toolkit-modal. The modality is switched to application-modal further down,
        // before the dialog is shown.
        super(null, Dialog.ModalityType.TOOLKIT_MODAL);
        this.settings = settings;
        this.store = store;

        int mode = BuildFlags.primaryMode();

        try {
            licensed = (Boolean) AppContext3.getOrDefault(AppContext3::isFeatureOn, Boolean.valueOf(false));
        } catch (HeadlessException ex) {
            throw ex;
        }

        try {
            // A supplied record locks the selection unless primary mode is 0, in which case
            // Counter is incremented and editing stays allowed. For example, a record with mode 1
            // gives editable false, while mode 0 bumps Counter by one and gives true.
            if (record != null) {
                this.record = record;
                editable = false;
                if (mode == 0) {
                    int count = Counter.get();
                    count++;
                    Counter.set(count);
                    editable = true;
                }
            } else {
                editable = true;
            }
        } catch (HeadlessException e) {
            throw e;
        }

        KeyStroke escapeKey = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        try {
            getRootPane().registerKeyboardAction(escapeListener, escapeKey, JComponent.WHEN_IN_FOCUSED_WINDOW);
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            setResizable(false);
            Toolkit toolkit = Toolkit.getDefaultToolkit();
            String iconPath = licensed ? STRINGS[35] : STRINGS[0];
            setIconImage(toolkit.getImage(ResourceLoader.getPrefixedUrl(iconPath)));
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            // Picks the summary text. With editable true and mode non-zero, the open project wins,
            // then the first sorted store entry, then the bundle text. When editable is false,
            // useRecord stays true and the supplied record, which is then always non-null,
            // provides the name and version.
            boolean useRecord = true;
            if (editable) {
                List<Instance> entries = store.sortedEntries();
                Project2 project = Session2.getCurrent().getProject();
                useRecord = false;
                boolean found = false;

                if (project != null) {
                    summary = project.getName() + STRINGS[106] + project.getVersion();
                    found = mode != 0;
                }

                if (!found && !CollectionUtils.isEmpty(entries)) {
                    Instance first = entries.get(0);
                    summary = first.getName() + STRINGS[64] + first.getVersion();
                    found = mode != 0;
                }

                // No project and no entries (or mode 0) ends with the bundle fallback. In mode 0
                // useRecord is set as well, so the record's name replaces that fallback.
                if (!found) {
                    summary = BundleMessages.lookup(STRINGS[101]);
                    useRecord = mode == 0;
                }
            }
            if (useRecord) {
                summary = this.record.getName() + STRINGS[64] + this.record.getVersion();
            }
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            // Each dialog gets a fresh id, readable through getUuid.
            uuid = UUID.randomUUID();
            setModalityType(ModalityType.APPLICATION_MODAL);
        } catch (HeadlessException e) {
            throw e;
        }
        String title = licensed ? BundleMessages.lookup(STRINGS[57]) : BundleMessages.lookup(STRINGS[55]);
        try {
            setTitle(title);
        } catch (HeadlessException e) {
            throw e;
        }
        // Fixes the size at 747 by 439 and centers it. On a 1920 by 1080 screen, for example, the
        // integer division places the corner at (586, 320).
        setBounds(100, 100, 747, 439);
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        setLocation(
                (screenSize.width - getWidth()) / 2,
                (screenSize.height - getHeight()) / 2
        );
        getContentPane().setLayout(new BorderLayout());
        mainPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
        getContentPane().add(mainPanel, STRINGS[50]);
        mainPanel.setLayout(new MigLayout("", STRINGS[69], STRINGS[15]));

        // Order matters here. buildTopRow creates and fills instanceBox, buildOptionsPanel creates
        // the text fields, radios and language selector, and buildButtons creates confirm and
        // cancel. refreshState reads all of these, so it must not run before they exist.
        buildHeader();
        buildTopRow();
        buildOptionsPanel();
        buildButtons();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Set only after every component exists. From here on, events reach refreshState.
        initialized = true;
        updateFieldStates();
        // Applies localized texts and ends in refreshState, which computes the first validity
        // state and enables or disables confirm.
        refreshTexts();
        languageSelector.selectByCode(currentLanguage);
        // Blocks until the dialog is hidden, because it is modal. The caller then reads created,
        // getProjectName, getRecord and getUuid.
        setVisible(true);
    }

    /**
     * Builds the panel holding the themed logo, a small italic subtitle that refreshTexts fills in
     * later, and a right-aligned label with the build version and date. Its tooltip carries the
     * settings version.
     */
    private void buildHeader() {
        JPanel footerPanel = new JPanel();
        this.mainPanel.add(footerPanel, STRINGS[90]);
        footerPanel.setLayout(new MigLayout(
                BundleMessages.lookup(STRINGS[37]),
                STRINGS[58],
                STRINGS[7]
        ));

        JLabel logoLabel = new JLabel("");
        logoLabel.setHorizontalAlignment(SwingConstants.CENTER);
        logoLabel.setIcon(ResourceLoader.getThemedIcon(true));
        footerPanel.add(logoLabel,
                STRINGS[74]
        );

        subtitleLabel = new JLabel("");

        subtitleLabel.setFont(new Font(STRINGS[32], Font.ITALIC, 9));
        subtitleLabel.setHorizontalAlignment(SwingConstants.LEFT);
        footerPanel.add(subtitleLabel, STRINGS[110]);
        versionLabel = new JLabel("");
        versionLabel.setText(STRINGS[38] + BuildInfo.getVersionLabel() + " " + BuildInfo.getBuildDate() + " ");
        versionLabel.setToolTipText(BundleMessages.lookup(STRINGS[79]) + settings.getVersion());
        versionLabel.setFont(new Font(STRINGS[32], Font.ITALIC, 9));
        versionLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        footerPanel.add(versionLabel,
                STRINGS[22]
        );
    }

    /**
     * Builds the row with the help icon, the bold summary label, the status icon, the instance
     * combo box and the browse-project button. When licensed, it also builds the open-project
     * button.
     */
    private void buildTopRow() {
        try {
            headerPanel = new JPanel();
            mainPanel.add(headerPanel,
                    STRINGS[112]
            );
            headerPanel.setLayout(new MigLayout(
                    "",
                    STRINGS[82],
                    STRINGS[1]
            ));

            helpLabel = new JLabel("");
            headerPanel.add(helpLabel,
                    STRINGS[111]
            );
            // The help label starts with the tooltip text that updateStatus builds from the
            // record. updateStatus hides the label whenever no valid install is available.
            helpLabel.addMouseListener(new HelpKeyDispatchMouseListener(this));
            helpLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77],
                    STRINGS[59],
                    16));

            summaryLabel = new JLabel(STRINGS[5] + summary);
            headerPanel.add(summaryLabel, STRINGS[45]
            );

            summaryLabel.setAlignmentX(4.0F);
            summaryLabel.setHorizontalTextPosition(SwingConstants.LEADING);
            summaryLabel.setFont(new Font(STRINGS[32], Font.BOLD, 12));
            statusLabel = new JLabel("");
            headerPanel.add(statusLabel, STRINGS[81]
            );
            statusLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
            buildLanguageRow();
            browseProjectButton = new JButton("",
                    IconLoader.loadIconFromDir(STRINGS[77],
                            STRINGS[36],
                            16));
            // The boolean returned by openProjectFile is ignored here. A cancelled chooser simply
            // leaves the dialog unchanged.
            browseProjectButton.addActionListener(e -> openProjectFile());
            headerPanel.add(browseProjectButton, STRINGS[83]
            );
            browseProjectButton.setEnabled(editable);

            // Without a license, openProjectButton stays null. refreshTexts checks for null before
            // setting its tooltip.
            if (!licensed) {
                return;
            }

            openProjectButton = new JButton("",
                    IconLoader.loadIconFromDir(STRINGS[77],
                            STRINGS[16], 16));
            openProjectButton.addActionListener(e -> {
                try {
                    // False covers both a dismissed chooser and a chosen path with no install
                    // record under it, so either case shows the error dialog.
                    if (!openExistingDirectory()) {
                        showError();
                    }
                } catch (HeadlessException ex) {
                    throw ex;
                }
            });
            openProjectButton.setEnabled(editable);

            // The button is created and wired even when this feature is off, but it is added to
            // the panel only when the feature is enabled.
            if (!Feature2.MSCREATOR.isEnabled()) {
                return;
            }

        } catch (HeadlessException e) {
            throw e;
        }
        try {
            headerPanel.add(openProjectButton, STRINGS[20]);
        } catch (HeadlessException e) {
            throw e;
        }
    }

    /**
     * Logs the localized message at error level and shows it in a modal error box that uses this
     * dialog as its parent.
     */
    private void showError() {
        String message = BundleMessages.lookup(STRINGS[98]);

        Log.LOGGER.error(message);

        JOptionPane.showMessageDialog(
                this,
                message,
                STRINGS[84],
                JOptionPane.ERROR_MESSAGE
        );
    }

    /**
     * Builds the etched options panel. It holds the name row and the language selector, then a row
     * with the file radio, its icon and a read-only field, then a row with the folder radio, its
     * icon, field and browse button, and finally the name status icon.
     */
    private void buildOptionsPanel() {

        JPanel optionsPanel = new JPanel();
        optionsPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        mainPanel.add(optionsPanel, STRINGS[62]
        );
        optionsPanel.setLayout(new MigLayout(
                "",
                STRINGS[43],
                STRINGS[39]
        ));

        buildNameRow(optionsPanel);
        buildFolderRow(optionsPanel);

        fileRowPanel = new JPanel();
        optionsPanel.add(fileRowPanel, STRINGS[12]
        );
        fileRowPanel.setLayout(new MigLayout(
                STRINGS[52],
                STRINGS[10],
                STRINGS[117]
        ));

        fileRadio = new JRadioButton(BundleMessages.lookup(STRINGS[25]));
        fileRowPanel.add(fileRadio, STRINGS[119]
        );
        // Both radios share radioGroup, so selecting one clears the other.
        radioGroup.add(fileRadio);
        // Enables the file field and re-evaluates the controls with hasFolder true. Whether a
        // valid directory exists is not checked here.
        fileRadio.addActionListener(e -> {
            fileField.setEnabled(fileRadio.isSelected());
            updateControls(true);
        });

        fileRadio.setFont(new Font(STRINGS[32], Font.ITALIC, 11));
        fileRadio.setVerticalAlignment(SwingConstants.TOP);
        // Replaces the text given in the constructor just above. refreshTexts later replaces it
        // again with its own key.
        fileRadio.setText(BundleMessages.lookup(STRINGS[14]));

        fileIconLabel = new JLabel("");
        fileRowPanel.add(fileIconLabel, STRINGS[76]
        );
        fileIconLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));

        fileField = new JTextField("");
        styleField(fileField, STRINGS[4]);
        fileRowPanel.add(fileField, STRINGS[105]
        );

        folderRowPanel = new JPanel();
        optionsPanel.add(folderRowPanel, STRINGS[116]
        );
        folderRowPanel.setLayout(new MigLayout(
                STRINGS[54],
                STRINGS[6],
                STRINGS[71]
        ));

        folderRadio = new JRadioButton(BundleMessages.lookup(STRINGS[65]));
        folderRowPanel.add(folderRadio, STRINGS[100]
        );
        folderRadio.addActionListener(e -> {
            folderField.setEnabled(folderRadio.isSelected());
            updateControls(true);
        });

        // The folder row is the default choice until updateFieldStates or applyPath selects the
        // file row.
        folderRadio.setSelected(true);
        radioGroup.add(folderRadio);

        folderRadio.setFont(new Font(STRINGS[32], Font.ITALIC, 11));
        folderRadio.setVerticalAlignment(SwingConstants.TOP);

        folderIconLabel = new JLabel("");
        folderIconLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
        folderRowPanel.add(folderIconLabel, STRINGS[76]
        );

        folderField = new JTextField("");
        styleField(folderField, STRINGS[93]);
        folderRowPanel.add(folderField, STRINGS[107]
        );

        browseButton = new JButton("");
        browseButton.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[18], 16));
        folderRowPanel.add(browseButton, STRINGS[85]
        );
        browseButton.setToolTipText(BundleMessages.lookup(STRINGS[108]));
        browseButton.addActionListener(e -> browseFolder());

        nameIconLabel = new JLabel("");
        nameIconLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
        optionsPanel.add(nameIconLabel, STRINGS[48]
        );
    }

    /**
     * Opens a directories-only chooser that starts at the folder field's current text. A return
     * value of 0 is JFileChooser.APPROVE_OPTION.
     */
    private void browseFolder() {
        String initialDir = folderField.getText();

        File selectedDir = null;

        CustomFileChooser chooser = new CustomFileChooser(new File(initialDir));
        chooser.setDialogTitle(BundleMessages.lookup(STRINGS[9]));
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);
        if (chooser.showOpenDialog(this) == 0) {
            selectedDir = chooser.getSelectedFile();
        }
        // A cancelled chooser leaves chosenPath and every field unchanged.
        try {
            if (selectedDir == null) {
                return;
            }
        } catch (HeadlessException e) {
            throw e;
        }
        // Stores the absolute path as the custom target. getFilePath resolves against it from now
        // on, and the fields and controls are refreshed at once.
        chosenPath = selectedDir.getAbsolutePath();
        refreshPathFields();
        updateControls(true);
    }

    /**
     * Creates the project name field and its bold label, and fills the field with its initial
     * text.
     */
    private void buildNameRow(JPanel optionsPanel) {
        int mode = BuildFlags.primaryMode();
        nameField = new JTextField("");
        nameField.setHorizontalAlignment(SwingConstants.CENTER);
        nameField.setToolTipText(BundleMessages.lookup(STRINGS[3]));
        nameField.addKeyListener(
                new ResyncKeyListener(this));

        nameLabel = new JLabel(BundleMessages.lookup(STRINGS[88]));
        nameLabel.setFont(new Font(STRINGS[32], Font.BOLD, 12));
        optionsPanel.add(nameLabel, STRINGS[95]
        );

        String path = store.getPath();
        String fallback = settings.getLastDir();

        // A blank store path falls back to the last used directory from settings. In mode 0 the
        // blank store path is written back over that fallback. For example, with store path blank,
        // last dir "Proj1" and mode 1, the field shows "Proj1".
        if (CollectionUtils.isBlank(path)) {
            nameField.setText(fallback);
            if (mode == 0) {
                nameField.setText(path);
            }
        } else {
            nameField.setText(path);
        }

        nameField.setFont(new Font(STRINGS[32], Font.BOLD, 14));
        nameField.setColumns(10);
        optionsPanel.add(nameField, STRINGS[87]);
    }

    /**
     * Creates the language combo box.
     */
    private void buildFolderRow(JPanel optionsPanel) {
        languageSelector = new LocaleComboBox();
        languageSelector.setVisible(true);
        languageSelector.addActionListener(e -> {
            // The selector can fire while the dialog is still being built, so nothing happens
            // until initialized is set.
            if (initialized) {
                // Switches the bundle and Binder to the chosen language, then reapplies every
                // label. The code is kept in languageCode for createProject.
                languageCode = languageSelector.getSelectedCode();
                Locale locale = new Locale(languageCode);
                BundleMessages.applyLocale(locale);
                Binder.setLocale(locale);
                refreshTexts();
            }
        });
        optionsPanel.add(languageSelector, STRINGS[94]);
    }

    /**
     * Makes a field read-only, borderless and transparent, so it reads like a label showing a
     * derived path. The tooltip is looked up as a bundle key.
     */
    private void styleField(JTextField field, String tooltip) {
        field.setEditable(false);
        field.setBorder(null);
        field.setBackground(null);
        field.setOpaque(false);
        field.setFont(new Font(STRINGS[32], Font.PLAIN, 11));
        field.setColumns(10);
        field.setToolTipText(BundleMessages.lookup(tooltip));
    }

    /**
     * Builds the bottom button bar with cancel and confirm.
     */
    private void buildButtons() {
        JPanel buttonPanel = new JPanel();
        try {
            buttonPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
            getContentPane().add(buttonPanel, STRINGS[80]);

            cancelButton = new JButton(BundleMessages.lookup(STRINGS[109]), IconLoader.loadIconFromDir(STRINGS[104],
                    STRINGS[31], 12));
            // Cancel clears the results before closing, so a caller sees created false, an empty
            // projectName and a null record.
            cancelButton.addActionListener(e -> {
                projectName = "";
                record = null;
                created = false;
                setVisible(false);
                dispose();
            });

            cancelButton.setFont(new Font(STRINGS[47], Font.PLAIN, 14));
            cancelButton.setActionCommand(STRINGS[13]);
            buttonPanel.add(cancelButton);

        } catch (HeadlessException e) {
            throw e;
        }
        String label = licensed ? BundleMessages.lookup(STRINGS[115]) : BundleMessages.lookup(STRINGS[11]);
        confirmButton = new JButton(label, IconLoader.loadIconFromDir(STRINGS[77], STRINGS[21], 12));
        confirmButton.addActionListener((ActionListener) e -> createProject());
        confirmButton.setFont(new Font(STRINGS[32], Font.BOLD, 14));
        // Confirm starts disabled. Only refreshState, and in mode 0 updateControls, enable it once
        // the name and the paths validate.
        confirmButton.setEnabled(false);
        confirmButton.setActionCommand(STRINGS[44]);
        buttonPanel.add(confirmButton);
        // Makes Enter trigger confirm, but only while it is enabled.
        getRootPane().setDefaultButton(confirmButton);
    }

    /**
     * Creates the instance combo box in the header panel. Whether it is editable and enabled
     * follows `editable`, and the box is filled right after it is added.
     */
    private void buildLanguageRow() {
        instanceBox = new JComboBox<>();

        instanceBox.setEditable(editable);
        instanceBox.setEnabled(editable);
        headerPanel.add(instanceBox,
                STRINGS[17]
        );

        populateInstances();
    }

    /**
     * Fills the instance combo box.
     */
    private void populateInstances() {
        int mode = BuildFlags.secondaryMode();
        Vector<Instance> instances = new Vector<>();
        // When not editable, this stays true and the box holds only the store's instance for
        // record. When editable, it becomes true only when the store returned entries and
        // secondary mode is non-zero.
        boolean addCurrent = true;
        try {
            if (editable) {
                instanceBox.setRenderer(new BasicComboBoxRenderer());
                instanceBox.setEditor(new ItemComboBoxEditor());
                instanceBox.addActionListener(e -> refreshState());
                // Both binders call applyPathText, so a path bound to the panel or the combo box
                // is applied as an install directory.
                new ComponentBinder(headerPanel, (BindingAction) this::applyPathText);
                new ComponentBinder(instanceBox, (BindingAction) this::applyPathText);
                List<Instance> entries = store.sortedEntries();
                addCurrent = false;
                if (entries != null) {
                    Iterator<Instance> iterator = entries.iterator();
                    // In the alternate mode the first entry is taken without checking hasNext().
                    if (mode != 0) {
                        instances.add(iterator.next());
                    }
                    while (iterator.hasNext()) {
                        instances.add(iterator.next());
                    }
                    addCurrent = mode != 0;
                }
            }
        } catch (HeadlessException e) {
            throw e;
        }
        if (addCurrent) {
            Instance current = store.getOrCreate(settings, record);
            if (current != null) {
                instances.add(current);
            }
        }
        DefaultComboBoxModel<Instance> model = new DefaultComboBoxModel<>(instances);
        try {
            instanceBox.setModel(model);
            // Selecting index 0 may fire the listener above, but refreshState returns early
            // because initialized is still false at this point.
            if (!instances.isEmpty()) {
                instanceBox.setSelectedIndex(0);
            }
        } catch (HeadlessException e) {
            throw e;
        }
    }

    /**
     * Ignores blank text. Any other text is taken as an install directory path.
     */
    private void applyPathText(String value) {
        try {
            if (CollectionUtils.isBlank(value)) {
                return;
            }
        } catch (HeadlessException e) {
            throw e;
        }
        applyPath(Paths.get(value));
    }

    /**
     * Rebuilds record from the directory, makes sure the store has an instance for it, and moves
     * that instance to the top of the combo box.
     */
    private void applyPath(Path directory) {
        record = InstallRecord.forPath(directory, false);
        // A local flag that shadows the field: it is true when the store had no instance for this
        // record before getOrCreate below adds one.
        boolean created = store.find(settings.getName(), record) == null;

        Instance instance = store.getOrCreate(settings, record);
        try {
            instance.setRootPath(record.getInstallPath());
            // For an instance that already existed, the saved description becomes chosenPath
            // again, and its enabled flag picks the radio. createProject wrote both the
            // description and the flag.
            if (!created) {
                chosenPath = instance.getDescription();
                fileRadio.setSelected(instance.isEnabled());
                folderRadio.setSelected(!instance.isEnabled());
            }
        } catch (HeadlessException e) {
            throw e;
        }
        // Removing and re-inserting items fires combo events. With initialized false, refreshState
        // ignores them, and the finally block restores the flag even if the reordering throws.
        initialized = false;
        try {
            // Removing first keeps the instance from appearing twice once it is inserted at index
            // 0.
            instanceBox.removeItem(instance);
            instanceBox.insertItemAt(instance, 0);

        } finally {
            initialized = true;
        }
        instanceBox.setSelectedIndex(0);
    }

    /**
     * Lets the user pick a location starting from resolvePath. It succeeds only when Settings
     * finds an InstallRecord there.
     */
    private boolean openExistingDirectory() {
        Path initial = resolvePath();
        File file = FileDialogs2.choose(DialogMode.OPEN_ONE, initial.toFile(), new LocalizedText(STRINGS[68]));
        try {
            if (file == null) {
                return false;
            }
        } catch (HeadlessException ex) {
            throw ex;
        }
        try {
            if (Settings.find(file.toPath(), InstallRecord.class, InstallRecord.DEFAULT_PATH) == null) {
                return false;
            }
        } catch (HeadlessException ex) {
            throw ex;
        }
        // The chosen path is turned into a file through BuildFlags.resolveDirectory before it is
        // applied.
        applyFile(BuildFlags.resolveDirectory(file, false));
        return true;
    }

    /**
     * Applies an install chosen as a file. A null selection does nothing.
     */
    private void applyFile(File selection) {
        try {
            if (selection == null) {
                return;
            }
        } catch (HeadlessException e) {
            throw e;
        }
        record = InstallRecord.forPath(selection.toPath(), true);
        Path dir = selection.toPath().getParent();

        // Writes the parent directory into the editor text. resolvePath prefers that text, so
        // later refreshes resolve to the same directory.
        instanceBox.getEditor().setItem(dir.toString());

        // applyPath replaces record with one built from the directory. The manifest load and the
        // field refresh below work on that new record.
        applyPath(dir);
        record.loadManifest();
        refreshPathFields();
    }

    /**
     * Opens a chooser with one extension filter, starting at resolvePath. It returns false when
     * the user does not confirm.
     */
    private boolean openProjectFile() {
        Path current = resolvePath();

        List<FileChooser.ExtensionFilter> filters = new ArrayList<>();
        filters.add(new FileChooser.ExtensionFilter(BundleMessages.lookup(STRINGS[27]),
                STRINGS[61]));

        ChooserResult result = FileDialogs2.choose(DialogMode.OPEN_ONE, current.toFile(), "", filters, null, new LocalizedText(STRINGS[41]));
        try {
            if (!result.isConfirmed()) {
                return false;
            }
        } catch (HeadlessException ex) {
            throw ex;
        }
        File file = result.getFile();
        // A chosen directory is resolved to a file first, so applyFile always gets a file whose
        // parent is the install directory.
        if (file.isDirectory()) {
            file = BuildFlags.resolveDirectory(file, false);
        }
        applyFile(file);
        return true;
    }

    /**
     * True only when the path is non-empty, is a directory, and resolveDirectory yields a non-null
     * file that exists. A plain file path gives false.
     */
    private boolean isExistingDirectory(Path target) {
        if (!CollectionUtils.isEmpty(target)) {
            File file = target.toFile();
            if (file.isDirectory()) {
                file = BuildFlags.resolveDirectory(file, false);
                try {
                    try {
                        return file != null && file.exists();
                    } catch (HeadlessException ex) {
                        throw ex;
                    }
                } catch (HeadlessException ex) {
                    throw ex;
                }
            }
        }
        return false;
    }

    /**
     * Applies the current path when it passes isExistingDirectory. The result tells refreshState
     * whether an install is available.
     */
    private boolean applyDirectoryIfValid() {
        Path candidate = resolvePath();
        try {
            if (isExistingDirectory(candidate)) {
                applyPath(candidate);
                record.loadManifest();
                refreshPathFields();
                return true;
            }
        } catch (HeadlessException e) {
            throw e;
        }
        return false;
    }

    /**
     * Text typed into the combo editor wins over the selected item. For example, a typed path is
     * returned even when a different instance is selected. With nothing typed and no instance
     * selected, FileUtil.EMPTY_PATH is returned, so the result is never null.
     */
    private @NotNull Path resolvePath() {
        Instance instance = selectedInstance();
        Path typed = Paths.get(instanceBox.getEditor().getItem().toString());
        try {
            if (!CollectionUtils.isEmpty(typed)) {
                return typed;
            }
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            if (instance != null) {
                return instance.getRootPath();
            }
        } catch (HeadlessException e) {
            throw e;
        }
        return FileUtil.EMPTY_PATH;
    }

    /**
     * Returns null when the combo selection is a typed String rather than an Instance.
     */
    private Instance selectedInstance() {
        Instance selected = null;
        Object selection = instanceBox.getSelectedItem();
        if (selection instanceof Instance) {
            selected = (Instance) selection;
        }
        return selected;
    }

    /**
     * Sets the status icon, summary text and colors. The colors go on the summary label and the
     * combo box, and the message is used as their tooltip.
     */
    private void updateStatus(boolean available) {
        int mode = BuildFlags.primaryMode();
        String message = null;
        Color color = null;

        // An available install shows black text, the OK icon, the record's name and version, and
        // the help tooltip. record is non-null here because applyDirectoryIfValid has just set it.
        if (available) {
            message = BundleMessages.lookup(STRINGS[99]);
            color = Color.BLACK;
            statusLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
            summary = record.getName() + STRINGS[64] + record.getVersion();
            helpLabel.setVisible(true);
            helpLabel.setToolTipText(YellowToolTip.buildTooltip(record));
        }
        // Runs when nothing is available, and also in mode 0 even after the block above. In those
        // cases it overrides the status with red text, the error icon and the fallback summary.
        if (!available || mode == 0) {
            message = BundleMessages.lookup(STRINGS[30]);
            color = Color.RED;
            statusLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[60], 12));
            summary = BundleMessages.lookup(STRINGS[2]);
            helpLabel.setVisible(false);
        }

        statusLabel.setToolTipText(message);
        summaryLabel.setForeground(color);
        summaryLabel.setText(summary);
        summaryLabel.setToolTipText(message);
        instanceBox.setForeground(color);
        instanceBox.setToolTipText(message);
    }

    /**
     * Does nothing before initialization. The name field is locked when settings are locked, and
     * the file radio is selected when settings report this record as installed.
     */
    private void updateFieldStates() {
        int mode = BuildFlags.primaryMode();
        try {
            if (!initialized) {
                return;
            }
            nameField.setEditable(!settings.isLocked());
        } catch (HeadlessException e) {
            throw e;
        }
        boolean active = settings.hasInstall(record);
        try {
            fileRadio.setSelected(active);

            // An installed record shows the folder row unless advanced options are hidden. In mode
            // non-zero it stops there. Otherwise, and for records that are not installed, the file
            // row's visibility is set the same way.
            if (active) {
                try {
                    folderRowPanel.setVisible(!settings.isAdvancedHidden());
                    if (mode != 0) {
                        return;
                    }
                } catch (HeadlessException e) {
                    throw e;
                }
            }
            try {
                fileRowPanel.setVisible(!settings.isAdvancedHidden());

            } catch (HeadlessException e) {
                throw e;
            }
        } catch (HeadlessException e) {
            throw e;
        }
    }

    /** Brings the dialog's fields and buttons in line with what was typed. */
    void updateState() {
        refreshState();
    }

    /**
     * Full revalidation after any change.
     */
    private void refreshState() {
        boolean nameValid = false;
        boolean pathsValid = false;
        if (!initialized) {
            return;
        }
        fileField.setEnabled(fileRadio.isSelected());
        folderField.setEnabled(folderRadio.isSelected());
        browseButton.setEnabled(folderRadio.isSelected());
        // Applies the typed or selected directory first, so the status, path fields and name check
        // all see the new record.
        boolean available = applyDirectoryIfValid();
        updateStatus(available);
        refreshPathFields();
        // validateName may rewrite the name field with the sanitized name.
        nameValid = validateName();
        pathsValid = updateControls(available && nameValid);
        // Confirm needs all three checks. For example, a valid directory with a blank name in mode
        // 0 gives nameValid false. updateControls(false) then disables the rows, and confirm stays
        // off.
        confirmButton.setEnabled(available && nameValid && pathsValid);
    }

    /**
     * A lighter check than refreshState: it neither applies the directory nor updates the status.
     * The directory is tested only when the name is valid, through short-circuit evaluation.
     */
    final void validateAndUpdate() {
        try {
            boolean nameValid = validateName();
            boolean pathsValid = nameValid && isExistingDirectory(resolvePath());
            // The return value is ignored. updateControls itself sets or clears confirm.
            updateControls(pathsValid);
        } catch (HeadlessException e) {
            throw e;
        }
    }

    /**
     * Enables the file and folder rows and decides whether the chosen target path can be used.
     */
    private boolean updateControls(boolean hasFolder) {
        int mode = BuildFlags.secondaryMode();
        if (!initialized) {
            return false;
        }
        fileField.setEnabled(fileRadio.isSelected());
        folderField.setEnabled(folderRadio.isSelected());
        browseButton.setEnabled(folderRadio.isSelected());

        // With a folder available, both radios are enabled and only the selected row's icon is
        // shown. updateFileRow then disables the other row, and updateTarget checks the selected
        // row's path.
        if (hasFolder) {
            fileRadio.setEnabled(true);
            folderRadio.setEnabled(true);
            // The file row checks getFolderPath, the path beside the install. The folder row
            // checks getFilePath, the custom or default target. In mode 0, confirm follows that
            // check directly.
            boolean useFile = fileRadio.isSelected();
            try {
                fileIconLabel.setVisible(useFile);
                folderIconLabel.setVisible(!useFile);
            } catch (HeadlessException e) {
                throw e;
            }
            try {
                updateFileRow(!useFile);
                if (useFile) {
                    boolean valid1 = updateTarget(useFile, fileIconLabel);
                    if (mode == 0) {
                        confirmButton.setEnabled(valid1);
                        return valid1;
                    }
                }
                boolean valid = updateTarget(useFile, folderIconLabel);
                if (mode == 0) {
                    confirmButton.setEnabled(valid);
                    return valid;
                }
            } catch (HeadlessException e) {
                throw e;
            }
        }
        // Without a folder, every path control and confirm is disabled, and false is returned.
        fileRadio.setEnabled(false);
        fileField.setEnabled(false);
        fileIconLabel.setVisible(false);
        folderRadio.setEnabled(false);
        folderField.setEnabled(false);
        browseButton.setEnabled(false);
        folderIconLabel.setVisible(false);
        confirmButton.setEnabled(false);
        return false;
    }

    /**
     * Disables the controls of the row that is not selected. With hide true (folder chosen), the
     * file field and icon are turned off and mode 0 stops there. With hide false (file chosen),
     * the folder field, browse button and folder icon are turned off.
     */
    private void updateFileRow(boolean hide) {
        int mode = BuildFlags.secondaryMode();
        try {
            if (hide) {
                fileField.setEnabled(false);
                fileIconLabel.setVisible(false);
                if (mode == 0) {
                    return;
                }
            }
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            folderField.setEnabled(false);
            browseButton.setEnabled(false);
            folderIconLabel.setVisible(false);
        } catch (HeadlessException e) {
            throw e;
        }
    }

    /**
     * Sets the label and confirm icons for one target and returns whether the project may be
     * written there.
     */
    private boolean updateTarget(boolean useFile, JLabel label) {
        int mode = BuildFlags.secondaryMode();
        boolean mayWrite = false;
        File file = null;
        // useFile means the file radio is selected, whose path comes from getFolderPath. This
        // matches the path createProject uses for that choice.
        if (useFile) {
            file = getFolderPath().toFile();
        } else {
            file = getFilePath().toFile();
        }
        try {
            if (file != null) {
                confirmButton.setText(licensed ? BundleMessages.lookup(STRINGS[78]) : BundleMessages.lookup(STRINGS[72]));

                // An existing target passes only if it is writable. A missing target passes,
                // because createProject will create it with mkdirs. For example, an existing
                // read-only directory gives canWrite false, the warning icon and a false return.
                boolean exists = file.exists();
                if (exists) {
                    label.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
                    label.setToolTipText(BundleMessages.lookup(STRINGS[46]));
                    confirmButton.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
                    mayWrite = file.canWrite();
                }
                if (!exists || mode != 0) {
                    label.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[86], 12));
                    label.setToolTipText(BundleMessages.lookup(STRINGS[113]));
                    confirmButton.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[51], 12));
                    mayWrite = true;
                }
            }

        } catch (HeadlessException e) {
            throw e;
        }
        try {
            // The warning icon and tooltip replace whatever was set above when writing is not
            // possible.
            if (!mayWrite) {
                label.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[56], 12));
                label.setToolTipText(BundleMessages.lookup(STRINGS[114]));
            }
        } catch (HeadlessException e) {
            throw e;
        }
        return mayWrite;
    }

    /**
     * Checks the name field and normalizes its text.
     */
    private boolean validateName() {
        int mode = BuildFlags.secondaryMode();
        String inputName = nameField.getText();
        try {
            // A blank or whitespace-only name gets the error icon. In mode 0 this returns false
            // before any sanitizing.
            if (inputName.trim().equals("")) {
                nameIconLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[60], 12));
                nameIconLabel.setToolTipText(BundleMessages.lookup(STRINGS[103]));
                if (mode == 0) {
                    return false;
                }
            }
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            // The sanitized name is stored as the default name and written back into the field, so
            // what the user typed is normalized on each refresh.
            projectName = AppContext2.sanitize(inputName);
            settings.setDefaultName(projectName);
            nameField.setText(projectName);
            // A name that ProfileStore reports as in use for this record still returns true in
            // mode 0. Only the icon and tooltip differ.
            if (record != null && ProfileStore.nameInUse(settings.getProfileDir(), settings.getDefaultPrefix(), record)) {
                nameIconLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[67], 12));
                nameIconLabel.setToolTipText(BundleMessages.lookup(STRINGS[23]) + projectName + BundleMessages.lookup(STRINGS[66]));
                if (mode == 0) {
                    refreshPathFields();
                    return true;
                }
            }
            nameIconLabel.setIcon(IconLoader.loadIconFromDir(STRINGS[77], STRINGS[51], 12));
            nameIconLabel.setToolTipText(BundleMessages.lookup(STRINGS[96]) + projectName + BundleMessages.lookup(STRINGS[102]));
        } catch (HeadlessException e) {
            throw e;
        }
        // Any name that was not blank ends here as valid, after the path fields are refreshed to
        // reflect it.
        refreshPathFields();
        return true;
    }

    /**
     * The folder field shows the custom or default target and the file field shows the path beside
     * the install. The rows are swapped relative to their getter names, matching how updateTarget
     * and createProject pick paths.
     */
    private void refreshPathFields() {
        folderField.setText(getFilePath().toString());
        fileField.setText(getFolderPath().toString());
    }

    /**
     * Resolves the project path beside the record's install path. With no record and mode
     * non-zero, FileUtil.EMPTY_PATH is returned instead.
     */
    private Path getFolderPath() {
        int mode = BuildFlags.primaryMode();
        if (record == null) {
            if (mode != 0) {
                return FileUtil.EMPTY_PATH;
            }
        }
        return settings.resolveProjectPath(record, false, record.getInstallPath().toString());
    }

    private Path getFilePath() {
        String targetDirString = getTargetDirString();
        return settings.resolveProjectPath(record, false, targetDirString);
    }

    /**
     * Returns chosenPath when it is not blank, otherwise the settings default directory as text.
     */
    private String getTargetDirString() {
        String customPath = chosenPath;
        try {
            if (!CollectionUtils.isBlank(customPath)) {
                return customPath;
            }
        } catch (HeadlessException e) {
            throw e;
        }
        return settings.getDefaultDir().toString();
    }

    /**
     * Relabels every widget for the current locale, then calls refreshState.
     */
    private void refreshTexts() {
        int mode = BuildFlags.secondaryMode();
        currentLanguage = getLocale().getLanguage();
        try {
            // A locale with no language code falls back to the table entry STRINGS[26].
            if (currentLanguage.equals("")) {
                currentLanguage = STRINGS[26];
            }
        } catch (HeadlessException e) {
            throw e;
        }
        String subtitle;
        try {
            languageCode = currentLanguage;

            String title = licensed ? BundleMessages.lookup(STRINGS[75]) : BundleMessages.lookup(STRINGS[97]);

            setTitle(title);

            // The subtitle is a format pattern whose argument is a localized edition name followed
            // by a space. The argument comes from the license handler's edition when one exists,
            // and from STRINGS[118] otherwise.
            subtitle = BundleMessages.lookup(STRINGS[63]);
            LicenseHandler licenseHandler = settings.getLicenseHandler();

            boolean editionShown = false;
            if (licenseHandler != null) {
                Edition edition = licenseHandler.getEdition();
                subtitle = String.format(subtitle, LocalizedText.format(edition.getKey(), new Object[0]) + " ");
                editionShown = mode == 0;
            }
            if (!editionShown) {
                subtitle = String.format(subtitle, LocalizedText.format(STRINGS[118], new Object[0]) + " ");
            }
        } catch (HeadlessException e) {
            throw e;
        }
        try {
            subtitleLabel.setText(subtitle);
            versionLabel.setToolTipText(BundleMessages.lookup(STRINGS[91]) + settings.getVersion());
            browseProjectButton.setToolTipText(BundleMessages.lookup(STRINGS[42]));
            // Null when the dialog is not licensed, because buildTopRow returned before creating
            // this button.
            if (openProjectButton != null) {
                openProjectButton.setToolTipText(BundleMessages.lookup(STRINGS[28]));
            }
        } catch (HeadlessException e) {
            throw e;
        }
        nameField.setToolTipText(BundleMessages.lookup(STRINGS[73]));
        nameLabel.setText(BundleMessages.lookup(STRINGS[33]));
        fileField.setToolTipText(BundleMessages.lookup(STRINGS[19]));
        browseButton.setToolTipText(BundleMessages.lookup(STRINGS[24]));
        folderField.setToolTipText(BundleMessages.lookup(STRINGS[29]));
        cancelButton.setText(BundleMessages.lookup(STRINGS[8]));
        confirmButton.setText(BundleMessages.lookup(STRINGS[53]));
        fileRadio.setText(BundleMessages.lookup(STRINGS[89]));
        folderRadio.setText(BundleMessages.lookup(STRINGS[34]));
        // Runs last, so the validity pass can replace the confirm text and icons set above with
        // those updateTarget chooses.
        refreshState();
    }

    /**
     * Applies the dialog's choices and closes it.
     */
    private void createProject() {
        int mode = BuildFlags.secondaryMode();
        try {
            // Applies the language picked in the dialog before the settings are flushed.
            if (!languageCode.equals("")) {
                try {
                    AppContext2.applyLanguage(languageCode);
                } catch (HeadlessException e) {
                    throw e;
                }
            }
            settings.flush();

            projectName = nameField.getText().trim();
            store.setPath(projectName);
            // The file radio selects the path beside the install, and the folder radio selects the
            // custom or default target. These are the same paths the read-only fields show.
            Path projectPath = fileRadio.isSelected() ? getFolderPath() : getFilePath();

            File projectDir = projectPath.toFile();

            try {
                boolean checkContents = true;
                // A missing directory is created. In mode 0 a newly created directory skips the
                // non-empty check.
                if (!projectDir.exists()) {
                    try {
                        projectDir.mkdirs();
                        checkContents = mode != 0;
                    } catch (HeadlessException ex) {
                        throw ex;
                    }
                }
                try {
                    // An existing non-empty directory asks the user only when settings ask for
                    // that warning.
                    if (checkContents && projectDir.list().length > 0 && settings.shouldWarnNonEmpty()) {
                        String message = BundleMessages.lookup(STRINGS[70]) + "\n" +
                                projectPath + "\n" +
                                BundleMessages.lookup(STRINGS[92]);
                        System.out.println(message);

                        int choice = JOptionPane.showConfirmDialog(this,
                                message,
                                BundleMessages.lookup(STRINGS[49]),
                                JOptionPane.OK_CANCEL_OPTION);

                        // Cancel empties the path, which makes the check below return. The dialog
                        // stays open and created stays false.
                        if (choice == JOptionPane.CANCEL_OPTION) {
                            projectPath = FileUtil.EMPTY_PATH;
                        }
                    }
                } catch (HeadlessException ex) {
                    throw ex;
                }
                if (CollectionUtils.isEmpty(projectPath)) {
                    return;
                }
            } catch (HeadlessException e) {
                throw e;
            }
            store.setPath(projectName);
            Instance instance = store.getOrCreate(settings, record);
            boolean defaultDirSaved = false;
            try {
                // The instance stores the directory and whether the file radio was used. applyPath
                // reads the enabled flag back when this install is chosen again.
                instance.setInstanceDir(projectPath);
                instance.setEnabled(fileRadio.isSelected());
                // With the file radio in mode 0, the last directory is set to a fixed table entry
                // and the description is left unchanged. Otherwise both get the target directory
                // text, which applyPath later restores into chosenPath.
                if (fileRadio.isSelected()) {
                    settings.setLastDir(STRINGS[40]);
                    defaultDirSaved = mode == 0;
                }
            } catch (HeadlessException e) {
                throw e;
            }
            if (!defaultDirSaved) {
                String description = getTargetDirString();
                settings.setLastDir(description);
                instance.setDescription(description);
            }
            // Marks success and closes the dialog, which lets the constructor's setVisible(true)
            // return to the caller.
            created = true;
            setVisible(false);
            dispose();
        } catch (HeadlessException e) {
            // A HeadlessException here hides the dialog, logs the exception at debug level and
            // ends the process with status -1.
            setVisible(false);
            Log.LOGGER.debug(Log.describe(e));
            System.exit(-1);
        }
    }

    /**
     * Required by ChangeListener2. This dialog does nothing when a change event arrives.
     */
    @Override
    public void onChange(EventData event) {
    }

    // Decodes the string table: each chunk is XOR-ed with a per-section key and a 7-value cycle.
    static {
        String[] strings = new String[120];
        int index = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '\u0013';
        int offset = -1;
        int key = 22;
        boolean secondSection = false;

        // Every entry starts as a non-null String, so any index the loop does not reach still
        // holds a usable value.
        java.util.Arrays.fill(strings, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            String part = data.substring(offset, offset + chunkLength);
            char[] chars = part.toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 9;
                        break;
                    case 2:
                        mask = 69;
                        break;
                    case 3:
                        mask = 9;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 81;
                        break;
                    default:
                        mask = 78;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                pos++;
            } while (pos < chars.length);
            // Each decoded chunk is interned and stored at the next index, in order.
            strings[index++] = new String(chars).intern();

            // The character right after a chunk gives the length of the next one. Once the offset
            // passes the end of the data, the first section is replaced by the second with its own
            // key and first chunk length, and the loop ends after that second section.
            offset += chunkLength;
            if (offset < dataLength) {
                chunkLength = data.charAt(offset);
                continue;
            }
            if (secondSection) {
                break;
            }
            data = "";
            dataLength = "".length();
            chunkLength = '&';
            offset = -1;
            key = 38;
            secondSection = true;
        }
        // The finished table is published, then the two hint constants are copied out of it.
        STRINGS = strings;
        HINT_VALUE = STRINGS[32];
        HINT_KEY = STRINGS[77];
    }
}
