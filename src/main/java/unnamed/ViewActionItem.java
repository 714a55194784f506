/*
 * Builds context-menu entries for a scene object. For each action type, populateMenu creates one
 * short-lived record per view, all sharing one entries list, and calls execute on each. execute
 * dispatches first on the action and then on the view, and each branch appends a MenuAction whose
 * Runnable changes drawing flags or locates the object. Planes that are not closed get nested
 * submenus with whole-plane, first-point and last-point locate entries. Labels and tooltips are
 * read by index from a string table filled once by the static initializer.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import app.math.PointD3;

import java.awt.Component;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jogamp.vecmath.Tuple3f;


public record ViewActionItem(Filter5 view, ActionType action, List<MenuEntry> entries,
                             SceneObject element, Component component, boolean enabled, @Nullable DockView core) {

    /**
     * Assigned at the end of the static initializer, after strings is set, because it reads slot
     * 15 of that table.
     */
    private static final String fallbackName;

    /**
     * The explicit canonical constructor rejects a null action, view, element or entries list but
     * accepts a null component or core. enabled is not checked here; it is handed to every
     * MenuAction that addItem builds.
     */
    public ViewActionItem(Filter5 view, ActionType action, List<MenuEntry> entries,
                          SceneObject element, Component component, boolean enabled, @Nullable DockView core) {
        this.enabled = enabled;
        this.component = component;
        this.core = core;
        this.action = Objects.requireNonNull(action);
        this.view = Objects.requireNonNull(view);
        this.element = Objects.requireNonNull(element);
        this.entries =  Objects.requireNonNull(entries);

    }

    /**
     * Derives enabled from isApplicable, so an item is built for every view, but only the views
     * that fit the action and the view the menu came from pass true.
     */
    public ViewActionItem(Filter5 view, ActionType action, List<MenuEntry> entries,
                          SceneObject element, Component component, Filter5 fromView, DockView core) {
        this(view, action, entries, element, component, isApplicable(action, view, fromView), core);
    }

    /**
     * Returns true when the branch added at least one entry. Any other action, such as UNKNOWN, is
     * only logged at debug level and yields false.
     */
    public boolean execute() {
        switch (action) {
            case HIDE -> {
                return addHideVariants();
            }
            case LOCATE -> {
                return executeForView();
            }
            case SHOW -> {
                return addShowVariants();
            }
            case ISOLATE -> {
                return addIsolateVariants();
            }
        }
        Log.LOGGER.debug(strings[33], action);
        return false;
    }

    /**
     * Reached only for LOCATE. TOP_VIEW hands the element, the flag and the shared list to
     * DepthMapRenderer, and each other case builds its own locate-style entry.
     */
    private boolean executeForView() {
        switch (view) {
            case POV -> {
                return addDefaultItem();
            }
            case TOP_VIEW -> {
                return DepthMapRenderer.addRenderAction(element, enabled, entries);
            }
            case VIEW3D -> {
                return addSelectionItem();
            }
            case EXPLORE -> {
                return addOpenFolderItem();
            }
            case GROUP_BROWSER -> {
                return addGroupItem();
            }
            case ALL -> {
                return addDrawItem();
            }
        }
        return false;
    }

    /**
     * Arrow cases do not fall through. For VIEW3D with no active 3D view the switch simply ends,
     * and GROUP_BROWSER and EXPLORE also reach the final false without adding anything.
     */
    private boolean addShowVariants() {
        switch (view) {
            case POV -> {
                return addItem(strings[23], strings[17],
                        () -> getElement().setDrawn(true, true));
            }
            case TOP_VIEW -> {
                return addItem(strings[21], strings[8],
                        () -> getElement().setDrawnInMap(true, true));
            }
            case VIEW3D -> {
                if (getAppContext().is3DViewActive()) {
                    return addItem(strings[26], strings[28],
                            () -> getElement().setDrawnIn3D(true, true));
                }
            }
            case ALL -> {
                return addItem(strings[4], strings[17],
                        () -> getElement().setAllDrawn(true, true));
            }
        }
        return false;
    }

    /**
     * Mirrors addShowVariants with false as the first argument to each setter, so each view gets
     * its own hide label and tooltip.
     */
    private boolean addHideVariants() {
        switch (view) {
            case POV -> {
                return addItem(strings[35], strings[18],
                        () -> getElement().setDrawn(false, true));
            }
            case TOP_VIEW -> {
                return addItem(strings[19], strings[29],
                        () -> getElement().setDrawnInMap(false, true));
            }
            case VIEW3D -> {
                if (getAppContext().is3DViewActive()) {
                    return addItem(strings[27], strings[1],
                            () -> getElement().setDrawnIn3D(false, true));
                }
            }
            case ALL -> {
                return addItem(strings[2], strings[12],
                        () -> getElement().setAllDrawn(false, true));
            }
        }
        return false;
    }

    /**
     * Sets draw-mode property flags on the element itself instead of calling the per-view setters.
     * ALL sets all three flags within a single Runnable, so one menu click changes every view.
     */
    private boolean addIsolateVariants() {
        switch (view) {
            case POV -> {
                return addItem(strings[9], strings[6],
                        () -> element.setPropertyFlag(DrawMode.DRAWN, true));
            }
            case TOP_VIEW -> {
                return addItem(strings[32], strings[17],
                        () -> element.setPropertyFlag(DrawMode.DRAWN_IN_MAP, true));
            }
            case VIEW3D -> {
                if (getAppContext().is3DViewActive()) {
                    return addItem(strings[14], strings[17],
                            () -> element.setPropertyFlag(DrawMode.DRAWN_IN_3D, true));
                }
            }
            case ALL -> {
                return addItem(strings[3], strings[17], () ->
                {
                    element.setPropertyFlag(DrawMode.DRAWN, true);
                    element.setPropertyFlag(DrawMode.DRAWN_IN_MAP, true);
                    element.setPropertyFlag(DrawMode.DRAWN_IN_3D, true);
                });
            }
        }
        return false;
    }

    /**
     * Requires both a filter view and an active 3D view. Node4 elements go through addNodeItem,
     * which may add a plane submenu, and any other element gets one item that locates it in 3D.
     */
    private boolean addSelectionItem() {
        FilterView filterView = getAppContext().getFilterView();
        if (filterView != null && getAppContext().is3DViewActive()) {
            String locateTag = strings[7];
            String view3dTag = strings[13];
            if (element instanceof Node4 node) {
                return addNodeItem(node, entries, view3dTag, locateTag, enabled);
            } else {
                return addItem(locateTag, view3dTag,
                        () -> getAppContext().locateIn3D(element, filterView, null));
            }
        }
        return false;
    }

    /**
     * The item is offered only when a drawing panel exists and is not the component the menu was
     * opened from. Its action activates that panel first and then refreshes the dock view, if one
     * was given.
     */
    private boolean addGroupItem() {
        DrawingPanel panel = getAppContext().getDrawingPanel();
        if (panel != null && panel != component) {
            return addItem(strings[24], strings[10], () -> {
                panel.activate();
                // Reads the record's core field when the item runs; it can be null.
                DockView core = core();
                if (core != null) {
                    core.refresh();
                }
            });
        }
        return false;
    }

    /**
     * Always adds exactly one entry. When run, it first locates in 3D if that view is active, then
     * locates in the main view, and only then calls attachToNearest.
     */
    private boolean addDrawItem() {
        return addItem(strings[11], strings[15], () -> {
            FilterView filterView = getAppContext().getFilterView();
            if (filterView != null && getAppContext().is3DViewActive()) {
                getAppContext().locateIn3D(element, filterView, null);
            }
            getAppContext().locate(element, null, false, AppSettings.autoScale);
            element.attachToNearest();
        });
    }

    /**
     * Only an Archive element with an item-flag value of zero gets an entry, and that entry opens
     * the parent directory of the archive's file path.
     */
    private boolean addOpenFolderItem() {
        final int itemFlags = MenuUtil.getItemFlags();
        Path path = null;
        if (element instanceof Archive archive) {
            path = archive.getFilePath();
            if (itemFlags != 0) {
                path = null;
            }
        }
        if (path != null) {
            // Copied into a final local so the lambda can capture it, since path is reassigned
            // above.
            final Path folderPath = path;
            return addItem(strings[30], strings[15],() -> Browser.openFolder(folderPath.getParent()));
        } else {
            return false;
        }
    }

    /**
     * Fetches the singleton on every call, so each Runnable reads the context current at click
     * time, not at build time.
     */
    @Deprecated
    private static AppContext3 getAppContext() {
        return AppContext3.getInstance();
    }

    /**
     * Appends to the record's entries list, which is the same list the caller passed in, and
     * always reports true.
     */
    private boolean addItem(@NotNull String actionDescription, @Nullable String actionTitle,
                            @Nullable Runnable runnable) {
        MenuAction item = new MenuAction(new LocalizedText(actionDescription), enabled, actionTitle, runnable);
        getEntries().add(item);
        return true;
    }


    static boolean executeItem(@NotNull ViewActionItem variant) {
        return variant.execute();
    }

    /**
     * Menu order follows the order of ActionType values and, within each submenu, the fixed view
     * order below. A submenu is added only if at least one view contributed an entry, but the
     * separator is appended in every case. Returns true if any submenu was added.
     */
    public static boolean populateMenu(@NotNull List<MenuEntry> list, @NotNull SceneObject node,
                                       @Nullable InputEvent2 event, @Nullable DockView core) {
        int menuFlags = MenuUtil.getMenuFlags();
        Component comp = event.component;
        final Filter5 defaultView = MenuUtil.getViewFor(comp != null ? comp : getAppContext().getMainComponent());
        boolean result = false;
        for (ActionType action : ActionType.values()) {
            // UNKNOWN is skipped only when the menu flags are nonzero.
            if (action == ActionType.UNKNOWN && menuFlags != 0) {
                continue;
            }
            ActionSource source = PopupDisplay.createSubmenu(action.getLabel(), action.getTooltip());
            List<MenuEntry> entries = new ArrayList<>();
            executeItem(new ViewActionItem(Filter5.POV, action, entries, node, comp, defaultView, core));
            executeItem(new ViewActionItem(Filter5.TOP_VIEW, action, entries, node, comp, defaultView, core));
            executeItem(new ViewActionItem(Filter5.VIEW3D, action, entries, node, comp, defaultView, core));
            executeItem(new ViewActionItem(Filter5.GROUP_BROWSER, action, entries, node, comp, defaultView, core));
            executeItem(new ViewActionItem(Filter5.ALL, action, entries, node, comp, defaultView, core));
            executeItem(new ViewActionItem(Filter5.EXPLORE, action, entries, node, comp, defaultView, core));

            // The LOCATE submenu is marked checked, and extra locate entries are appended after
            // the per-view ones only when the event is marked handled.
            if (action == ActionType.LOCATE) {
                ((CheckableMenu) source).setChecked(true);

                if (event.handled) {
                    MenuUtil.addLocateEntries(entries, node, comp);
                }
            }

            if (!entries.isEmpty()) {
                source.setEntries(entries);
                list.add(source);
                result = true;
            }
        }

        list.add(new Separator());
        return result;
    }

    /**
     * Worked cases: LOCATE gives pov=true and grp=false, so only POV applies. HIDE from
     * GROUP_BROWSER gives grp=true, so only ALL applies. SHOW from TOP_VIEW makes both flags
     * false, so only TOP_VIEW applies. GROUP_BROWSER and EXPLORE as vi always return false.
     */
    public static boolean isApplicable(ActionType state, Filter5 vi, Filter5 currentView) {
        boolean locate = state == ActionType.LOCATE;
        boolean grp = !locate && currentView == Filter5.GROUP_BROWSER;
        boolean pov = locate || !grp && currentView == Filter5.POV;

        switch (vi) {
            case POV -> {
                return pov;
            }
            case TOP_VIEW, VIEW3D -> {
                return currentView == vi && !pov && !grp;
            }
            case ALL -> {
                return grp;
            }
        }
        return false;
    }

    /**
     * Returns false and adds nothing when there is no filter view. Note the argument order:
     * helpText comes before text.
     */
    protected static boolean addNodeItem(@NotNull Node4 node, @NotNull List<MenuEntry> container, String helpText,
                                   String text, boolean enabled) {
        final AppContext3 context = getAppContext();
        final int itemFlags = MenuUtil.getItemFlags();
        FilterView filterView = context.getFilterView();
        if (filterView != null) {
            if (node instanceof Plane plane && !plane.isClosed()) {
                ActionSource source = PopupDisplay.createSubmenu(new LocalizedText(text), helpText);
                addGroupSubmenu(plane, filterView, source);
                // A plane with fewer than two points leaves the submenu empty; the method then
                // returns true without adding anything.
                if (source.isEmpty()) {
                    return true;
                }
                container.add(source);
                // With item flags at zero, the plane submenu replaces the plain locate item.
                // Otherwise both are added.
                if (itemFlags == 0) {
                    return true;
                }
            }
            container.add(new MenuAction(new LocalizedText(text), enabled, helpText,
                    () -> context.locateIn3D(node, filterView, null)));
            return true;
        }
        return false;
    }

    /**
     * Fills the submenu with three 3D locate entries: the whole plane, enabled, then its first and
     * last points, each built with false as the enabled argument. Fewer than two points leaves the
     * submenu untouched.
     */
    protected static void addGroupSubmenu(@NotNull Plane plane, @Nullable FilterView filterView,
                                          @NotNull ActionSource source) {
        List<? extends Tuple3f> points = plane.getPoints(false);
        if (CollectionUtils.isEmpty(points) || points.size() < 2) {
            return;
        }
        final List<MenuEntry> entries = new ArrayList<>();
        final AppContext3 context = getAppContext();
        final String tooltip = strings[16];
        entries.add(new MenuAction(new LocalizedText(strings[31]),
                true, tooltip, () -> context.locateIn3D(plane, filterView, null)));
        // A new PointD3 is built from the point when the submenu is built, so the lambda holds
        // that object rather than the list.
        PointD3 firstPoint = new PointD3(points.get(0));
        entries.add(new MenuAction(new LocalizedText(strings[34]),
                false, tooltip, () -> context.locateIn3D(plane, filterView, firstPoint)));
        PointD3 lastPoint = new PointD3(points.get(points.size() - 1));
        entries.add(new MenuAction(new LocalizedText(strings[25]),
                false, tooltip, () -> context.locateIn3D(plane, filterView, lastPoint)));
        source.setEntries(entries);
    }

    /**
     * Entry used for LOCATE in the POV view. Node4 elements may expand into a plane submenu
     * through addNodeEntry.
     */
    protected boolean addDefaultItem() {
        String strLocate = strings[0];
        if (element instanceof Node4 node) {
            return addNodeEntry(node, entries, strLocate, strings[15], enabled);
        } else {
            return addItem(strLocate, strings[15],
                    () -> getAppContext().locate(element, null, false, AppSettings.autoScale));
        }
    }

    /**
     * Open planes get the plane submenu, and the result is false if the plane has fewer than two
     * points. Every other node gets one main-view locate item and true.
     */
    protected static boolean addNodeEntry(Node4 node, List<MenuEntry> list, String text, String helpText,
                                          boolean enabled) {
        AppContext3 context = getAppContext();
        if (node instanceof Plane plane && !plane.isClosed()) {
            return addGroupMenu(plane, list, PopupDisplay.createSubmenu(new LocalizedText(text), helpText));
        } else {
            list.add(new MenuAction(new LocalizedText(text), enabled, helpText,
                    () -> context.locate(node, null, false, AppSettings.autoScale)));
            return true;
        }
    }

    /**
     * Main-view counterpart of addGroupSubmenu. It also marks the submenu checked and adds it to
     * the container itself, returning true only when it did so.
     */
    protected static boolean addGroupMenu(Plane plane, List<MenuEntry> container, ActionSource src) {
        List<? extends Tuple3f> points = plane.getPoints(false);
        if (CollectionUtils.isEmpty(points) || points.size() < 2) {
            return false;
        }
        final List<MenuEntry> entries = new ArrayList<>();
        final AppContext3 context = getAppContext();
        ((CheckableMenu) src).setChecked(true);

        final String tooltip = strings[36];
        entries.add(new MenuAction(new LocalizedText(strings[20]),
                true, tooltip, () -> context.locate(plane, null, false, AppSettings.autoScale)));

        PointD3 firstPoint = new PointD3(points.get(0));
        entries.add(new MenuAction(new LocalizedText(strings[5]),
                false, tooltip, () -> context.locate(plane, firstPoint, false, AppSettings.autoScale)));

        PointD3 lastPoint = new PointD3(points.get(points.size() - 1));
        entries.add(new MenuAction(new LocalizedText(strings[22]),
                false, tooltip, () -> context.locate(plane, lastPoint, false, AppSettings.autoScale)));
        src.setEntries(entries);
        container.add(src);
        return true;
    }

    public Filter5 getView() {
        return view;
    }

    public ActionType getAction() {
        return action;
    }

    /**
     * Returns the live shared list, not a copy; addItem appends to it.
     */
    public List<MenuEntry> getEntries() {
        return entries;
    }

    public SceneObject getElement() {
        return element;
    }

    public Component getComponent() {
        return component;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Nullable
    public DockView getCore() {
        return core;
    }


    /**
     * Indexed directly by the menu builders; the highest index used is 36.
     */
    private static final String[] strings;

    // Decodes the string table: length-prefixed chunks, each XOR-ed with a block key and a 7-step mask
    static {
        // The size of 37 covers every index read above.
        String[] buffer = new String[37];
        int cursor = 0;
        String raw = "";
        int limit = "".length();
        char mark = '"';
        int pos = -1;
        int key = 42;
        boolean secondBlock = false;

        // Fills every slot first, so a slot the loop does not reach is never null.
        java.util.Arrays.fill(buffer, "");
        if (raw.length() > 0)
        while (true) {
            pos++;
            // mark holds the length of the next chunk, read from the character that precedes it.
            char[] set = raw.substring(pos, pos + mark).toCharArray();
            int len = set.length;
            int ctr = 0;
            do {
                set[ctr] = (char) (set[ctr] ^ (key ^ (
                        ctr % 7 == 0 ? 48 :
                                ctr % 7 == 1 ? 88 :
                                        ctr % 7 == 2 ? 46 :
                                                ctr % 7 == 3 ? 81 :
                                                        ctr % 7 == 4 ? 63 :
                                                                ctr % 7 == 5 ? 88 :
                                                                        26
                )));
                ctr++;
            } while (ctr < len);

            buffer[cursor++] = new String(set).intern();

            // Skips past the chunk. If more input remains, the next character becomes the next
            // chunk length.
            pos += mark;
            if (pos < limit) {
                mark = raw.charAt(pos);
                continue;
            }
            // The first time the input runs out, the position, limit, marker and key are reset for
            // a second block. The second time, the loop ends.
            if (secondBlock) {
                break;
            }
            raw = "";
            limit = "".length();
            mark = '%';
            pos = -1;
            key = 97;
            secondBlock = true;
        }

        // The table is published only after decoding, then fallbackName is read from it.
        strings = buffer;
        fallbackName = strings[15];
    }


}
