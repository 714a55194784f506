/*
 * Builds a floating panel of icon buttons that drive an AudioDevice view: camera bindings, step
 * moves, zoom, projection and display toggles. create takes a list of NavMode values, and addItems
 * hands each one to a static helper that loads icons from iconDir, builds an IconButton or
 * StateButton, wires its action to the view or to AppContext3, and adds it to the group. Toggles
 * get paint rules through bindToggle, so their icon follows a BooleanSupplier read at paint time.
 * Movement modes nest a copied NavigationPanel as a sub-group, and a StateButton flips that
 * sub-group's inverted flag. Icon names and labels come from the strings table built in the static
 * initializer, which the language runs before any of these static factories.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import unnamed.ColorStyle;
import unnamed.IButtonContainer;
import unnamed.Icon;
import unnamed.IconButton;
import unnamed.Icons;
import org.jetbrains.annotations.Nullable;
import unnamed.StateButton;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Paint;
import java.awt.geom.RoundRectangle2D;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public class NavigationPanel extends IconButtonGroup {
    /**
     * Passed to every Icons.load call and to the size-only IconButton constructors, so all buttons
     * share one square size.
     */
    private static final int ICON_SIZE = 30;

    /**
     * Assigned at the end of the static block from two table entries; every icon lookup resolves a
     * table entry against it.
     */
    private static final Path iconDir;

    /**
     * Vertical placement factor read by layout: 0 puts the panel at y 0 and 1 centers it. create
     * sets it to 1, while the copy constructor leaves the default 0, so groups built by
     * copyWithItems get y = 0.
     */
    private float fraction = 0;

    private static final Paint FILL_COLOR;
    private static final Paint SHADOW_COLOR;
    private static final Paint HOVER_COLOR;

    /**
     * Holds 63 decoded entries; the indices used below serve as icon file names resolved under
     * iconDir, label text and log messages.
     */
    private static final String[] strings;

    /**
     * Uses the shared static paints; fraction stays 0 until create raises it.
     */
    NavigationPanel(AudioDevice av) {
        super(av);
        fillPaint = FILL_COLOR;
        hoverPaint = HOVER_COLOR;
        shadowPaint = SHADOW_COLOR;
    }

    /**
     * Copies only the view, the three paints and offset from base, not fraction or items, so the
     * copy starts empty with fraction 0.
     */
    NavigationPanel(NavigationPanel base) {
        super(base.view);
        fillPaint = base.fillPaint;
        hoverPaint = base.hoverPaint;
        shadowPaint = base.shadowPaint;
        offset = base.offset;
    }

    @Override
    protected boolean isSticky() {
        return false;
    }

    @Override
    protected int eventMask() {
        // Subscribes to both press and release, the same two event types every button in this
        // panel is built with.
        return EventType2.EVT_TYPE_MOUSE_PRESSED.combine(EventType2.EVT_TYPE_MOUSE_RELEASED);
    }

    @Override
    public int getHeight() {
        return super.getHeight();
    }

    private Integer lookupIndex() {
        // The result feeds layout's x coordinate; 0 is passed as the fallback value for maxOr over
        // the items' getOrder.
        return CollectionUtils.maxOr(items, IButtonContainer::getOrder, 0);
    }

    @Override
    public RoundRectangle2D layout(Dimension dim) {
        int panelHeight = getHeight();
        int panelWidth = getWidth();
        // Example: with fraction 1, dim.height 600 and panelHeight 200, y = (int)(1 * 400 / 2) =
        // 200, which centers the panel; with fraction 0, y is 0 whatever the height.
        int x = lookupIndex() + 1;
        int y = (int) (fraction * (dim.height - panelHeight) / 2);
        // The corner arcs are fixed at 10 by 10, whatever the panel's size.
        return new RoundRectangle2D.Double(x, y, panelWidth, panelHeight, 10, 10);
    }

    private static NavigationPanel copyWithItems(NavigationPanel ref, NavMode mode) {
        NavigationPanel group = new NavigationPanel(ref);
        // The sub-group starts uninverted; the StateButton added by addMoveAroundButton or
        // addMoveLegacyButton flips this flag on each click.
        group.invert(false);
        buildItems(ref.getView(), mode).forEach(group::add);
        return group;
    }

    private static List<IconButton> buildItems(AudioDevice view, NavMode mode) {
        List<IconButton> items = new ArrayList<>();
        // Any mode without a case here yields an empty list, so callers add nothing.
        switch (mode) {
            // The eight view-binding buttons return early, so this case never falls into the
            // step-move cases below.
            case MOVE_AROUND:
                items.add(createViewButton(view, Binding3.FRONT, strings[40]));
                items.add(createViewButton(view, Binding3.RIGHT, strings[3]));
                items.add(createViewButton(view, Binding3.BACK, strings[26]));
                items.add(createViewButton(view, Binding3.LEFT, strings[14]));
                items.add(createViewButton(view, Binding3.UP, strings[62]));
                items.add(createViewButton(view, Binding3.DOWN, strings[25]));
                items.add(createViewButton(view, Binding3.LEFT_45, strings[37]));
                items.add(createViewButton(view, Binding3.RIGHT_45, strings[2]));
                return items;
            // MOVE_LEGACY adds four directional steps and then falls through into ZOOM, giving six
            // buttons in order: right, left, up, down, forward, backward. ZOOM on its own gives
            // only forward and backward.
            case MOVE_LEGACY:
                items.add(createMoveButton(view, ProjectionSetter.MOVE_RIGHT, strings[53]));
                items.add(createMoveButton(view, ProjectionSetter.MOVE_LEFT, strings[17]));
                items.add(createMoveButton(view, ProjectionSetter.MOVE_UP, strings[42]));
                items.add(createMoveButton(view, ProjectionSetter.MOVE_DOWN, strings[0]));
                // fall-through
            case ZOOM:
                items.add(createMoveButton(view, ProjectionSetter.MOVE_FORWARD, strings[45]));
                items.add(createMoveButton(view, ProjectionSetter.MOVE_BACKWARD, strings[56]));
                break;
        }
        return items;
    }

    private static IconButton createViewButton(AudioDevice view, Binding3 bind, String icon)  {
        Icon img = Icons.load(iconDir.resolve(icon), ICON_SIZE, view);
        // The label is strings[29] followed by the enum constant's name, such as a prefix plus
        // FRONT. The same icon serves both states, on a DARK_GRAY.brighter() fill.
        IconButton button = new IconButton(img, img, Color.DARK_GRAY.brighter(), new LocalizedText(strings[29].concat(bind.name())),
                EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        // The event is ignored; the binding goes to the view passed in at build time, not to
        // whatever group.getView() returns later.
        button.setAction(event -> view.applyBinding(bind));
        return button;
    }

    private static IconButton createMoveButton(AudioDevice view, ProjectionSetter setter, String icon) {
        Icon img = Icons.load(iconDir.resolve(icon), ICON_SIZE, view);
        // Built like createViewButton, but the label prefix is strings[9] plus the
        // ProjectionSetter constant's name.
        IconButton button = new IconButton(img, img, Color.DARK_GRAY.brighter(), new LocalizedText(strings[9].concat(setter.name())),
                EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        button.setAction(event -> {
            // Each click applies one fixed step to the captured view; holding the button down does
            // not repeat it here.
            setter.applyTo(view);
        });
        return button;
    }

    /**
     * A null items list yields an empty group, because addItems returns at once on null.
     */
    public static NavigationPanel create(@NotNull AudioDevice av, List<NavMode> items) {
        NavigationPanel group = new NavigationPanel(av);
        // Makes layout center this top-level panel vertically, unlike the copies nested inside it.
        group.fraction = 1;
        addItems(group, items);
        return group;
    }

    /**
     * Buttons are added in list order. A repeated mode adds its buttons again, and modes with no
     * case fall to the default and are skipped.
     */
    private static void addItems(NavigationPanel group, List<NavMode> items) {
        if (group == null || items == null) {
            return;
        }

        for (NavMode item : items) {
            switch (item) {
                case MOVE_AROUND:
                    addMoveAroundButton(group);
                    break;
                case MOVE_LEGACY:
                    addMoveLegacyButton(group);
                    break;
                case FLY_WALK:
                    addTerrainToggle(group);
                    break;
                case HUMAN_HEIGHT:
                    addPointCloudButton(group);
                    break;
                case PROJECTION_CAMERA:
                    addProjectionToggle(group);
                    break;
                case RESET_VIEW:
                    addScreenshotButton(group);
                    break;
                case DISPLAY_POINT_CLOUD:
                    addView3dToggle(group);
                    break;
                case DISPLAY_STATIONS:
                    addSnapButton(group);
                    break;
                case DISPLAY_AUTOLOAD:
                    addAutoloadToggle(group);
                    break;
                case SEPARATOR:
                    addBackdrop(group);
                    break;
                case LOCALIZE_ON_2D:
                    addHighlightButton(group);
                    break;
                case SCREENSHOT:
                    addOptionToggle(group);
                    break;
                case SWITCH_STATIONS:
                    addBackdropButtons(group);
                    break;
                case ZOOM:
                    addZoomButtons(group);
                    break;
                case FOREIGN_STATIONS:
                    // The stations toggle is added only if the session is ready at build time;
                    // otherwise the entry is dropped silently and not retried.
                    if (Session2.isReady()) {
                        addStationsToggle(group);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private static void addZoomButtons(NavigationPanel group) {
        // Reuses the ZOOM branch of buildItems but adds the forward and backward buttons straight
        // into this group, not into a nested sub-group.
        buildItems(group.getView(), NavMode.ZOOM).forEach(group::add);
    }

    private static void addBackdropButtons(@NotNull NavigationPanel group) {
        // The view is fetched at click time and null-checked, so a click with no view does
        // nothing.
        addButton(group, strings[10], strings[57], strings[30],
                event -> {
                    AudioDevice av = group.getView();
                    if (av != null) av.zoomIn();
                });
        addButton(group, strings[50], strings[21], strings[11],
                event -> {
                    AudioDevice av = group.getView();
                    if (av != null) av.zoomOut();
                });
    }

    private static void addOptionToggle(NavigationPanel group) {
        // Resolves AppContext3.current() at click time and opens the group's current view in it.
        addButton(group, strings[43], strings[19], strings[46],
                event -> {
                    AppContext3.current().openView(group.getView());
                });
    }

    private static void addHighlightButton(NavigationPanel group) {
        addButton(group, strings[28], strings[52], strings[44],
                event -> {
                    AudioDevice av = group.getView();
                    // The item is opened only when there is a view and it reports a current item;
                    // the two true flags are passed unchanged.
                    Item2 item2 = av != null ? av.getCurrentItem() : null;
                    if (item2 != null) {
                        AppContext3.current().openItem(item2, true, true);
                    }
                });
    }

    public static NavigationPanel withButton(NavigationPanel group, AudioDevice av, String label,
                                             String first, String second, Consumer<ItemSelection> action) {
        // With a null group, an empty group is created through create(av, null), which has
        // fraction 1. av is used only in that case, and the returned group lets callers chain
        // calls.
        group = group != null ? group : create(av, null);
        addButton(group, label, first, second, action);
        return group;
    }

    private static void addScreenshotButton(NavigationPanel group) {
        // These buttons use two different icons for their two states, and the loader gets the
        // group rather than the view as its third argument.
        Icon img = Icons.load(iconDir.resolve(strings[54]), ICON_SIZE, group);
        Icon screenshot = Icons.load(iconDir.resolve(strings[24]), ICON_SIZE, group);
        IconButton button = new IconButton(img, screenshot, Color.DARK_GRAY, new LocalizedText(strings[55]),
                EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        // getView() is called at click time with no null check, unlike the zoom actions.
        button.setAction(event -> group.getView().onDefaultView());
        group.add(button);
    }

    /**
     * Public entry point with no null checks: group, the resource names and action must be usable,
     * or loading and adding fail here.
     */
    public static void addButton(NavigationPanel group, String description,
                                 String resource1, String resource2, Consumer<ItemSelection> action) {
        Icon img = Icons.load(iconDir.resolve(resource1), ICON_SIZE, group);
        Icon screenshot = Icons.load(iconDir.resolve(resource2), ICON_SIZE, group);
        IconButton button = new IconButton(img, screenshot, Color.DARK_GRAY, new LocalizedText(description),
                EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        button.setAction(action);
        group.add(button);
    }

    private static void addBackdrop(IconButtonGroup group) {
        // Adds a ColorStyle set to black as a plain item instead of a button, so it takes a slot
        // in the group but has no action.
        ColorStyle backdrop = new ColorStyle();
        Icons.applyColor(backdrop, Color.BLACK);
        group.add(backdrop);
    }

    private static void addProjectionToggle(NavigationPanel group) {
        IconButton projectionToggle = new IconButton(ICON_SIZE, new LocalizedText(strings[48]));
        Icon orthographicIcon = Icons.load(iconDir.resolve(strings[61]), ICON_SIZE, group);
        Icon perspectiveIcon = Icons.load(iconDir.resolve(strings[22]), ICON_SIZE, group);
        // Inlines the bindToggle pattern. Both rules read the projection through group.getView()
        // each time they are checked, so they follow the view's current state.
        Icons.applyOnRule(projectionToggle, Icons.createPaintRule(
                orthographicIcon, perspectiveIcon, () -> group.getView().getProjection() == ProjectionMode.PERSPECTIVE));
        Icons.applyOffRule(projectionToggle, Icons.createPaintRule(
                perspectiveIcon, orthographicIcon, () -> group.getView().getProjection() == ProjectionMode.PERSPECTIVE));
        projectionToggle.setAction(event -> {
            AudioDevice av = group.getView();
            // Only PERSPECTIVE switches to ORTHOGRAPHIC; any other mode becomes PERSPECTIVE.
            if (av.getProjection() == ProjectionMode.PERSPECTIVE)
                av.setProjection(ProjectionMode.ORTHOGRAPHIC);
            else
                av.setProjection(ProjectionMode.PERSPECTIVE);
        });
        group.add(projectionToggle);
    }

    private static void addAutoloadToggle(NavigationPanel group) {
        // When the feature flag is off, no button is added at all.
        if (!Feature2.ImportAutoload.isEnabled()) {
            return;
        }
        Icon eyeIcon = Icons.load(iconDir.resolve(strings[51]), ICON_SIZE, group);
        IconButton autoloadToggle = new IconButton(eyeIcon, eyeIcon, Color.DARK_GRAY,
                new LocalizedText(strings[32]), EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        // With no project, or with an absent or disabled autoload archive, the button is still
        // added below, with its default label and no action set here.
        Project2 proj = Session2.current().getProject();
        if (proj != null) {
            Archive autoload = proj.getCatalog().get(Category2.AutoloadFiles);
            AudioDevice av = group.getView();
            if (autoload != null && autoload.isEnabled()) {
                autoloadToggle.setLabel(new LocalizedText(strings[16]));
                Icon eyeOffIcon = Icons.load(iconDir.resolve(strings[38]), ICON_SIZE, group);
                // A FilterView binds the icon to 3D visibility and returns early, so the button is
                // not added a second time by the trailing add.
                if (av instanceof FilterView) {
                    bindToggle(autoloadToggle, eyeOffIcon, eyeIcon, autoload::isShown3d);
                    autoloadToggle.setAction(event -> {
                        // The new state is the opposite of what isVisibleFor reports for this
                        // view, passed with the flag true.
                        autoload.set(DrawMode.DRAWN_IN_3D, !autoload.isVisibleFor(av), true);
                    });
                    group.add(autoloadToggle);
                    return;
                }
                else if (av instanceof SceneView) {
                    bindToggle(autoloadToggle, eyeOffIcon, eyeIcon, autoload::isShownMap);
                    autoloadToggle.setAction(event -> {
                        autoload.set(DrawMode.DRAWN_IN_MAP, !autoload.isVisibleFor(av), true);
                    });
                }
            }
        }
        group.add(autoloadToggle);
    }

    private static void addStationsToggle(NavigationPanel group) {
        Icon stationOffIcon = Icons.load(iconDir.resolve(strings[12]), ICON_SIZE, group);
        Icon stationOnIcon = Icons.load(iconDir.resolve(strings[13]), ICON_SIZE, group);
        IconButton stationToggle = new IconButton(stationOffIcon, stationOnIcon, Color.DARK_GRAY,
                new LocalizedText(strings[35]), EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        stationToggle.setAction(event -> {
            // Reads and writes the stations flag on AppContext3.current() at each click. The
            // caller has already checked Session2.isReady().
            AppContext3.current().setStations(!AppContext3.current().isStations(), true);
        });
        bindToggle(stationToggle, stationOffIcon, stationOnIcon, () -> AppContext3.current().isStations());
        group.add(stationToggle);
    }

    private static void addSnapButton(NavigationPanel group) {
        Icon snapOffIcon = Icons.load(iconDir.resolve(strings[8]), ICON_SIZE, group);
        Icon snapOnIcon = Icons.load(iconDir.resolve(strings[4]), ICON_SIZE, group);
        // Both icons start as the off icon; bindToggle then chooses the painted icon from
        // isSnapEnabled.
        IconButton snapToggle = new IconButton(snapOffIcon, snapOffIcon, Color.DARK_GRAY.brighter(),
                new LocalizedText(strings[5]), EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        snapToggle.setAction(event -> {
            AudioDevice av = group.getView();
            av.setSnapEnabled(!av.isSnapEnabled(), true);
        });
        // The method reference evaluates group.getView() once, here, so the rule stays tied to
        // that view and throws NullPointerException at this point if the view is null.
        bindToggle(snapToggle, snapOffIcon, snapOnIcon, group.getView()::isSnapEnabled);
        group.add(snapToggle);
    }

    private static void addView3dToggle(NavigationPanel group) {
        AppContext3 app = AppContext3.current();
        // Without an application context, an error is logged and no button is added.
        if (app == null) {
            Log.LOGGER.error(strings[39]);
            return;
        }
        IconButton swapIcon = new IconButton(ICON_SIZE, new LocalizedText(strings[23]));
        // app is captured now. Each click asks it for the opposite of the view's current isView3d
        // state with Filter5.VIEW3D.
        swapIcon.setAction(event -> app.setViewType(
                !group.getView().isView3d(), Filter5.VIEW3D));
        Icon plot3dOnIcon = Icons.load(iconDir.resolve(strings[31]), ICON_SIZE, group);
        Icon plot3dOffIcon = Icons.load(iconDir.resolve(strings[18]), ICON_SIZE, group);
        bindToggle(swapIcon, plot3dOffIcon, plot3dOnIcon, group.getView()::isView3d);
        group.add(swapIcon);
    }

    private static void addTerrainToggle(NavigationPanel group) {
        // Only a FilterView can carry this toggle; any other view logs an error and adds nothing.
        if ( !(group.getView() instanceof FilterView) ) {
            Log.LOGGER.error(strings[41]);
            return;
        }
        FilterView filterView = (FilterView) group.getView();
        IconButton terrainToggle = new IconButton(ICON_SIZE, new LocalizedText(strings[59]));
        Icon pictureOff = Icons.load(iconDir.resolve(strings[34]), ICON_SIZE, group);
        Icon pictureOn = Icons.load(iconDir.resolve(strings[60]), ICON_SIZE, group);
        // pictureOn is passed as the first, on paint and pictureOff as the second, the opposite
        // order from the snap and view3d toggles.
        bindToggle(terrainToggle, pictureOn, pictureOff, filterView::isFilterActive);
        terrainToggle.setAction(event -> {
            filterView.toggleFilter();
        });
        group.add(terrainToggle);
    }

    private static void addPointCloudButton(NavigationPanel group) {
        // Uses the same FilterView precondition as addTerrainToggle, with its own log message.
        if ( !(group.getView() instanceof FilterView) ) {
            Log.LOGGER.error(strings[27]);
            return;
        }
        FilterView filterView = (FilterView) group.getView();
        Icon icon = Icons.load(iconDir.resolve(strings[47]), ICON_SIZE, group);
        IconButton pointCloudButton = new IconButton(icon, icon, Color.DARK_GRAY.brighter(),
                new LocalizedText(strings[49]), EventType2.EVT_TYPE_MOUSE_PRESSED, EventType2.EVT_TYPE_MOUSE_RELEASED);
        pointCloudButton.setAction(event -> {
            // Calls resetFilter on the FilterView cast at build time; one icon serves both states.
            filterView.resetFilter();
        });
        group.add(pointCloudButton);
    }

    private static void bindToggle(@NotNull IconButton button, @NotNull Paint on, @NotNull Paint off,
                                   @NotNull BooleanSupplier rule) {
        // Both rules use the same supplier with the paints in swapped order, one for the button's
        // on rule and one for its off rule, so either state shows the icon that matches the
        // condition.
        Icons.applyOnRule(button, Icons.createPaintRule(on, off, rule));
        Icons.applyOffRule(button, Icons.createPaintRule(off, on, rule));
    }

    private static void addMoveAroundButton(NavigationPanel group) {
        // The sub-group is added before its toggle, so it sits earlier in this group's item order
        // than the button that controls it.
        NavigationPanel moveGroup = copyWithItems(group, NavMode.MOVE_AROUND);
        group.add((IButtonContainer) moveGroup);
        Icon perspectiveIcon = Icons.load(iconDir.resolve(strings[36]), ICON_SIZE, group);
        Icon orthographicIcon = Icons.load(iconDir.resolve(strings[58]), ICON_SIZE, group);
        // The StateButton gets the perspective icon twice and then the orthographic icon, with the
        // same event pair as the other buttons.
        StateButton moveAroundToggle = new StateButton(perspectiveIcon, perspectiveIcon, orthographicIcon,
                Color.DARK_GRAY.brighter(), new LocalizedText(strings[7]), EventType2.EVT_TYPE_MOUSE_PRESSED,
                EventType2.EVT_TYPE_MOUSE_RELEASED);
        // Each click inverts the sub-group's current state; it starts uninverted because
        // copyWithItems sets invert(false).
        moveAroundToggle.setAction(event -> moveGroup.invert(!moveGroup.isInverted()));
        group.add((IButtonContainer) moveAroundToggle);
    }

    private static void addMoveLegacyButton(NavigationPanel group) {
        // Same construction as addMoveAroundButton, with the six legacy step buttons in the
        // sub-group and its own icons and label.
        NavigationPanel moveGroup = copyWithItems(group, NavMode.MOVE_LEGACY);
        group.add((IButtonContainer) moveGroup);
        Icon perspectiveIcon = Icons.load(iconDir.resolve(strings[6]), ICON_SIZE, group);
        Icon orthographicIcon = Icons.load(iconDir.resolve(strings[1]), ICON_SIZE, group);
        StateButton moveLegacyToggle = new StateButton(perspectiveIcon, perspectiveIcon, orthographicIcon,
                Color.DARK_GRAY.brighter(), new LocalizedText(strings[20]), EventType2.EVT_TYPE_MOUSE_PRESSED,
                EventType2.EVT_TYPE_MOUSE_RELEASED);
        moveLegacyToggle.setAction(event -> moveGroup.invert(!moveGroup.isInverted()));
        group.add((IButtonContainer) moveLegacyToggle);
    }

    static {
        // Each of the 63 slots is prefilled with an empty string, so an index never reached by
        // decoding reads as empty rather than null.
        String[] table = new String[63];
        int tableIndex = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        // The first chunk length is fixed; each later length is read from the encoded text at the
        // position right after the chunk before it.
        char chunk = 13;
        int offset = -1;
        java.util.Arrays.fill(table, "");
        l1:
        while (true) {
            // An encoded source with no characters publishes the prefilled table at once and
            // leaves the loop.
            if (encoded.length() == 0) { strings = table; break; }
            int flag = 1;
            offset++;
            // offset is advanced first because it points at the length character, so the chunk
            // starts one past it.
            String chunkText = encoded.substring(offset, offset + chunk);
            int mode = -1;
            while (true) {
                int selector = mode;
                int savedMode = mode;
                char[] chars = chunkText.toCharArray();
                int len = chars.length;
                int pos = 0;
                int end = len;
                char[] buf = chars;
                int flagCopy = flag;
                int more;
                // more switches the innermost loop between checking for the chunk's end (nonzero)
                // and decoding one character (zero); chunks of one character or fewer start by
                // decoding.
                if (len <= 1) more = 0;
                else more = 1;
                while (true) {
                    if (more != 0) {
                        int end2 = end;
                        char[] buf2 = buf;
                        int idx = flagCopy;
                        end = end2;
                        // Once pos reaches the chunk's end, the decoded buffer is interned and
                        // stored in the next table slot.
                        if (end2 <= pos) {
                            String decoded = new String(buf)
                                    .intern();
                            int end3 = end;
                            switch (selector) {
                                                        // Selector 0 handles the second source: after
                                                        // storing, it reads the next length, or publishes
                                                        // the table and exits the outer loop once offset
                                                        // passes the end.
                                                        case 0:
                                                            table[tableIndex++] = decoded;
                                                            if ((offset += chunk) < encodedLength) {
                                                                chunk = encoded.charAt(offset);
                                                                break;
                                                            } else {
                                                                strings = table;
                                                                break l1;
                                                            }
                                // The first source stores each chunk and restarts the outer loop;
                                // once its text runs out, it switches to the second source with
                                // chunk length 17 and offset -1.
                                default:
                                                            table[tableIndex++] = decoded;
                                                            if ((offset += chunk) < encodedLength) {
                                                                chunk = encoded.charAt(offset);
                                                                continue l1;
                                                            }
                                                            encoded = "";
                                                            encodedLength = encoded.length();
                                                            chunk = 17;
                                                            offset = -1;
                            }
                            // Reached after case 0 finds more text or after the default branch
                            // switches sources; it sets up the next chunk of the second source
                            // with flag 68 and selector 0.
                            flag = 68;
                            offset++;
                            chunkText = encoded.substring(offset, offset + chunk);
                            mode = 0;
                            break;
                        }

                        more = 0;
                        continue;
                    }

                    int flagAgain = flagCopy;
                    char[] buf3 = buf;
                    int idx2 = pos;
                    while (true) {
                        char[] buf4 = buf3;
                        int idx3 = idx2;
                        int flag2 = flagAgain;
                        char ch = buf3[idx2];
                        int mask;
                        // The key cycles through seven values by position modulo 7 and is combined
                        // with flag before use.
                        switch (pos % 7) {
                            case 0:
                                mask = 26;
                                break;
                            case 1:
                                mask = 83;
                                break;
                            case 2:
                                mask = 102;
                                break;
                            case 3:
                                mask = 72;
                                break;
                            case 4:
                                mask = 117;
                                break;
                            case 5:
                                mask = 100;
                                break;
                            default:
                                mask = 50;
                        }

                        // Each character is rewritten in place, so the buffer later turned into a
                        // String already holds the decoded text.
                        buf4[idx3] = (char) (ch ^ (flag2 ^ mask));
                        pos++;
                        // With a nonzero flag, only one character is decoded per pass before
                        // control goes back to the end check.
                        if (flagCopy != 0) {
                            more = 1;
                            break;
                        }

                        flagAgain = flagCopy;
                        buf3 = buf;
                        idx2 = flagCopy;
                    }
                }
            }
        }
        // Joined with Paths.get, so the two table entries form the parent and child segments of
        // the icon directory.
        iconDir = Paths.get(strings[33],
                strings[15]);
        // Fill and hover are nearly opaque, with alpha 250 of 255, and hover is a lighter gray
        // (180 against 160); the shadow uses the same gray at alpha 150.
        FILL_COLOR = new Color(160, 160, 160, 250);
        SHADOW_COLOR = new Color(160, 160, 160, 150);
        HOVER_COLOR = new Color(180, 180, 180, 250);
    }
}
