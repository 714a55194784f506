package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Callable;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.ToolTipManager;
import javax.swing.UIManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Position;

import net.miginfocom.swing.MigLayout;

/**
 * Modal settings dialog with General, Sharing, Bindings, Interface and System tabs.
 */
public class SettingsDialog extends JDialog implements ChangeListener2, KeyHandler {

    private static final long serialVersionUID = 1L;

    protected DockView getContext() {return session;}

    /**
     * Escape key listener: asks for confirmation before closing
     */
    ActionListener escapeListener = e -> confirmClose();

    /**
     * Mutable state flags
     * initialized: Controls set up
     * updating: Controls are being filled from the settings
     * *Changed: Directory change flags
     */
    private boolean initialized = false;
    @Deprecated boolean updating = false;
    boolean bindingsDirChanged = false;
    boolean backupDirChanged = false;
    boolean dataDirChanged = false;
    private JButton applyButton;
    /**
     * Settings have unsaved modifications
     */
    boolean dirty = false;
    protected JList<?> sectionList = null;
    protected int lastSelectedIndex = 0;
    protected ListSelectionListener sectionSelectionListener = null;
    @NotNull private final JTabbedPane tabs;
    private JTextField currentDirField;
    private JTextField profileField;
    private JTextField configPathField;
    private JTextField rootPathField;
    private JCheckBox enableSharingCheckBox;
    private JButton resetButton;
    private JButton browseButton;
    private JTextField dataPathField;
    private JLabel statusLabel;
    private JPanel generalPanel;
    private LocaleComboBox languageCombo;
    private String initialPath = "";
    public String currentPath = "";
    @NotNull private final DockView session;
    @NotNull private final AppContext2 settings;
    private JCheckBox bindingsCheckBox;
    private JLabel bindingsLabel;
    private JTextField bindingsPathField;
    private JCheckBox exportCheckBox;
    private JCheckBox importCheckBox;
    private static int selectedTab = 0;
    private JCheckBox lockedCheckBox;
    private JCheckBox persistCheckBox;
    private JLabel headerLabel;
    private JTextField bindingsDirField;
    private JLabel bindingsIconLabel;
    private JLabel bindingsHeaderLabel;
    private JTextField backupDirField;
    private JLabel backupIconLabel;
    private JLabel backupHeaderLabel;
    @NotNull private final JPanel headerPanel;
    private JPanel sharingPanel;
    private PathSelectionPanel profilePathField;
    private String defaultTheme = LookAndFeelManager.defaultThemeName;
    @Nullable private FileWatcher installer;
    private JTextField activeProfileField;
    private JLabel modeLabel;
    private JRadioButton compactModeRadio;
    private JRadioButton defaultModeRadio;
    private JRadioButton fullModeRadio;
    /**
     * Validation callbacks for settings panels (return true if valid)
     * Registered in createBindingsTab()
     * Checked in saveSettings() before writing any settings
     */
    @NotNull private List<Callable<Boolean>> validators = new ArrayList<>();

    @NotNull private final Path configDir;

    private JLabel sectionLabel;
    /** Panel holding the persist checkbox */
    private JPanel advancedPanel;
    private boolean persistSettings;

