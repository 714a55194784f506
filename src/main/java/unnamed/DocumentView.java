package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.PointD3;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Objects;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.text.html.HTMLDocument;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A view showing either an html document or the scene of a node. The current view widget is accessed from the
 * {@link #getComponent()} method.
 */
public class DocumentView implements AttachmentListener {

    /** dirty flag of the view, stored with the view state */
    private boolean dirty = false;
    /** node currently shown, could be null */
    @Nullable
    private BaseCalibration node;
    /** html content pane */
    @NotNull
    private LinkEditorPane htmlPane = null;
    /** scene content view */
    @NotNull
    private SceneView sceneView = null;
    /** currently shown content, could be null */
    @Nullable
    private JComponent component = null;
    /** url of the view, could be null */
    @Nullable
    private URL url;
    /** observes the image path of the current node */
    private Observer observer = this::onObservableChanged;
    @NotNull
    private AppContext3 workspace;

    /** place where the view is open on, should not be null */
    @NotNull
    public AppContext3 getWorkspace() {
        return workspace;
    }

    /**
     * load the current node file, if there is any
     * 
     * @param keepHistory whether to keep the current history in the editor pane
     */
    private boolean loadNodeFile(boolean keepHistory) {
        if (node == null || CollectionUtils.isEmpty(node.getFilePath()))
            return false;
        Path file = node.getDirectory().resolve(node.getFilePath());
        boolean loaded = loadFile(file, keepHistory);
        if (!loaded)
            node = null;
        return loaded;
    }

    /** current node of the view */
    public @Nullable BaseCalibration getNode() {
        return node;
    }

    public @Nullable JComponent getComponent() {
        return component;
    }

    public @NotNull  String getUrlString() {
        return (url == null) ? "" : url.toString();
    }

    /** change the url of the view */
    protected void setUrl(@Nullable URL url) {
        this.url = url;
    }

    /**
     * indicate whether a scene is in the view
     *
     * @return true if a scene view is current selected content
     */
    public boolean isSceneView() {
        return (component instanceof SceneView);
    }

    /**
     * indicate whether a web view is the current view
     *
     * @return true if current content is html and its pane is selected
     */
    public boolean isHtmlView() {
        return (component instanceof LinkEditorPane);
    }

    /** access the scene view of the view */
    public @NotNull  SceneView getSceneView() {
        return sceneView;
    }

    /** access html pane in the view */
    public @NotNull  LinkEditorPane getHtmlPane() {
        return htmlPane;
    }

    /** reload the current view */
    public void reload() {
        loadNodeFile(true);
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean getDirty() {
        return dirty;
    }

    /** load a file into the editor pane */
    private boolean loadFile(Path file, boolean keepHistory) {
        component = getHtmlPane();
        File source = file.toFile();
        if (!source.exists() || source.isDirectory())
            return false;

        try {
            URI src = source.toURI();
            if (keepHistory && getHtmlPane().getPage() != null && src.equals(getHtmlPane().getPage().toURI())) {
                HTMLDocument document = (HTMLDocument) getHtmlPane().getDocument();
                document.putProperty(strings[25], null);
            }

            try (BufferedReader stream = new BufferedReader(
                    new InputStreamReader(new FileInputStream(source), strings[6]))) {
                getHtmlPane().read(stream, src.toURL());
                getHtmlPane().setHoveredIndex(-1);
                getHtmlPane().revalidate();
            }
        } catch (IOException exp) {
            Log.LOGGER.error(Log.describe(exp));
            return false;
        } catch (Exception exc) {
            Log.LOGGER.error(Log.describe(exc));
            return false;
        }
        return true;
    }

    /** try to load the file content to the current pane */
    public boolean openFile(Path file) {
        node = null;
        return loadFile(file, true);
    }

    /**
     * queue the specified node, or the node of the active project if none is given, to be applied to this view
     *
     * @return true if a node was queued, false otherwise
     */
    public boolean openNode(@Nullable BaseCalibration node, PointD3 coord, Project2 project, boolean force) {
        BaseCalibration t = resolveNode(node);
        if (t == null) {
            Log.LOGGER.error(strings[24]);
            return false;
        }
        ApplyNodeTask fq = new ApplyNodeTask(this, t, t.getBoundingBox(), force, coord, project);
        getWorkspace().post(ActionType.APPLY_NODE_IN_SITE_LEVEL_VIEW_PANEL, fq);
        return true;
    }

    /**
     * resolve the node to show
     *
     * @return the given node, else the root node (or its floor on touch screens) of the active project, null if
     *         there is none
     */
    public static BaseCalibration resolveNode(@Nullable BaseCalibration node) {
        if (node != null)
            return node;
        Context2 context;
        Project2 project = Session2.getInstance().getActiveProject();
        if (project == null) {
            Log.LOGGER.info(strings[19]);
            return null;
        }

        if ((context = project.getContext()) == null || context.getRootNode() == null) {
            Log.LOGGER
                    .error(strings[4]);
            return null;
        }

        BaseCalibration loadingNode = context.getRootNode();
        if (Feature2.TOUCH_SCREEN.isEnabled()) {
            BaseCalibration floor = loadingNode.getFloor();
            return floor;
        }
        return loadingNode;
    }

    /**
     * bind the view with the specified site
     *
     * @param node a library node where data should be loaded from
     * @param location a center point where the view should look at
     * @param project the data holder
     */
    public void bindSite(@Nullable Project2 project, @Nullable BaseCalibration node, @Nullable PointD3 location) {
        int[] currentFlags = getFlags();
        if (project == null) {
            Log.LOGGER.warn(strings[0]);
            return;
        }

        if (this.node == node) {
            // refresh content
            if (location != null)
                getSceneView().centerOn(location, null, -1);
            return;
        }

        if (this.node != null)
            this.node.removeObserver(CalibrationKey.IMAGE_PATH, observer);

        if (Session2.containsNode(project, node)) {
            this.node = node;
            if (currentFlags != null)
                this.node = null;
        } else
            this.node = null;

        if (this.node == null) {
            BaseCalibration floor = project.getContext().getRootNode();
            this.node = (floor.getSubNodes().size() == 1) ? floor.getSubNodes().get(0) : floor;
        }

        if (this.node == null)
            Log.LOGGER.error(strings[16]);
        if (this.node != null || currentFlags != null) {
            if (this.node.hasScene()) {
                sceneView.showNode(this.node, location, null);
                component = sceneView;
                getSceneView().setSelectedIndex(-1);
                if (currentFlags != null)
                    loadNodeFile(false);
            } else
                loadNodeFile(false);
        }

        if (this.node != null)
            this.node.addObserver(CalibrationKey.IMAGE_PATH, observer);
    }

    /**
     * view reloading as the current node is changed
     *
     * @param observable changed node
     * @param value value holding changed property
     */
    private void onObservableChanged(Observable observable, Object value) {
        sceneView.showNode(node, null, null);
    }

    /** give names to the current view */
    public String getTitle() {
        BaseCalibration node = getNode();
        if (node != null) {
            String name = node.getName();
            if (Session2.isMultiProject()) {
                Project2 project = Session2.findProject(node);
                return String.format(strings[10], project.getName(), name);
            } else
                return name;
        }
        return "";
    }

    private void clearIfShowing(BaseCalibration point) {
        if (sceneView == null)
            return;
        if (sceneView.getShownNode() == point)
            sceneView.clear();
    }

    @Override
    public void onEventJ(Attachment2 attachment) {
        BaseCalibration node = (BaseCalibration) attachment.getOwner();
        clearIfShowing(node);
    }

    @Override
    public void onEventK(Attachment2 attachment) {
        BaseCalibration node = (BaseCalibration) attachment.getOwner();
        clearIfShowing(node);
    }

    @Override
    public void onEventH(Attachment2 attachment) {
        BaseCalibration node = (BaseCalibration) attachment.getOwner();
        clearIfShowing(node);
    }

    @Override
    public void onEventG(Attachment2 attachment) {
        BaseCalibration node = (BaseCalibration) attachment.getOwner();
        clearIfShowing(node);
    }

    @Override
    public void onEventQ(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventI(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventA(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventB(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventC(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventD(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventE(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventF(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventS(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventM(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventN(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventT(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventO(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventP(Attachment2 attachment) {
        // no action
    }

    @Override
    public void onEventL(Attachment2 attachment) {
        BaseCalibration node = (BaseCalibration) attachment.getOwner();
        clearIfShowing(node);
    }

    @Override
    public void onEventR(Attachment2 attachment) {
        // no action
    }

    /** set content info from saved records */
    public void loadXml(Element element) {
        if (element == null)
            return;

        String viewType = XmlUtil.getTagText(element, strings[22]);
        String dirtyText = XmlUtil.getTagText(element, strings[18]);

        ConfigStore store = new ConfigStore();
        store.set(strings[26], this);

        BaseCalibration node = Session2.getInstance().readNode(element);
        if (node != null) {
            openNode(node, null, null, true);

            if (strings[15].equals(viewType) && getSceneView() instanceof SceneView) {
                String xml = XmlUtil.getTagText(element, strings[17]);
                float zoom = Float.parseFloat(xml);
                xml = XmlUtil.getTagText(element, strings[28]);
                String[] array = xml.split(" ");
                double x = Double.parseDouble(array[0].trim());
                double y = Double.parseDouble(array[1].trim());
                double z = Double.parseDouble(array[2].trim());
                PointD3 pt = new PointD3(x, y, z);
                getSceneView().setView(pt, null, zoom);
            }
        }

        String stateCode = XmlUtil.getTagText(element, strings[5]);
        if (stateCode != null)
            workspace.selectTab(stateCode, true);

        setDirty(dirtyText.equals(strings[23]));
    }

    /** collect current view state to save */
    public void saveXml(Document document, Element element) {
        Element elem = document.createElement(strings[11]);
        element.appendChild(elem);

        Session2.getInstance().writeNode(elem, node);

        String flagcode = (getDirty()) ? (strings[20]) : (strings[9]);
        Element e = document.createElement(strings[7]);
        e.appendChild(document.createTextNode(flagcode));
        elem.appendChild(e);

        String mode = ((getComponent() instanceof SceneView) && getFlags() == null) ? (strings[2]) : (strings[21]);
        e = document.createElement(strings[1]);
        e.appendChild(document.createTextNode(mode));
        elem.appendChild(e);

        if (getComponent() instanceof SceneView) {
            SceneView view = (SceneView) getComponent();
            float v;
            v = Math.round(view.getScale() * 1000.0) / 1000.0F;
            PointD3 t = view.getCamera().getCenter(null);
            float x, y, z;
            x = Math.round(t.x * 1000.0) / 1000.0F;
            y = Math.round(t.y * 1000.0) / 1000.0F;
            z = Math.round(t.z * 1000.0) / 1000.0F;

            e = document.createElement(strings[27]);
            e.appendChild(document.createTextNode(String.valueOf(v)));
            elem.appendChild(e);

            e = document.createElement(strings[8]);
            e.appendChild(document.createTextNode(String.valueOf(x) + " " + String.valueOf(y) + " " + String.valueOf(z)));
            elem.appendChild(e);
        }

        String activeTabId = workspace.getSelectedTabId();
        if (activeTabId != null && !activeTabId.equals("")) {
            element = document.createElement(strings[14]);
            element.appendChild(document.createTextNode(String.valueOf(activeTabId)));
            elem.appendChild(element);
        }

        if (Counter.getCount() == 0)
            setFlags(new int[3]);
    }

    public void refresh() {
        if (getComponent() == null)
            return;

        getComponent().revalidate();
        getComponent().repaint();
    }

    public DocumentView(@Nullable final URL url, @NotNull final AppContext3 context) {
        int[] currentFlags = getFlags();
        this.workspace = Objects.requireNonNull(context, strings[13]);
        this.url = url;

        htmlPane = new LinkEditorPane(this);
        htmlPane.setDoubleBuffered(true);

        sceneView = new SceneView(this.workspace, FilterType.AUTOMATIC, "");
        sceneView.setViewId(strings[3]);
        sceneView.setViewType(strings[12]);

        this.workspace.addModelListener((ModelListener3) sceneView);
        this.workspace.addListener(sceneView);

        sceneView.getCamera().initView();
        sceneView.setInteractive(true);
        sceneView.setMinimumSize(new Dimension(20, 20));
        if (currentFlags != null) {
            int count = Counter.getCount();
            count++;
            Counter.setCount(count);
        }
    }

    public static void setFlags(int[] flags) {
        DocumentView.flags = flags;
    }

    public static int[] getFlags() {
        return flags;
    }

    private static int[] flags;
    private final static String[] strings;
    static {
        final String[] strs = new String[29];
        int count = 0;
        String encoded = "";
        int limit = "".length();
        char chunkLength = 'C';
        int index = -1;
        int key = 69;
        boolean lastPart = false;
        setFlags((int[]) null);
        java.util.Arrays.fill(strs, "");
        if (encoded.length() > 0)
        while (true) {
            ++index;
            final char[] charArray = encoded.substring(index, index + chunkLength).toCharArray();
            int position = 0;
            do {
                int mask;
                switch (position % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 93;
                        break;
                    case 2:
                        mask = 5;
                        break;
                    case 3:
                        mask = 85;
                        break;
                    case 4:
                        mask = 106;
                        break;
                    case 5:
                        mask = 17;
                        break;
                    default:
                        mask = 89;
                        break;
                }
                charArray[position] = (char) (charArray[position] ^ (key ^ mask));
                ++position;
            } while (position < charArray.length);
            strs[count++] = new String(charArray).intern();
            if ((index += chunkLength) < limit) {
                chunkLength = encoded.charAt(index);
                continue;
            }
            if (lastPart)
                break;
            // switch to the second encoded part, which uses another key
            encoded = "";
            limit = "".length();
            chunkLength = '\u0005';
            index = -1;
            key = 121;
            lastPart = true;
        }
        strings = strs;
    }
}
