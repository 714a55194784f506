package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.util.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import bench.CollisionType;

import java.io.File;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * Main content panel for the application
 */
public class DockPanel extends BaseDockPanel {

    /** Current directory for file selection */
    @Nullable public static File currentDirectory;

    /** The missing project path already shown to the user, so that a title query shows it once */
    @Nullable private java.nio.file.Path missingPath;

    public DockPanel(@NotNull DockView dockable, @NotNull Path id, @NotNull ConfigStore config) {
        super(dockable, id, config);

        this.initialize(config);
    }

    protected final void initialize(ConfigStore config) {
        this.initViews();
        this.initState();

        this.toolBar = this.createToolBar();
        this.content = this.attachController(config);

        this.layoutPanels();

        DefaultDockActionSource source = this.createActionSource();
        this.setActionOffers(source);
        this.addActionSource(source);
    }

    @Override
    protected java.nio.file.Path getIconPath() {
        return Paths.get(strings[27]);
    }

    @Override
    public String getTitleName() {
        return LocalizedText.format(strings[19]);
    }

    @Override
    public final String getTitleText() {
        Project2 project = Session2.getProject();
        String info = LocalizedText.format(strings[33]);

        if (project instanceof Settings) {
            java.nio.file.Path path = ((Settings) project).getProjectPath();

            if (!PathUtils.isEmpty(path)) {
                info += strings[0] + path.toString() + "";
                if (!path.toFile().exists() && !path.equals(missingPath)) {
                    missingPath = path;
                    JOptionPane.showMessageDialog(AppContext.findWindow().map(AppContext::getDialog).orElse(null),
                            LocalizedText.format(strings[29], strings[14], strings[5], path.toString()),
                            strings[28],
                            JOptionPane.INFORMATION_MESSAGE);
                }
            }
        }

        return info;
    }

    @Override
    protected final JToolBar createToolBar() {
        var toolBar = super.createToolBar();

        toolBar.add(new JToolBar.Separator());

        addOpenSaveButtons(toolBar);
        addViewButtons(toolBar);
        addEditButtons(toolBar);
        addModeButtons(toolBar);
        addExtraButtons(toolBar);
        addHelpButtons(toolBar);

        return toolBar;
    }

    public void addOpenSaveButtons(JToolBar toolBar) {
        var action = new ClearSelectionAction(this, null);
        var tooltip = new LocalizedText(strings[7],
                new LocalizedText(strings[8]));

        var button = ButtonFactory.createButton(LocalizedText.EMPTY,
                ButtonFactory.listOf(strings[1],
                        strings[26]),
                strings[6],
                null,
                action,
                tooltip,
                32);

        toolBar.add(button);
    }

    public void addViewButtons(JToolBar toolBar) {
        var action = new PrimaryCommandAction(this, null);
        var tooltip = new LocalizedText(strings[31]);

        var button = ButtonFactory.createButton(LocalizedText.EMPTY,
                ButtonFactory.listOf(strings[22],
                        strings[11]),
                strings[18],
                null,
                action,
                tooltip,
                32);

        toolBar.add(button);
    }

    public void addEditButtons(JToolBar toolBar) {
        var action = new SecondaryCommandAction(this, null);
        var tooltip = new LocalizedText(strings[21]);

        var button = ButtonFactory.createButton(LocalizedText.EMPTY,
                ButtonFactory.listOf(strings[4],
                        strings[13]),
                strings[6],
                null,
                action,
                tooltip,
                32);

        toolBar.add(button);
        toolBar.add(new JToolBar.Separator());
    }

    /** Adds the demolition toggle button */
    public void addModeButtons(JToolBar toolBar) {
        var action = new DemolitionAction(this, null);
        var tooltip = new LocalizedText(strings[30]);

        JToggleButton button = ButtonFactory.createToggleButton(LocalizedText.EMPTY,
                ButtonFactory.listOf(strings[25],
                        strings[3]),
                strings[6],
                null,
                action,
                tooltip,
                32);

        toolBar.add(button);
        button.setSelected(CollisionType.DEMOLITION.isActive());
    }

    public void addExtraButtons(JToolBar toolBar) {
    }