    /**
     * Builds the tabs, loads the current settings and selects the last used tab.
     *
     * @param parent Parent window
     * @param session Session providing the settings
     */
    public SettingsDialog(Window parent, @NotNull DockView session) {
        super(parent, Dialog.ModalityType.APPLICATION_MODAL);
        addWindowListener(new WindowCloseListener(this));
        Binder.register(new WindowCloseHandler2(this));
        getContentPane().setLayout(new MigLayout("", strings[20], strings[35]));
        headerPanel = createHeaderPanel();
        tabs = new JTabbedPane(JTabbedPane.TOP);
        this.session = Objects.requireNonNull(session, strings[26]);
        this.settings = Session2.getContext();
        this.configDir = settings.getBackupDir();
        try {
            KeyStroke escapeStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
            getRootPane().registerKeyboardAction(escapeListener, escapeStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
            setSize(650, 720);
            setResizable(true);
            Log.LOGGER.debug(strings[108]);
            headerPanel.add(tabs);
            tabs.setFocusable(false);
            tabs.addChangeListener(new TabChangeListener(this));
            String fontFamily = strings[8];
            applyButton = createButtonBar(fontFamily);
            tabs.addTab(SettingsTab.GENERAL.title(), SettingsTab.GENERAL.icon(), createGeneralTab(fontFamily), null);
            tabs.addTab(SettingsTab.SHARING.title(), SettingsTab.SHARING.icon(), createSharingTab(fontFamily), null);
            tabs.addTab(SettingsTab.BINDINGS.title(), SettingsTab.BINDINGS.icon(), createBindingsTab(), null);
            tabs.addTab(SettingsTab.INTERFACE.title(), SettingsTab.INTERFACE.icon(), createInterfaceTab(fontFamily), null);
            tabs.addTab(SettingsTab.SYSTEM.title(), SettingsTab.SYSTEM.icon(), createSystemTab(), null);
            loadSettings();
            refreshFromSettings();
            applyLanguage();
            initialized = true;
            dirty = false;
            selectTab(selectedTab);
            setLocationRelativeTo(parent);
        } catch (Exception e) {
            Log.LOGGER.error(BundleMessages.lookup(strings[111]) + e.getMessage());
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }

    private JPanel createHeaderPanel() {
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout(0, 0));
        getContentPane().add(panel, strings[143]);
        return panel;
    }

    private SettingsPanel3 createBindingsTab() {
        SettingsPanel3 panel = new SettingsPanel3(getContext(), this::markDirty);
        validators.add(panel::commitChecked);
        return panel;
    }

    public boolean checkAllValid() {
        for (Callable<Boolean> validator : validators) {
            try {
                if (!Boolean.TRUE.equals(validator.call())) {
                    return false;
                }
            } catch (Exception ex) {
                Log.LOGGER.error(Log.stackTrace(ex));
                return false;
            }
        }
        return true;
    }

    /**
     * General tab - directory configuration (config, root, data, sharing)
     */
    private JPanel createGeneralTab(String fontFamily) {
        JPanel containerPanel = new JPanel();
        this.generalPanel = new JPanel();
        generalPanel.setPreferredSize(new Dimension(503, 90));
        JLabel title = new JLabel(BundleMessages.lookup(strings[72]));
        title.setOpaque(true);
        title.setFont(title.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        containerPanel.setLayout(new MigLayout("", strings[55], strings[67]));
        LabelledBorder border = new LabelledBorder(title, generalPanel, BorderFactory.createEtchedBorder());
        generalPanel.setBorder(border);
        containerPanel.add(generalPanel, strings[120]);
        generalPanel.setLayout(new MigLayout("", strings[54], strings[183]));
        JLabel profileLabel = new JLabel(BundleMessages.lookup(strings[146]));
        profileLabel.setToolTipText(BundleMessages.lookup(strings[41]));
        generalPanel.add(profileLabel, strings[42]);
        profileLabel.setFont(new Font(fontFamily, Font.ITALIC, 11));
        configPathField = new JTextField();
        generalPanel.add(configPathField, strings[10]);
        configPathField.setEnabled(false);
        configPathField.setEditable(false);
        configPathField.setToolTipText(BundleMessages.lookup(strings[43]));
        configPathField.setFont(new Font(fontFamily, Font.PLAIN, 11));
        configPathField.setColumns(10);
        configPathField.setBorder(BorderFactory.createCompoundBorder(configPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        enableSharingCheckBox = new JCheckBox(BundleMessages.lookup(strings[63]));
        enableSharingCheckBox.setEnabled(false);
        generalPanel.add(enableSharingCheckBox, strings[134]);
        enableSharingCheckBox.addActionListener(e -> {
            if (!updating) {
                dirty = true;
                refreshControls();
            }
        });
        String sharingPath = BundleMessages.lookup(strings[85]);
        enableSharingCheckBox.setToolTipText(strings[165] + sharingPath + strings[157]);
        enableSharingCheckBox.setFont(new Font(fontFamily, Font.PLAIN, 11));
        rootPathField = new JTextField();
        rootPathField.setToolTipText(BundleMessages.lookup(strings[158]));
        rootPathField.addKeyListener(new FlagKeyListener(this));
        generalPanel.add(rootPathField, strings[31]);
        rootPathField.setEnabled(false);
        rootPathField.setFont(new Font(fontFamily, Font.PLAIN, 11));
        rootPathField.setColumns(10);
        rootPathField.setBorder(BorderFactory.createCompoundBorder(rootPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        browseButton = new JButton("");
        browseButton.setIcon(IconLoader.loadIconFromDir(strings[167], strings[117], 24));
        generalPanel.add(browseButton, strings[170]);
        browseButton.addActionListener(e -> {
            File currInst = new File(rootPathField.getText());
            CustomFileChooser fc = new CustomFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setCurrentDirectory(currInst.getAbsoluteFile());
            fc.setSelectedFile(currInst.getAbsoluteFile());
            fc.setDialogTitle(BundleMessages.lookup(strings[30]));
            fc.setApproveButtonText(BundleMessages.lookup(strings[46]));
            int result = fc.showOpenDialog(this);
            requestFocus();
            switch (result) {
                case JFileChooser.APPROVE_OPTION -> {
                    if (fc.getSelectedFile() == null) break;
                    File selectedDir = fc.getSelectedFile().exists()
                            ? fc.getSelectedFile()
                            : new File(fc.getSelectedFile().getParent());
                    dirty = true;
                    rootPathField.setText(selectedDir.getAbsolutePath());
                    rootPathField.setToolTipText(rootPathField.getText());
                }
            }
            fc.removeAll();
            fc = null;
        });
        browseButton.setEnabled(false);
        dataPathField = new JTextField();
        dataPathField.addKeyListener(new HandlerFlagKeyListener(this));
        JLabel installDirLabel = new JLabel(BundleMessages.lookup(strings[168]));
        generalPanel.add(installDirLabel, strings[179]);
        installDirLabel.setToolTipText(null);
        installDirLabel.setFont(new Font(fontFamily, Font.ITALIC, 11));
        generalPanel.add(dataPathField, strings[128]);
        dataPathField.setToolTipText(BundleMessages.lookup(strings[140]));
        dataPathField.setFont(new Font(fontFamily, Font.PLAIN, 11));
        dataPathField.setColumns(10);
        dataPathField.setBorder(BorderFactory.createCompoundBorder(dataPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        JLabel sharingValidIconLabel = new JLabel("");
        sharingValidIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 14));
        sharingValidIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        sharingValidIconLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        generalPanel.add(sharingValidIconLabel, strings[21]);
        JLabel rootValidIconLabel = new JLabel("");
        rootValidIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 14));
        rootValidIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        rootValidIconLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        generalPanel.add(rootValidIconLabel, strings[17]);
        JLabel dataValidIconLabel = new JLabel("");
        dataValidIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 14));
        dataValidIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        dataValidIconLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        generalPanel.add(dataValidIconLabel, strings[106]);
        JButton dataBrowse = new JButton();
        dataBrowse.setIcon(IconLoader.loadIconFromDir(strings[167], strings[117], 24));
        dataBrowse.setMaximumSize(new Dimension(30, 30));
        dataBrowse.setEnabled(!settings.isDataDirFixed());
        generalPanel.add(dataBrowse, strings[131]);
        resetButton = new JButton(BundleMessages.lookup(strings[89]));
        generalPanel.add(resetButton, strings[138]);
        resetButton.setEnabled(false);
        dataBrowse.addActionListener(e -> {
            File currentData = new File(dataPathField.getText());
            CustomFileChooser fc = new CustomFileChooser();
            fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
            fc.setCurrentDirectory(currentData.getAbsoluteFile());
            fc.setSelectedFile(currentData.getAbsoluteFile());
            fc.setDialogTitle(BundleMessages.lookup(strings[105]));
            fc.setApproveButtonText(BundleMessages.lookup(strings[79]));
            int result = fc.showOpenDialog(this);
            requestFocus();
            switch (result) {
                case JFileChooser.APPROVE_OPTION -> {
                    if (fc.getSelectedFile() == null) break;
                    File selectedDir = fc.getSelectedFile().exists()
                            ? fc.getSelectedFile()
                            : new File(fc.getSelectedFile().getParent());
                    dirty = true;
                    dataDirChanged = true;
                    dataPathField.setText(selectedDir.getAbsolutePath());
                    dataPathField.setToolTipText(dataPathField.getText());
                }
            }
            fc.removeAll();
            fc = null;
        });
        JPanel projectPanel = new JPanel();
        projectPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        containerPanel.add(projectPanel, strings[106]);
        projectPanel.setLayout(new MigLayout("", strings[109], strings[97]));
        JLabel profileValidIconLabel = new JLabel("");
        projectPanel.add(profileValidIconLabel, strings[33]);
        profileValidIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[14], 24));
        profileValidIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        profileValidIconLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        statusLabel = new JLabel(strings[73]);
        projectPanel.add(statusLabel, strings[153]);
        statusLabel.setFont(new Font(fontFamily, Font.BOLD, 11));
        JLabel profileValidIconLabel2 = new JLabel("");
        projectPanel.add(profileValidIconLabel2, strings[127]);
        profileValidIconLabel2.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 14));
        profileValidIconLabel2.setHorizontalAlignment(SwingConstants.CENTER);
        profileValidIconLabel2.setFont(new Font(fontFamily, Font.PLAIN, 11));
        profileField = new JTextField("");
        projectPanel.add(profileField, strings[81]);
        profileField.setEnabled(false);
        profileField.setEditable(false);
        profileField.setFont(new Font(fontFamily, Font.PLAIN, 11));
        profileField.setColumns(10);
        profileField.setBorder(BorderFactory.createCompoundBorder(profileField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        Project2 project = Session2.context().project();
        String settingsRootPath = LocalizedText.format(strings[160]);
        profilePathField = new PathSelectionPanel(this, settings.getAppDir(), project.getProjectDir(), settingsRootPath, "", strings[23], true, true, false);
        projectPanel.add(profilePathField, strings[121]);
        UiStyles.setEnabledRecursively(profilePathField, false);
        JPanel rootPanel = new JPanel();
        rootPanel.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        containerPanel.add(rootPanel, strings[143]);
        rootPanel.setLayout(new MigLayout("", strings[112], strings[161]));
        headerLabel = new JLabel("");
        rootPanel.add(headerLabel, strings[149]);
        headerLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        JLabel rootLabel = new JLabel(BundleMessages.lookup(strings[76]));
        rootPanel.add(rootLabel, strings[169]);
        rootLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        currentDirField = new JTextField();
        rootPanel.add(currentDirField, strings[98]);
        currentDirField.setEditable(false);
        currentDirField.setToolTipText(BundleMessages.lookup(strings[66]));
        currentDirField.setFont(new Font(fontFamily, Font.BOLD, 14));
        currentDirField.setColumns(10);
        JTextField spareField = new JTextField();
        rootPanel.add(spareField, strings[113]);
        spareField.setEditable(false);
        spareField.setEnabled(false);
        spareField.setColumns(10);
        JPanel exportImportPanel = new JPanel();
        exportImportPanel.setBorder(new TitledBorder(UIManager.getBorder(strings[84]), BundleMessages.lookup(strings[181]), TitledBorder.LEADING, TitledBorder.TOP, null));
        exportImportPanel.setLayout(new MigLayout(strings[57], strings[151], strings[124]));
        exportCheckBox = new JCheckBox(BundleMessages.lookup(strings[56]));
        exportCheckBox.setEnabled(false);
        exportCheckBox.addActionListener(e -> { markDirty();
        });
        exportImportPanel.add(exportCheckBox, strings[1]);
        importCheckBox = new JCheckBox(BundleMessages.lookup(strings[82]));
        importCheckBox.setEnabled(false);
        importCheckBox.addActionListener(e -> { markDirty();
        });
        importCheckBox.setSelected(false);
        exportImportPanel.add(importCheckBox, strings[28]);
        containerPanel.add(exportImportPanel, strings[182]);
        return containerPanel;
    }

    private Component createSharingTab(String fontFamily) {
        JPanel panel = new JPanel();
        panel.setLayout(new MigLayout("", strings[147], strings[185]));
        JPanel sharingPanelContainer = new JPanel();
        sharingPanelContainer.setPreferredSize(new Dimension(503, 90));
        sharingPanelContainer.setBounds(3, 339, 581, 119);
        JLabel sharingTitle = new JLabel(BundleMessages.lookup(strings[92]));
        sharingTitle.setOpaque(true);
        sharingTitle.setFont(sharingTitle.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        sharingPanelContainer.setBorder(new LabelledBorder(sharingTitle, sharingPanelContainer, BorderFactory.createEtchedBorder()));
        panel.add(sharingPanelContainer, strings[119]);
        sharingPanelContainer.setLayout(new MigLayout(strings[96], strings[93], strings[16]));
        bindingsHeaderLabel = new JLabel(BundleMessages.lookup(strings[148]));
        bindingsHeaderLabel.setToolTipText(strings[114]);
        bindingsHeaderLabel.setFont(new Font(fontFamily, Font.ITALIC, 11));
        sharingPanelContainer.add(bindingsHeaderLabel, strings[44]);
        bindingsIconLabel = new JLabel("");
        bindingsIconLabel.setIcon(IconLoader.loadIconFromDir(strings[139], strings[12], 14));
        bindingsIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        bindingsIconLabel.setFont(new Font(fontFamily, Font.PLAIN, 11));
        sharingPanelContainer.add(bindingsIconLabel, strings[175]);
        bindingsDirField = new JTextField();
        bindingsDirField.addKeyListener(new FilterFlagKeyListener(this));
        bindingsDirField.setFont(new Font(fontFamily, Font.PLAIN, 11));
        bindingsDirField.setColumns(10);
        bindingsDirField.setBorder(BorderFactory.createCompoundBorder(dataPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        sharingPanelContainer.add(bindingsDirField, strings[38]);
        JButton bindingsBrowse = new JButton("");
        sharingPanelContainer.add(bindingsBrowse, strings[71]);
        bindingsBrowse.setMaximumSize(new Dimension(30, 30));
        bindingsBrowse.setIcon(IconLoader.loadIconFromDir(strings[167], strings[173], 24));
        bindingsBrowse.setEnabled(!settings.isBindingsDirFixed());
        bindingsBrowse.addActionListener(e -> {
            session.getBinder().flush();
            File currentDir = new File(bindingsDirField.getText());
            LocalizedText dialogText = new LocalizedText(strings[178]);
            File dir = FileDialogs2.pickFile(DialogMode.OPEN_ONE, currentDir, dialogText);
            requestFocus();
            if (dir != null) {
                if (!dir.exists()) dir = dir.getParentFile();
                bindingsDirField.setText(dir.getAbsolutePath());
                dirty = true;
                bindingsDirChanged = true;
                refreshControls();
            }
        });
        JPanel checkBoxPanel = new JPanel();
        sharingPanelContainer.add(checkBoxPanel, strings[164]);
        checkBoxPanel.setLayout(new MigLayout(strings[57], strings[104], strings[11]));
        bindingsCheckBox = new JCheckBox(BundleMessages.lookup(strings[155]));
        bindingsCheckBox.setEnabled(false);
        checkBoxPanel.add(bindingsCheckBox, strings[58]);
        bindingsLabel = new JLabel(BundleMessages.lookup(strings[45]));
        checkBoxPanel.add(bindingsLabel, strings[59]);
        bindingsPathField = new JTextField();
        bindingsPathField.addKeyListener(new RedrawFlagKeyListener(this));
        checkBoxPanel.add(bindingsPathField, strings[47]);
        bindingsPathField.setColumns(10);
        JPanel backupPanel = new JPanel();
        backupPanel.setPreferredSize(new Dimension(503, 90));
        backupPanel.setBounds(3, 339, 581, 119);
        JLabel backupTitle = new JLabel(BundleMessages.lookup(strings[126]));
        backupTitle.setOpaque(true);
        backupTitle.setFont(backupTitle.getFont().deriveFont(Font.BOLD | Font.ITALIC));
        backupPanel.setBorder(new LabelledBorder(backupTitle, backupPanel, BorderFactory.createEtchedBorder()));
        panel.add(backupPanel, strings[176]);
        backupPanel.setLayout(new MigLayout(strings[57], strings[163], strings[37]));
        backupHeaderLabel = new JLabel(BundleMessages.lookup(strings[115]));
        backupHeaderLabel.setToolTipText(strings[60]);
        backupHeaderLabel.setFont(new Font(fontFamily, Font.ITALIC, 11));
        backupPanel.add(backupHeaderLabel, strings[70]);
        backupIconLabel = new JLabel();
        backupIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 14));
        backupIconLabel.setHorizontalAlignment(SwingConstants.CENTER);
        backupPanel.add(backupIconLabel, strings[130]);
        backupDirField = new JTextField();
        backupDirField.addKeyListener(new GroupFlagKeyListener(this));
        backupDirField.setFont(new Font(fontFamily, Font.PLAIN, 11));
        backupDirField.setColumns(10);
        backupDirField.setBorder(BorderFactory.createCompoundBorder(dataPathField.getBorder(), BorderFactory.createEmptyBorder(0, 5, 0, 0)));
        backupPanel.add(backupDirField, strings[113]);
        JButton backupBrowse = new JButton("");
        backupPanel.add(backupBrowse, strings[24]);
        backupBrowse.setMaximumSize(new Dimension(30, 30));
        backupBrowse.setIcon(IconLoader.loadIconFromDir(strings[167], strings[117], 24));
        backupBrowse.setEnabled(!settings.isBackupDirFixed());
        AbstractUi ui = AbstractUi.current();
        if (ui.findWatcher() != null) {
            backupPanel.add(new JLabel(BundleMessages.lookup(strings[40])), strings[0]);
            activeProfileField = new JTextField();
            activeProfileField.setEditable(false);
            activeProfileField.setText(ui.getWatcher().getTarget().getPath().toString());
            backupPanel.add(activeProfileField, strings[88]);
            activeProfileField.setColumns(10);
        }
        backupBrowse.addActionListener(e -> {
            session.getBinder().flush();
            File currentBackup = new File(backupDirField.getText());
            LocalizedText dialogText = new LocalizedText(strings[94]);
            File dir = FileDialogs2.pickFile(DialogMode.OPEN_ONE, currentBackup, dialogText);
            requestFocus();
            if (dir != null) {
                if (!dir.exists()) {
                    dir = dir.getParentFile();
                }
                backupDirField.setText(dir.getAbsolutePath());
            }
            dirty = true;
            backupDirChanged = true;
            refreshControls();
        });
        return panel;
    }

    /* ================================================================== */
    /* Tab: Interface (Mode, Theme, Language)                               */
    /* ================================================================== */

    /**
     * Interface tab - mode, theme, language and persistence settings
     *
     * @param fontFamily Font family name for consistency
     * @return panel for Interface settings
     */
    private Component createInterfaceTab(String fontFamily) {
        JPanel container = new JPanel();
        container.setLayout(new MigLayout("", strings[107], strings[77]));

        buildBindingSection(container, fontFamily);
        buildAdvancedSection(container);

        return container;
    }

    /**
     * Adds the advanced panel and its persist checkbox
     */
    protected void buildAdvancedSection(JPanel container) {
        addAdvancedPanel(container);
        addPersistCheckBox();
    }

    /**
     * Create advanced panel container
     */
    protected void addAdvancedPanel(JPanel container) {
        advancedPanel = new JPanel();
        container.add(advancedPanel, strings[159]);
        advancedPanel.setLayout(new MigLayout("", strings[9], strings[103]));
        TitledBorder advBorder = UiStyles.createTitledBorder(strings[150]);
        advancedPanel.setBorder(advBorder);
    }

    /**
     * Build UI mode radio buttons (compact, default, full)
     */
    protected void buildModeRadios() {
        ButtonGroup group = new ButtonGroup();
        compactModeRadio = new JRadioButton(BundleMessages.lookup(strings[53]));
        sharingPanel.add(compactModeRadio, strings[166]);
        defaultModeRadio = new JRadioButton(BundleMessages.lookup(strings[6]));
        sharingPanel.add(defaultModeRadio, strings[172]);
        fullModeRadio = new JRadioButton(BundleMessages.lookup(strings[177]));
        sharingPanel.add(fullModeRadio, strings[51]);
        group.add(compactModeRadio);
        group.add(defaultModeRadio);
        group.add(fullModeRadio);
        compactModeRadio.addActionListener(this::onModeChanged);
        defaultModeRadio.addActionListener(this::onModeChanged);
        fullModeRadio.addActionListener(this::onModeChanged);
        selectModeRadio();
    }

    /**
     * Select the mode radio matching the session mode
     *
     * Default: Default mode
     */
    protected void selectModeRadio() {
        if (session.getMode() == 16) {
            compactModeRadio.setSelected(true);
            return;
        }
        if (session.getMode() == 48) {
            fullModeRadio.setSelected(true);
            return;
        }
        defaultModeRadio.setSelected(true);
    }

    /**
     * Add the locked checkbox (disabled, always selected)
     */
    protected void addLockedCheckBox() {
        lockedCheckBox = new JCheckBox(BundleMessages.lookup(strings[144]));
        lockedCheckBox.setEnabled(false);
        lockedCheckBox.setSelected(true);
        sharingPanel.add(lockedCheckBox, strings[171]);
    }

    /** Add the checkbox that turns tooltips on and off */
    protected void addTooltipCheckBox() {
        JCheckBox tooltipCheckBox = new JCheckBox(BundleMessages.lookup(strings[91]));
        tooltipCheckBox.addActionListener(createBoxListener(tooltipCheckBox));
        tooltipCheckBox.setSelected(true);
        sharingPanel.add(tooltipCheckBox, strings[86]);
    }

    /**
     * Add UI Mode label
     */
    protected void addModeLabel() {
        modeLabel = new JLabel(BundleMessages.lookup(strings[68]));
        sharingPanel.add(modeLabel, strings[49]);
    }

    /**
     * Persist settings checkbox, initialized from the application context
     */
    protected void addPersistCheckBox() {
        persistCheckBox = new JCheckBox(BundleMessages.lookup(strings[154]));
        persistCheckBox.addActionListener(createPersistListener());
        persistCheckBox.setSelected(AppContext.current().shouldPersist());
        persistSettings = persistCheckBox.isSelected();
        advancedPanel.add(persistCheckBox, strings[25]);
    }

    /**
     * Create persist checkbox action listener
     *
     * @return ActionListener for persist checkbox
     */
    private ActionListener createPersistListener() {
        return e -> {
            persistSettings = persistCheckBox.isSelected();
            markDirty();
        };
    }

    /**
     * Create tooltip checkbox action listener
     *
     * @param box Checkbox to monitor
     * @return ActionListener bound to checkbox
     */
    protected ActionListener createBoxListener(JCheckBox box) {
        return e -> {
            markDirty();
            ToolTipManager.sharedInstance().setEnabled(box.isSelected());
        };
    }

    /**
     * Build the appearance panel (language, tooltips, lock, theme list, mode)
     */
    protected void buildBindingSection(JPanel container, String fontFamily) {
        addSharingPanel(container);
        addLanguageLabel();
        addLanguageCombo();
        addTooltipCheckBox();
        addLockedCheckBox();
        buildListSection(fontFamily);
        addModeLabel();
        buildModeRadios();
    }

    /** Create sharing panel container */
    protected void addSharingPanel(JPanel container) {
        sharingPanel = new JPanel();
        container.add(sharingPanel, strings[19]);
        sharingPanel.setLayout(new MigLayout("", strings[29], strings[18]));
        TitledBorder bindingsBorder = UiStyles.createTitledBorder(strings[162]);
        sharingPanel.setBorder(bindingsBorder);
    }

    /** Add locale ComboBox */
    protected void addLanguageCombo() {
        languageCombo = new LocaleComboBox();
        languageCombo.addActionListener(createLanguageListener());
        sharingPanel.add(languageCombo, strings[133]);
    }

    /** Add language label */
    protected void addLanguageLabel() {
        JLabel langLabel = new JLabel(BundleMessages.lookup(strings[101]));
        sharingPanel.add(langLabel, strings[27]);
    }

    /** Language change listener - apply via BundleMessages, then refresh UI strings */
    protected ActionListener createLanguageListener() {
        return e -> {
            if (!initialized) return;
            String code = languageCombo.getSelectedCode();
            currentPath = code;
            Locale locale = new Locale.Builder().setLanguage(code).build();
            BundleMessages.applyLocale(locale);
            Binder.publish(locale);
            JOptionPane.showMessageDialog(this, BundleMessages.lookup(strings[87]), BundleMessages.lookup(strings[122]), JOptionPane.INFORMATION_MESSAGE);
            markDirty();
            applyLanguage();
        };
    }

    /** Build theme selection JList and label */
    protected void buildListSection(String fontFamily) {
        addListLabel();
        createSectionList(fontFamily);
    }

    /** Create theme selection JList */
    protected void createSectionList(String fontFamily) {
        sectionList = new JList<>(LookAndFeelManager.themeClassNames);
        sectionList.setFont(new Font(fontFamily, Font.PLAIN, 12));
        sectionList.setBorder(new EtchedBorder(EtchedBorder.LOWERED, null, null));
        sectionList.setSelectedIndex(0);
        sectionList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        sectionSelectionListener = createListSelectionListener();
        sectionList.addListSelectionListener(sectionSelectionListener);
        sharingPanel.add(sectionList, strings[5]);
    }

    /** Add list label */
    protected void addListLabel() {
        JLabel listLabel = new JLabel(BundleMessages.lookup(strings[152]));
        sharingPanel.add(listLabel, strings[156]);
    }

    /** Theme list listener; restores the last selection when the list is cleared */
    protected ListSelectionListener createListSelectionListener() {
        return e -> {
            if (e.getValueIsAdjusting()) return;
            if (!updating) {
                dirty = true;
            }
            if (sectionList.getSelectedIndex() == -1) {
                sectionList.setSelectedIndex(lastSelectedIndex);
                return;
            }
            if (lastSelectedIndex != sectionList.getSelectedIndex()) {
                markDirty();
                lastSelectedIndex = sectionList.getSelectedIndex();
                SwingUtilities.invokeLater(this::refreshLookAndFeel);
            }
        };
    }

    /** Create and attach button bar (OK Cancel) to dialog */
    private JButton createButtonBar(String fontFamily) {
        JPanel buttonPanel = new JPanel();
        buttonPanel.setBorder(null);
        buttonPanel.setBounds(0, 513, 589, 37);
        JButton btnOk = new JButton(BundleMessages.lookup(strings[62]));
        btnOk.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 24));
        btnOk.setFont(new Font(fontFamily, Font.BOLD, 11));
        btnOk.addActionListener(e -> closeDialog(true));
        JButton btnCancel = new JButton(BundleMessages.lookup(strings[52]));
        btnCancel.addActionListener(e -> confirmClose());
        buttonPanel.setLayout(new MigLayout("", strings[50], strings[118]));
        btnCancel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[64], 24));
        btnCancel.setActionCommand(strings[174]);
        buttonPanel.add(btnCancel, strings[143]);
        btnOk.setActionCommand(strings[123]);
        buttonPanel.add(btnOk, strings[78]);
        getRootPane().setDefaultButton(btnOk);
        getContentPane().add(buttonPanel, strings[106]);
        return btnOk;
    }

    /* ================================================================== */
    /* Tab: System                                                         */
    /* ================================================================== */

    /**
     * Build System tab: radio options, three disabled value fields, a disabled checkbox
     * and the unit settings panel
     */
    private JPanel createSystemTab() {
        JPanel panel = new JPanel();
        panel.setBorder(new TitledBorder(UIManager.getBorder(strings[129]), BundleMessages.lookup(strings[141]), TitledBorder.LEADING, TitledBorder.TOP, null));
        panel.setLayout(new MigLayoutProvider().setColumnConstraints(strings[36]).setRowConstraints(strings[187]).createLayout());
        JRadioButton r1 = new JRadioButton(BundleMessages.lookup(strings[15]));
        r1.setSelected(true);
        panel.add(r1, strings[99]);
        JRadioButton r2 = new JRadioButton(BundleMessages.lookup(strings[3]));
        r2.setEnabled(false);
        panel.add(r2, strings[65]);
        panel.add(new JLabel(BundleMessages.lookup(strings[4])), strings[184]);
        panel.add(new JLabel(strings[180]), strings[34]);
        JTextField scaleField = new JTextField();
        scaleField.setEnabled(false);
        scaleField.setText("");
        scaleField.setHorizontalAlignment(JTextField.RIGHT);
        scaleField.setColumns(10);
        panel.add(scaleField, strings[95]);
        panel.add(new JLabel(strings[186]), strings[90]);
        JTextField sizeField = new JTextField();
        sizeField.setEnabled(false);
        sizeField.setText("");
        sizeField.setHorizontalAlignment(JTextField.RIGHT);
        sizeField.setColumns(10);
        panel.add(sizeField, strings[83]);
        panel.add(new JLabel(strings[74]), strings[61]);
        JTextField widthField = new JTextField();
        widthField.setEnabled(false);
        widthField.setText("");
        widthField.setHorizontalAlignment(JTextField.RIGHT);
        widthField.setColumns(10);
        panel.add(widthField, strings[32]);
        JCheckBox persistentCheckBox = new JCheckBox(BundleMessages.lookup(strings[102]));
        persistentCheckBox.setEnabled(false);
        panel.add(persistentCheckBox, strings[80]);
        UnitSettingsPanel unitPanel = new UnitSettingsPanel();
        panel.add(unitPanel, strings[75]);
        return panel;
    }

    /* ================================================================== */
    /* Mode Change Handler                                                 */
    /* ================================================================== */

    /**
     * Handle UI mode radio button change
     *
     * Workflow:
     *   1. If the selected mode equals the current one, return
     *   2. Update the session mode and store it
     *   3. Reload the config, reset defaults, reapply the theme and styles
     *   4. Repaint the session component tree and mark the settings dirty
     *
     * @param e ActionEvent from mode radio button
     */
    public void onModeChanged(ActionEvent e) {
        if (fullModeRadio.isSelected()) {
            if (session.getMode() == 48) return;
            session.setMode(48);
        } else if (compactModeRadio.isSelected()) {
            if (session.getMode() == 16) return;
            session.setMode(16);
        } else {
            if (session.getMode() == 32) return;
            session.setMode(32);
        }
        // Persist to settings
        AppContext2.setMode(session.getMode());
        session.reloadConfig();
        session.resetDefaults();
        String activeTheme = LookAndFeelManager.getSelectedTheme();
        LookAndFeelManager.selectThemeByName(LookAndFeelManager.themeNames[8]);
        LookAndFeelManager.selectThemeByName(activeTheme);
        session.applyStyles();
        SwingUtilities.updateComponentTreeUI(session.getRootComponent());
        markDirty();
    }

    /* ================================================================== */
    /* Core Methods                                                        */
    /* ================================================================== */

    @Override
    public void dispose() {
        session.getBinder().unregister(this);
        super.dispose();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            session.getBinder().register(this);
        } else {
            session.getBinder().unregister(this);
        }
        super.setVisible(visible);
    }

    /** Mark settings as dirty (not updating) and enable Apply button */
    public void markDirty() {
        if (updating) return;
        dirty = true;
        if (applyButton != null) {
            applyButton.setEnabled(true);
        }
    }

    public void loadSettings() {
        updating = true;
        try {
            Project2 project = Session2.context().project();
            try {
                dirty = false;
                bindingsDirChanged = false;
                dataDirChanged = false;
                applyButton.setEnabled(false);
                if (initialPath.isEmpty()) {
                    initialPath = AppContext2.currentPath();
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }
            currentPath = initialPath;
            rootPathField.setText(settings.getPathFor(project));
            rootPathField.setToolTipText(rootPathField.getText());
            enableSharingCheckBox.setSelected(settings.isSharingEnabled());
            dataPathField.setText(settings.getDataPath(project).toString());
            dataPathField.setToolTipText(dataPathField.getText());
            Settings props = AppContext4.getSettings();
            profilePathField.setPathText(props.getBasePath().toString());
            String bindingsPath = settings.getBindingsPath();
            if (bindingsPath.isEmpty())
                bindingsPath = settings.getRootPath();
            bindingsPathField.setText(bindingsPath);
            exportCheckBox.setSelected(false);
            importCheckBox.setSelected(false);
        } catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
        refreshFromSettings();
    }

    private boolean saveSettings() {
        try {
            if (!checkAllValid()) {
                return false;
            }
            // Path Validation
            String cannotCreateDir = LocalizedText.format(strings[2]);
            String status = "";
            File rootFile = new File(rootPathField.getText());
            if (!rootFile.exists()) {
                try {
                    rootFile.mkdirs();
                } catch (Exception ex) {
                    status += "\n" + cannotCreateDir + rootFile.getAbsolutePath();
                    Log.LOGGER.error(status);
                }
            }
            File dataDir = new File(dataPathField.getText());
            if (!dataDir.exists()) {
                try {
                    dataDir.mkdirs();
                } catch (Exception ex) {
                    status += "\n" + cannotCreateDir + dataDir.getAbsolutePath();
                    Log.LOGGER.error(status);
                }
            }
            if (!dataDir.exists()) {
                try {
                    dataDir.mkdirs();
                } catch (Exception ex) {
                    status += "\n" + cannotCreateDir + dataDir.getAbsolutePath();
                    Log.LOGGER.error(status);
                }
            }
            try {
                settings.setRootDir(rootPathField.getText());
                settings.setSharingEnabled(String.valueOf(enableSharingCheckBox.isSelected()));
                if (!settings.isDataDirFixed())
                    settings.setDataDir(dataPathField.getText());
            } catch (Exception ex) {
                throw unwrapException(ex);
            }
            if (!bindingsDirField.getText().equalsIgnoreCase(settings.getBindingsDir().toString())) {
                File bindingsDir = new File(bindingsDirField.getText());
                if (!bindingsDir.exists()) {
                    try {
                        bindingsDir.mkdirs();
                        settings.setBindingsDir(bindingsDirField.getText());
                    } catch (Exception ex) {
                        status += "\n" + cannotCreateDir + "\n" + bindingsDir.getAbsolutePath();
                        Log.LOGGER.error(status);
                    }
                } else {
                    try {
                        settings.setBindingsDir(bindingsDirField.getText());
                    } catch (Exception ex) {
                        throw unwrapException(ex);
                    }
                }
            }
            try {
                settings.setBindingsEnabled(String.valueOf(bindingsCheckBox.isSelected()));
                if (!settings.isBindingsPathFixed()) {
                    settings.setBindingsPath(bindingsPathField.getText());
                }
            } catch (Exception ex) {
                throw unwrapException(ex);
            }
            if (!backupDirField.getText().equalsIgnoreCase(settings.getBackupDir().toString())) {
                File backupDir = new File(backupDirField.getText());
                if (!backupDir.exists()) {
                    status += "\n" + LocalizedText.format(strings[145]) + "\n" + backupDir.getAbsolutePath();
                    Log.LOGGER.error(status);
                } else {
                    try {
                        settings.setBackupDir(backupDirField.getText());
                    } catch (Exception ex) {
                        throw unwrapException(ex);
                    }
                }
            }
            AppContext3 ctx = getContext().getBinder();
            try {
                ctx.setExportEnabled(exportCheckBox.isSelected());
                ctx.setImportEnabled(importCheckBox.isSelected());
                initialPath = AppContext2.currentPath();
                if (status.isEmpty()) return true;
            } catch (Exception ex) {
                throw unwrapException(ex);
            }
            JOptionPane.showMessageDialog(this, status, strings[48], JOptionPane.ERROR_MESSAGE);
            return false;
        } catch (Throwable thrown) {
            throw reThrow(thrown);
        }
    }

    /**
     * Close dialog with save option
     *
     * If saved=true: Persist all settings; stays open if validation fails
     * If saved=false: Save the layout and reload the previous settings
     * Then dispose
     *
     * @param saved Save settings
     */
    private void closeDialog(boolean saved) {
        if (saved) {
            if (!saveSettings()) {
                setDefaultCloseOperation(0);
                return;
            }
            if (!currentPath.equals(initialPath)) AppContext2.setCurrentPath(currentPath);
            if (defaultTheme != null) {
                settings.setTheme(defaultTheme);
            }
            AppContext2.store().setPersist(persistSettings);
            AppContext.setStrength(StrengthSettings.getStrength());
            AppContext.setDetail((int) StrengthSettings.getDetail());
            AppContext.setChannel(MoveController.getMaxSpeed());
            AppContext.setWidth(session.widthSetting);
            AppContext.setHeight(session.heightSetting);
            AppContext.setDepth(session.depthSetting);
            AppContext.setOffset(session.offsetSetting);
            AppContext.setRadius(session.radiusSetting);
            Project2 project = Session2.context().project();
            File backupDirFile = settings.getBackupDir().toFile();
            AbstractUi ui = AbstractUi.current();
            installer = null;
            if (ui != null) installer = ui.getWatcher();
            if (installer != null && installer.watchPath(backupDirFile) == NodeResult.SUCCESS) {
                installer.unwatch(configDir);
            }
            settings.persist();
            settings.applyProject(project);
        } else {
            session.saveLayout();
            loadSettings();
        }
        dirty = false;
        dispose();
    }

    /**
     * Handle dialog close with dirty flag check
     *
     * If no changes: Close immediately (call closeDialog(false))
     * If changes exist: Show confirmation dialog:
     *   - YES: Save and close (call closeDialog(true))
     *   - NO: Discard and close (call closeDialog(false))
     *   - CANCEL: Return to dialog (don't close)
     */
    final void confirmClose() {
        int hasModified = 1;
        if (dirty) {
            hasModified = JOptionPane.showConfirmDialog(this, BundleMessages.lookup(strings[136]), BundleMessages.lookup(strings[39]), JOptionPane.YES_NO_CANCEL_OPTION);
        }
        switch (hasModified) {
            case JOptionPane.YES_OPTION ->
                closeDialog(true);
            case JOptionPane.NO_OPTION ->
                closeDialog(false);
            case JOptionPane.CANCEL_OPTION ->
                setDefaultCloseOperation(0);
            default -> {
            }
        }
    }

    /**
     * Apply the theme selected in the list
     *
     * Workflow:
     *   1. Select the theme at the list index in LookAndFeelManager
     *   2. Remember it as the theme to store
     *   3. Reload the session config, defaults and styles
     *   4. Update the UI component tree for all displayable windows
     *   5. Pack window and mark settings dirty
     *
     * Error handling: All exceptions caught and logged
     */
    public void refreshLookAndFeel() {
        try {
            LookAndFeelManager.selectThemeByName(LookAndFeelManager.themeNames[8]);
            LookAndFeelManager.applyThemeByIndex(lastSelectedIndex);
            defaultTheme = LookAndFeelManager.getSelectedTheme();
            session.reloadConfig();
            session.resetDefaults();
            session.applyStyles();
            // Update UI
            SwingUtilities.updateComponentTreeUI(session.getRootComponent());
            for (Window w : Window.getWindows()) {
                if (w.isDisplayable()) {
                    SwingUtilities.updateComponentTreeUI(w);
                }
            }
            pack();
            markDirty();
        } catch (Exception e) {
            Log.LOGGER.debug(Log.stackTrace(e));
        }
    }

    public void scrollToSelected(JList<?> list) {
        Rectangle bounds;
        int index = list.getLeadSelectionIndex();
        bounds = list.getCellBounds(index, index);
        if (bounds != null) list.scrollRectToVisible(bounds);
    }

    @Override public void onChange(EventData event) {
        // Any change marks the settings dirty and re-validates the controls
        dirty = true;
        refreshControls();
    }

    /**
     * Validate the path fields and enable the controls of the General tab accordingly
     */
    public void refreshControls() {
        boolean installIsValid = true;
        boolean validConfigDir = false;
        if (!initialized) return;
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        session.getRootComponent().setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        Log.info(strings[125]);
        if (!updating) {
            updating = true;
            // Compared by reference, so this block runs whatever the field holds
            if (profileField.getText().trim() != "") {
                InstallRecord originImage = Session2.context().get(InstallRecord.class);
                JLabel profileValidIconLabel = new JLabel();
                JLabel dataValidIconLabel = new JLabel();
                if (originImage != null) {
                    profileValidIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[100], 14));
                    profileValidIconLabel.setToolTipText(BundleMessages.lookup(strings[110]));
                    statusLabel.setText(originImage.getVersion() + strings[132] + originImage.getChannel());
                    statusLabel.setToolTipText(null);
                    profileField.setToolTipText(null);
                    dataValidIconLabel.setVisible(true);
                    dataValidIconLabel.setToolTipText(YellowToolTip.buildTooltip(originImage));
                    validConfigDir = true;
                } else {
                    profileValidIconLabel.setIcon(IconLoader.loadIconFromDir(strings[167], strings[7], 14));
                    profileValidIconLabel.setToolTipText(BundleMessages.lookup(strings[69]));
                    statusLabel.setForeground(Color.RED);
                    statusLabel.setToolTipText(BundleMessages.lookup(strings[116]));
                    profileField.setForeground(Color.RED);
                    profileField.setToolTipText(BundleMessages.lookup(strings[116]));
                    dataValidIconLabel.setVisible(false);
                }
            }
            String configText = currentDirField.getText().trim();
            boolean configDirExists = !configText.equals("");
            boolean dataPathValid = false;
            JLabel sharingValidIconLabel = new JLabel();
            JLabel dataValidIconLabel = new JLabel();
            if (configDirExists && validConfigDir) {
                // Root path controls depend on enableSharingCheckBox
                if (enableSharingCheckBox.isSelected()) {
                    resetButton.setEnabled(true);
                    rootPathField.setEnabled(true);
                    browseButton.setEnabled(true);
                    sharingValidIconLabel.setVisible(true);
                    dataPathValid = PathSelectionPanel.validateField(rootPathField, sharingValidIconLabel, "", "", false, false) != null;
                    installIsValid = dataPathValid;
                } else {
                    sharingValidIconLabel.setVisible(false);
                    resetButton.setEnabled(false);
                    rootPathField.setEnabled(false);
                    browseButton.setEnabled(false);
                }
                dataValidIconLabel.setVisible(true);
                dataPathValid = PathSelectionPanel.validateField(dataPathField, dataValidIconLabel, "", "", false, false) != null;
                if (dataDirChanged && !dataPathValid) {
                    installIsValid = false;
                }
            }
            boolean bindingsValid = PathSelectionPanel.validateField(bindingsDirField, bindingsIconLabel, "", "", false, false) != null;
            if (bindingsDirChanged && !bindingsValid)
                installIsValid = false;
            boolean backupValid = PathSelectionPanel.validateField(backupDirField, backupIconLabel, "", "", true, false) != null;
            if (backupDirChanged && !backupValid)
                installIsValid = false;
            updating = false;
        }
        applyButton.setEnabled(false);
        if (dirty && installIsValid) {
            applyButton.setEnabled(true);
        }
        setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        session.getRootComponent().setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
    }

    /**
     * updateTabIcons
     * Uses a different icon set for the selected tab than for the others
     */
    public void updateTabIcons() {
        selectedTab = tabs.getSelectedIndex();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            final String selector = (i != selectedTab) ? strings[137] : strings[13];
            final SettingsTab tabSpec = SettingsTab.fromIndex(i);
            if (tabSpec != null) {
                final ImageIcon icon = IconLoader.loadIconFromDir(strings[167] + selector, tabSpec.iconName(), 24);
                tabs.setIconAt(i, icon);
            }
        }
        tabs.repaint();
    }

    @NotNull
    public SettingsDialog selectTab(int index) {
        if (index > -1 && index < tabs.getTabCount()) {
            selectedTab = index;
            tabs.setSelectedIndex(selectedTab);
        }
        return this;
    }

    public void selectMatch(String searchKey) {
        try {
            int selectedIndex = sectionList.getNextMatch(searchKey, 0, Position.Bias.Forward);
            try {
                if (selectedIndex != -1) {
                    sectionList.setSelectedIndex(selectedIndex);
                    return;
                }
            } catch (Exception e) {
                throw unwrapException(e);
            }
            sectionList.clearSelection();
        } catch (Exception e) {
            Log.LOGGER.error(e);
        }
    }

    private void refreshFromSettings() {
        setTitle(BundleMessages.lookup(strings[142]));
        headerLabel.setText(BundleMessages.lookup(strings[135]));
        Project2 project = Session2.context().project();
        currentDirField.setText(settings.getRootPath());
        configPathField.setText(settings.getRelativeDir(project, false).toString());
        rootPathField.setText(settings.getPathFor(project));
        enableSharingCheckBox.setSelected(settings.isSharingEnabled());
        dataPathField.setText(settings.getDataPath(project).toString());
        dataPathField.setEnabled(!settings.isDataDirFixed());
        bindingsDirField.setText(settings.getBindingsDir().toString());
        bindingsDirField.setEnabled(!settings.isBindingsDirFixed());
        bindingsDirField.setToolTipText(bindingsDirField.getText());
        bindingsCheckBox.setSelected(settings.isBindingsEnabled());
        bindingsPathField.setText(settings.getBindingsPath());
        bindingsPathField.setEnabled(!settings.isBindingsPathFixed());
        backupDirField.setText(settings.getBackupDir().toString());
        backupDirField.setEnabled(!settings.isBackupDirFixed());
        backupDirField.setToolTipText(backupDirField.getText());
        updating = false;
        refreshControls();
    }

    private void applyLanguage() {
        updating = true;
        String current = BundleMessages.currentLocale().getLanguage();
        if (current.equals("")) {
            current = strings[22];
        }
        languageCombo.selectByCode(current);
        refreshControls();
        updating = false;
    }

    public void showAndFocus() {
        setVisible(true);
        toFront();
    }

    @Override public boolean handleKey(KeyEvent e) {
        return true;
    }

    private static Exception unwrapException(Exception e) {
        return e;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException reThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    private static final String[] strings;

    static {
        String[] decoded = new String[188];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '%';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            if (data.length() == 0) { strings = decoded; break; }
            int seed = 53;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int phase = -1;
            while (true) {
                int currentPhase = phase;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int position = 0;
                int key = seed;
                int ready;
                if (charCount <= 1) {
                    ready = 0;
                } else {
                    ready = 1;
                }
                while (true) {
                    if (ready != 0) {
                        if (charCount <= position) {
                            String value = new String(chars).intern();
                            switch (currentPhase) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    selectedTab = 0;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = "".length();
                                    chunkLength = '\u0003';
                                    offset = -1;
                                    break;
                            }
                            seed = 95;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            phase = 0;
                            break;
                        }
                        ready = 0;
                        continue;
                    }
                    int mask = key;
                    int at = position;
                    while (true) {
                        char original = chars[at];
                        int salt;
                        switch (position % 7) {
                            case 0:
                                salt = 109;
                                break;
                            case 1:
                                salt = 3;
                                break;
                            case 2:
                                salt = 65;
                                break;
                            case 3:
                                salt = 63;
                                break;
                            case 4:
                                salt = 22;
                                break;
                            case 5:
                                salt = 54;
                                break;
                            default:
                                salt = 72;
                                break;
                        }
                        chars[at] = (char) (original ^ (mask ^ salt));
                        position++;
                        if (key != 0) {
                            ready = 1;
                            break;
                        }
                        mask = key;
                        at = key;
                    }
                }
            }
        }
    }

}
