package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.DockAction;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.util.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.BorderLayout;
import java.awt.Component;
import java.nio.file.Paths;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class ViewPanel extends PovDockable {
    @Nullable
    private final DrawingPanel view;
    private static final String[] strings;

    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char chunkLength = '\u0005';
        int offset = -1;
        int key = 96;
        boolean lastBlock = false;
        // Decodes the string table; the second block uses another key.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            offset++;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 118;
                        break;
                    case 1:
                        mask = 57;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 42;
                        break;
                    case 4:
                        mask = 73;
                        break;
                    case 5:
                        mask = 52;
                        break;
                    default:
                        mask = 40;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            offset += chunkLength;
            if (offset < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            chunkLength = '\u0005';
            offset = -1;
            key = 26;
            lastBlock = true;
        }
        strings = decoded;
    }

    @Nullable
    public DrawingPanel getView() {
        return this.view;
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.DOCKABLE, LocationHint.LEFT), new DockAction[0]);
    }

    public ViewPanel(@NotNull DockView dockView, @NotNull Path path) {
        super(dockView, path);
        this.view = this.getSettings() != null ? this.getSettings().getDrawingPanel() : null;
        DefaultDockActionSource defaultDockActionSource = this.createActionSource();
        this.setActionOffers(defaultDockActionSource);
        this.applySettings(this.getSettings());
        this.setLayout(new BorderLayout());
        this.buildLayout();
        this.addNewAction(defaultDockActionSource);
        this.addRefreshAction(defaultDockActionSource);
    }

    private void buildLayout() {
        if (this.getSettings() != null && this.view != null) {
            FilterPanel filterPanel = new FilterPanel(this.getSettings(), this.getSettings().getModel(), DrawingPanel.DEFAULT_MODE);
            filterPanel.addFilterListener(this.view);
            this.view.setFilterPanel(filterPanel);
            JPanel jPanel = new JPanel(new BorderLayout());
            jPanel.add(filterPanel, strings[9]);
            JScrollPane jScrollPane = new JScrollPane(this.view);
            this.view.setHorizontalScrollEnabled(true);
            jPanel.add(jScrollPane, strings[4]);
            this.add(jPanel);
            this.setTitleText(BundleMessages.lookup(strings[6]));
        }
    }

    public void addNewAction(DefaultDockActionSource defaultDockActionSource) {
        SimpleButtonAction simpleButtonAction = new SimpleButtonAction();
        simpleButtonAction.setText(BundleMessages.lookup(strings[3]));
        simpleButtonAction.setIcon(IconLoader.loadIconFromDir(strings[10], strings[8], 18));
        simpleButtonAction.addActionListener(event -> {
            ConfigProvider configProvider = AppContext4.getInstance().getConfigProvider();
            String string = BundleMessages.lookup(strings[7]);
            int itemCount = configProvider.getItemCount();
            String name = String.valueOf(string) + (itemCount + 1);
            Archive archive = AppContext4.getArchive(true);
            archive.createChild(name, 0, archive != null ? archive.getId() : 0L, null);
        });
        defaultDockActionSource.add(new DockAction[]{simpleButtonAction});
    }

    public void addRefreshAction(DefaultDockActionSource defaultDockActionSource) {
        SimpleButtonAction simpleButtonAction = new SimpleButtonAction();
        simpleButtonAction.setText(BundleMessages.lookup(strings[1]));
        simpleButtonAction.setIcon(IconLoader.loadIconFromDir(strings[2], strings[0], 18));
        simpleButtonAction.addActionListener(event -> this.getView().refresh());
        defaultDockActionSource.add(new DockAction[]{simpleButtonAction});
    }

    /** Redraws the view. */
    public void refresh() {
        if (this.view != null) {
            this.view.refresh();
        }
    }

    /** Takes the view as it is set: makes it the active one and redraws it. */
    public void confirm() {
        if (this.view != null) {
            this.view.activate();
        }
    }

    /** Puts the view's filter back to its default and redraws the view. */
    public void revert() {
        if (this.view != null && this.view.getFilterPanel() != null) {
            this.view.getFilterPanel().reset();
        }
        refresh();
    }

    @Override
    public void show2() {
        super.show2();
        this.view.setVisible(true);
    }

    @Override
    public void hide2() {
        super.hide2();
        this.view.setVisible(false);
    }

    @Override
    protected java.nio.file.Path getIconPath() {
        return Paths.get(strings[2], strings[5]);
    }

    @Override
    public Component buildComponent() {
        return this.getView();
    }
}