    public void addHelpButtons(JToolBar toolBar) {
        var action = new ExportStatsAction(this, null);

        var button = ButtonFactory.createButton(LocalizedText.EMPTY,
                ButtonFactory.listOf(strings[32]),
                strings[17],
                null,
                action,
                new LocalizedText(strings[23]),
                32);

        toolBar.add(button, strings[15]);
    }

    /** Gets toggle button label based on state */
    private LocalizedText getToggleLabel() {
        boolean on = ProjectManager.getInstance().isOpen();
        return new LocalizedText(on ? strings[20] : strings[9]);
    }

    /** Lets the user pick files and opens them */
    final void openFiles() {
        List filters = new ArrayList<>();
        filters.add(ProjectManager.projectFileType.resolve(new LocalizedText(strings[2])));

        var tooltip = new LocalizedText(strings[12]);
        var result = FileDialogs2.choose(DialogMode.OPEN_MULTIPLE, currentDirectory, null, filters, null, tooltip);

        if (!result.isApproved()) {
            return;
        }

        var files = result.getFiles();
        currentDirectory = result.getFile().getParentFile();
        ProjectManager.getInstance().open((Collection) files);
    }

    /** Lets the user pick a target file and saves to it */
    final void saveFile() {
        List filters = new ArrayList<>();
        filters.add(ProjectManager.projectFileType.resolve(new LocalizedText(strings[16])));

        var tooltip = new LocalizedText(strings[10]);
        var result = FileDialogs2.choose(DialogMode.SAVE_ONE, currentDirectory, null, filters, null, tooltip);

        if (!result.isApproved()) {
            return;
        }

        var file = result.getFile();
        currentDirectory = file.getParentFile();
        ProjectManager.getInstance().save(file);
    }

    /** Refreshes panel content */
    public void refresh() {
        getStrings();

        if (this.content.getPanel() != null) {
            Log.LOGGER.error(strings[24]);
        }

        // Remove old content
        if (this.getPanel().getComponentCount() > 1) {
            this.getPanel().remove(1);
        }

        // Add view dockable
        final var viewDockable = new ViewDockable();
        final var viewHandler = new DockableHandler(viewDockable, this.controller);
        this.content.attach(viewDockable, this.controller, viewHandler);

        // Add project dockable
        final var projectDockable = ProjectManager.getInstance().getDockable();
        final var projectHandler = new DockableHandler(projectDockable, this.controller);
        this.content.attach(projectDockable, this.controller, projectHandler);

        // Add debug panel if enabled
        if (Feature2.isAnyEnabled(Feature2.DebugMode)) {
            final var debugDockable = new DebugDockable(ProjectManager.getInstance());
            final var debugHandler = new DockableHandler(debugDockable, this.controller);
            this.content.attach(debugDockable, this.controller, debugHandler);
        }

        // Build and add content
        this.content.collapseTabs();
        this.getPanel().add(this.content.getDisplayComponent(), 1);

        // Reset strings if counter is zero
        if (Counter.getCount() == 0) {
            setStrings(new String[2]);
        }
    }

    /** Decoded string table */
    private static final String[] strings;

    static {
        String[] decoded = new String[34];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\u0002';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer: while (true) {
            if (encoded.length() == 0) { strings = decoded; break outer; }
            int key = 106;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int stage = -1;
            while (true) {
                int mode = stage;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int pos = 0;
                int mask = key;
                int checkEnd;
                if (limit <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (limit <= pos) {
                            String value = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    strings = decoded;
                                    currentDirectory = null;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u0006';
                                    offset = -1;
                                    break;
                            }
                            key = 97;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            stage = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int currentMask = mask;
                    int target = pos;
                    while (true) {
                        char original = buffer[target];
                        int salt;
                        switch (pos % 7) {
                            case 0:
                                salt = 48;
                                break;
                            case 1:
                                salt = 83;
                                break;
                            case 2:
                                salt = 112;
                                break;
                            case 3:
                                salt = 40;
                                break;
                            case 4:
                                salt = 83;
                                break;
                            case 5:
                                salt = 99;
                                break;
                            default:
                                salt = 41;
                                break;
                        }
                        buffer[target] = (char) (original ^ (currentMask ^ salt));
                        pos++;
                        if (mask != 0) {
                            checkEnd = 1;
                            break;
                        }
                        currentMask = mask;
                        target = mask;
                    }
                }
            }
        }
    }
}
