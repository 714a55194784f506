package unnamed;

import bibliothek.gui.dock.action.DefaultDockActionSource;
import bibliothek.gui.dock.action.LocationHint;
import bibliothek.gui.dock.action.actions.SimpleButtonAction;
import bibliothek.gui.dock.action.actions.SimpleSelectableAction;
import bibliothek.util.Path;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.SwingUtilities;

import org.jogamp.java3d.Transform3D;

public class ViewerPanel extends PovDockable {
    private app.math.Matrix4Store transform = null;
    private app.math.PointD3 viewState = null;
    private double zoom = 20D;
    private Boolean showBorder = true;
    FilterView viewer = null;
    private boolean busy = false;
    SimpleSelectableAction toggleAction = null;
    private String selectedIconKey;
    private String iconKey;
    private static final String[] TEXTS;

    // Decodes the encrypted string table
    static {
        String[] decoded = new String[26];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '\u000f';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer: while (true) {
            if (data.length() == 0) { TEXTS = decoded; break outer; }
            int key = 65;
            offset++;
            String chunk = data.substring(offset, offset + chunkLength);
            int mode = -1;
            while (true) {
                int currentMode = mode;
                int savedMode = mode;
                char[] chars = chunk.toCharArray();
                int charCount = chars.length;
                int index = 0;
                int limit = charCount;
                char[] buffer = chars;
                int currentKey = key;
                int state;
                if (charCount <= 1) {
                    state = 0;
                } else {
                    state = 1;
                }
                while (true) {
                    if (state != 0) {
                        int limitCopy = limit;
                        char[] bufferCopy = buffer;
                        int keyValue = currentKey;
                        limit = limitCopy;
                        if (limitCopy <= index) {
                            String text = new String(buffer).intern();
                            int limitValue = limit;
                            switch (currentMode) {
                                case 0:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        break;
                                    }
                                    TEXTS = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = text;
                                    if ((offset += chunkLength) < dataLength) {
                                        chunkLength = data.charAt(offset);
                                        continue outer;
                                    }
                                    data = "";
                                    dataLength = ""
                                            .length();
                                    chunkLength = '\u0005';
                                    offset = -1;
                                    break;
                            }
                            key = 21;
                            offset++;
                            chunk = data.substring(offset, offset + chunkLength);
                            mode = 0;
                            break;
                        }
                        state = 0;
                        continue;
                    }
                    int keyCopy = currentKey;
                    char[] bufferCopy = buffer;
                    int position = index;
                    while (true) {
                        char[] output = bufferCopy;
                        int target = position;
                        int mixKey = keyCopy;
                        char original = bufferCopy[position];
                        int salt;
                        switch (index % 7) {
                            case 0:
                                salt = 102;
                                break;
                            case 1:
                                salt = 63;
                                break;
                            case 2:
                                salt = 26;
                                break;
                            case 3:
                                salt = 16;
                                break;
                            case 4:
                                salt = 116;
                                break;
                            case 5:
                                salt = 79;
                                break;
                            default:
                                salt = 28;
                                break;
                        }
                        output[target] = (char) (original ^ (mixKey ^ salt));
                        index++;
                        if (currentKey != 0) {
                            state = 1;
                            break;
                        }
                        keyCopy = currentKey;
                        bufferCopy = buffer;
                        position = currentKey;
                    }
                }
            }
        }
    }

    @Override
    protected final DefaultDockActionSource createActionSource() {
        return new DefaultDockActionSource(new LocationHint(LocationHint.ACTION_GUARD, LocationHint.RIGHT_OF_ALL));
    }

    public FilterView getViewer() {
        return viewer;
    }

    public FilterView getCurrentViewer() {
        return getViewer();
    }

    public boolean isBusy() {
        return busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public ViewerPanel(DockView owner, String name, String description, int index, String title) {
        super(owner, new Path(title));
        selectedIconKey = TEXTS[17];
        iconKey = TEXTS[18];
        applyIcon();
        var actions = createActionSource();
        setActionOffers(actions);
        setLayout(new BorderLayout());
        createViewer(name, description, index);
        addActions(actions);
    }

    protected void addActions(DefaultDockActionSource source) {
        addTopButton(source);
        addToggleAction(source);
        addDetailsButton(source);
        ActionFactory.createAction(source, TEXTS[3], TEXTS[9], 18,
                (ActionListener) event -> viewer.exportView());
        addSettingsButton(source);
        addDefaultActions(source);
    }

    private void addTopButton(DefaultDockActionSource source) {
        var action = new SimpleButtonAction();
        action.setText(BundleMessages.lookup(TEXTS[25]));
        action.setIcon(IconLoader.loadIconFromDir("", TEXTS[16], 18));
        action.addActionListener(event -> {
            getSettings().openSettings();
        });
        source.add(action);
    }

    private void addToggleAction(DefaultDockActionSource source) {
        toggleAction = new SimpleSelectableAction.Check();
        toggleAction.setText(BundleMessages.lookup(TEXTS[13]));
        toggleAction.setIcon(IconLoader.loadIconFromDir("", iconKey, 18));
        toggleAction.setSelectedIcon(IconLoader.loadIconFromDir("", selectedIconKey, 18));
        toggleAction.addSelectableListener(new ToggleSelectionListener(this));
        source.add(toggleAction);
    }

    final void updateToggleText() {
        toggleAction
                .setText(toggleAction.isSelected() ? BundleMessages.lookup(TEXTS[10]) : BundleMessages.lookup(TEXTS[0]));
    }

    private void addSettingsButton(DefaultDockActionSource source) {
        var action = new SimpleButtonAction();
        action.setText(BundleMessages.lookup(TEXTS[21]));
        action.setIcon(IconLoader.loadIconFromDir(TEXTS[19], TEXTS[2], 18));
        action.addActionListener(event -> {
            PreferencesDialog options = getOwner().getPreferences();
            options.selectTab(2);
            options.setLocationRelativeTo(getController().findRootWindow());
            options.setVisible(!options.isVisible());
        });
        source.add(action);
    }

    private void addDetailsButton(DefaultDockActionSource source) {
        var action = new SimpleButtonAction();
        action.setText(BundleMessages.lookup(TEXTS[6]));
        action.setIcon(IconLoader.loadIconFromDir(TEXTS[4], TEXTS[7], 18));
        action.addActionListener(event -> {
            MainFrame f = new MainFrame(getSettings().getFrame(), viewer, getSettings());
            f.setVisible(true);
        });
        source.add(action);
    }

    @Override
    public synchronized void hide2() {
        if (isBusy()) {
            return;
        }

        setBusy(true);
        SwingUtilities.invokeLater(() -> {
            try {
                super.hide2();
            } catch (Exception ex) {
                Log.LOGGER.error(TEXTS[12]);
                return;
            }

            if (viewer != null && viewer.isLoaded()) {
                viewer.setLoading(false);
                saveViewState();
                viewer.startLoad();
                disposeViewer();
            }

            getOwner().setViewerActive(this, false);
            setBusy(false);
        });
    }

    public void saveViewState() {
        showBorder = viewer.isShowBorder();
        Transform3D trans = viewer.getView().getTransform();
        transform = new app.math.Matrix4Store();
        trans.get(transform);
        viewState = viewer.getView().getViewPoint((Project2) null);
        zoom = viewer.getView().getZoom();
    }

    @Override
    public void show2() {
        if (isBusy() || !getSettings().isEnabled()) {
            return;
        }

        setBusy(true);
        super.show2();
        applyViewState();
        viewer.setLoading(true);
        Settings settings = AppContext4.getSettings();
        viewer.applySettings(settings);
        focus();
        getOwner().setViewerActive(this, true);
        getSettings().dispatch(ActionType.UPDATE_3DVIEW, null);
        setBusy(false);
    }

    /** Puts the viewer in its dock and shows it there. */
    public void dock() {
        show2();
    }

    /** Takes the viewer out of its dock. */
    public void undock() {
        hide2();
    }

    public boolean isViewerReady() {
        return viewer.isLoaded();
    }

    @Override
    public String getTitleName() {
        return buildTitle(null);
    }

    @Override
    public String getTitleText() {
        List<String> model;
        ProjectFile proj = Session2.getSession().getProjects().stream().map(Project2::getFile).filter(Objects::nonNull).findAny().orElse(null);
        FilterView viewer = getViewer();

        if (proj != null && !proj.isLoaded()) {
            model = new ArrayList<>();
            model.add(MessageFormat.format(BundleMessages.lookup(TEXTS[5]), proj.getScale() * 100.0F));
        } else {
            model = viewer.getSelectedNames();

            if (proj == null) {
                model.remove(model.size() - 1);
                model.remove(model.size() - 1);
                model.add(TEXTS[8]);
            }
        }

        return buildTitle(model);
    }

    public String buildTitle(List<String> items) {
        String text = (getViewer().getTitle() != null) ? getViewer().getTitle()
                : LocalizedText.format(TEXTS[15]);

        if (!CollectionUtils.isEmpty(items)) {
            text = text + TEXTS[14] + String.join(TEXTS[24], items);
        }

        return text;
    }

    @Override
    protected boolean isClosable() {
        if (!super.isClosable()) {
            return false;
        }

        boolean viewer = getSettings().getShadowQuality() != ShadowQuality.VERY_LOW;
        boolean data = getSettings().isEnabled();

        return viewer && data;
    }

    @Override
    protected boolean isMovable() {
        return getSettings().isEnabled() || !FeatureSwitches.isReady();

    }

    @Override
    protected java.nio.file.Path getIconPath() {
        return Paths.get(TEXTS[22], TEXTS[11]);
    }

    @Override
    protected String getName() {
        boolean viewer = getSettings().getShadowQuality() != ShadowQuality.VERY_LOW;
        if (!viewer) {
            return LocalizedText.format(TEXTS[1]);
        }

        if (!getSettings().isEnabled() && !FeatureSwitches.isReady()) {
            return LocalizedText.format(TEXTS[20],
                    LocalizedText.getLocale().getDisplayName());
        } else {
            return super.getName();
        }
    }

    private synchronized FilterView createViewer(String name, String description, int index) {
        disposeViewer();
        viewer = new FilterView(getSettings(), FilterType.AUTOMATIC, true, null);
        viewer.setInteractive(true);
        viewer.setAnimated(true);
        viewer.setMode(ExportMode.SCAN, true, true);
        viewer.setMode(ExportMode.UHD, true, true);
        viewer.setMode(ExportMode.SCANUHD, true, true);
        viewer.setSaveEnabled(false);
        viewer.setMarkable(false);
        viewer.setMinimumSize(new Dimension(20, 20));
        viewer.setKey(name);
        viewer.setDescription(description);
        viewer.setIndex(index);
        viewer.render();
        getSettings().addViewer(viewer);
        getSettings().addListener(viewer);
        viewer.getView().initialize();
        add(viewer);
        return viewer;
    }

    public void applyViewState() {
        // Save state
        if (viewer != null) {
            if (transform == null) {
                transform = new app.math.Matrix4Store();
            }
            viewer.getView().getTransform().get(transform);
            viewState = viewer.getView().getViewPoint((Project2) null);
            zoom = viewer.getView().getZoom();
        }

        // Recreate viewer
        createViewer((viewer != null) ? viewer.getKey() : null, (viewer != null) ? viewer.getTitle() : null,
                (viewer != null) ? viewer.getIndex() : -1);

        // Recall state
        if (transform != null) {
            viewer.getView().setTransform(transform, null, false);
        }
        if (viewState != null) {
            viewer.getView().setViewPoint(viewState, null);
        }
        viewer.getView().setZoom((float) zoom);

        if (showBorder != null) {
            viewer.getView().whenReady(true, () -> {
                viewer.setShowBorder(showBorder);
            });
        }
    }

    private synchronized void disposeViewer() {
        if (viewer == null) {
            return;
        }

        getSettings().removeViewer(viewer);
        getSettings().removeListener(viewer);
        viewer.getView().release();

        try {
            getContentPane().removeAll();
        } catch (Exception ex) {
            Log.LOGGER.error(TEXTS[23]);
        }
    }

    @Override
    public Component buildComponent() {
        return getCurrentViewer();
    }
}
