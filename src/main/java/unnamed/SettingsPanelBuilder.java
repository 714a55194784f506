/*
 * Builds a three-section settings panel for a BindingFactory: a root section of drawing, style and
 * name controls, a section of plugin-matched entries, and an edit row with creator, remove,
 * creation-date and optional export controls. Both buildComponent and describe go through
 * buildItems, so a subclass that overrides any build step changes the panel and its text
 * description alike. Each row is assembled from AccessMode arguments, and a HIDDEN or null mode
 * mostly puts the shared emptyItem placeholder in that slot instead of a widget. Labels come from
 * the static strings table, which the static initializer fills before it creates the placeholder,
 * the two layouts and the two AtomicBoolean flags that every instance's groups share.
 */
package unnamed;

import unnamed.BindingFactory.Property;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

public abstract class SettingsPanelBuilder implements Provider {
    /**
     * Shared placeholder returned for hidden or absent slots; the same instance can appear several
     * times in one list, as in buildBaseItems where the COLOR slot and the hidden propagate slot
     * both receive it.
     */
    public static final LabelledWidget emptyItem;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;
    public static final int MODE_ALL = 3;
    /**
     * Layout given to the localize button in createLocalizeItem; built from strings[19] in the
     * static initializer.
     */
    protected static MigLayoutProvider headerBuilder;
    /**
     * Set to 32 in the static initializer and passed to the three draw buttons and to the localize
     * button.
     */
    protected static int iconSize;
    /**
     * Layout of the root group in buildRoot; createRowItem declares a local of the same name that
     * shadows it.
     */
    static LayoutBase helper;
    /**
     * Starts false and is handed to the extra-items group in buildRoot; being static, one flag is
     * shared by every builder's group.
     */
    private static AtomicBoolean hiddenFlag;
    /**
     * Starts true and is handed to the plugin group in buildSubItems; it is shared by all
     * instances like hiddenFlag.
     */
    private static AtomicBoolean visibleFlag;
    /**
     * Fixed-size table of 54 labels and layout constraints, read by index throughout the class.
     */
    private static final String[] strings;

    @Override
    public JComponent buildComponent(final BindingFactory factory) {
        // Each call builds new item sources, so the panel never shares widgets with an earlier
        // panel or with describe.
        return ComponentFactory2.createPanel(this.buildItems(factory));
    }

    @Override
    public ComponentSource[] buildItems(final BindingFactory factory) {
        // Three untitled groups in fixed order (root, plugin section, edit row); the root and edit
        // items are wrapped in one-element arrays, while the plugin list is passed as a whole.
        return new ComponentSource[] {
                new GroupItem2(null, new ComponentSource[] {this.buildRoot(factory)}),
                new GroupItem2(null, this.buildSubItems(factory)),
                new GroupItem2(null, new ComponentSource[] {this.buildEditItem(factory)})
        };
    }

    @Override
    public String describe(@NotNull final BindingFactory factory) {
        // The debug level is read once per call and only decides whether the first pass skips the
        // bounds check.
        final int debug = LayoutBase.checkDebug();
        final List<String> output = new ArrayList<>();
        // Output order is the five legend lines, then the summary line, then whatever each item
        // appends at indent 0.
        addLegend(output);
        output.add(new StringBuilder(SettingsPanelBuilder.strings[6]).append(factory.getSummary()).toString());
        // Items are rebuilt here instead of reused from buildComponent, so a description reflects
        // the factory's current state.
        final ComponentSource[] items = this.buildItems(factory);
        final int length = items.length;
        int i = 0;
        // with a non-zero debug value the first item is described before any bounds check
        boolean next = debug == 0;
        while (true) {
            if (next) {
                // With the three groups from buildItems, i becomes 3 after the third
                // appendDescription, and the next pass returns the lines joined by newlines, with
                // no trailing newline.
                if (i >= length) {
                    return String.join("\n", output);
                }
            }
            items[i].appendDescription(output, 0);
            ++i;
            next = true;
        }
    }

    /**
     * Adds five fixed lines in this order ahead of the summary.
     */
    private static void addLegend(final List<String> output) {
        output.add(SettingsPanelBuilder.strings[49]);
        output.add(SettingsPanelBuilder.strings[28]);
        output.add(SettingsPanelBuilder.strings[17]);
        output.add(SettingsPanelBuilder.strings[53]);
        output.add(SettingsPanelBuilder.strings[43]);
    }

    @Override
    public GroupItem2 buildRoot(final BindingFactory factory) {
        // The capacity of 25 only presizes the list; it does not limit how many sources are added.
        final List<ComponentSource> sources = new ArrayList<>(25);
        final LocalizedText name = new LocalizedText(SettingsPanelBuilder.strings[13]);
        // Base items go first and the flagged extra group last, so the group that uses hiddenFlag
        // is always the final element of the root.
        sources.addAll(this.buildBaseItems(factory));
        // By default this yields an empty list, so the flagged group has no children unless a
        // subclass overrides buildExtraItems or createEmptyItems.
        final List<ComponentSource> items = this.buildExtraItems(factory);
        sources.add(new GroupItem2(name, items).withFlag(SettingsPanelBuilder.hiddenFlag));
        return new GroupItem2(null, 0, SettingsPanelBuilder.helper,
                sources.toArray(new ComponentSource[sources.size()]));
    }

    public List<ComponentSource> buildBaseItems(final BindingFactory factory) {
        // Trace: COLOR gets HIDDEN, so it becomes emptyItem; DRAWN, DRAWN_IN_MAP, DRAWN_IN_3D and
        // the localize button are ENABLED; propagate and transparency are HIDDEN, so the style row
        // gets placeholders; the name field is ENABLED.
        return this.buildItemList(factory, AccessMode.HIDDEN, AccessMode.HIDDEN, AccessMode.ENABLED, AccessMode.ENABLED,
                AccessMode.ENABLED, AccessMode.ENABLED, AccessMode.HIDDEN, AccessMode.ENABLED);
    }

    public List<ComponentSource> buildItemList(final BindingFactory factory, final AccessMode propagate,
            final AccessMode color, final AccessMode draw, final AccessMode style, final AccessMode draw3d,
            final AccessMode localize, final AccessMode transparency, final AccessMode name) {
        // Mapping is color→COLOR, draw→DRAWN, style→DRAWN_IN_MAP, draw3d→DRAWN_IN_3D and
        // localize→the localize button; name is also passed separately to addNameItem.
        final Sextet colorItems = new Sextet(color, draw, style, draw3d, localize, name);
        // Propagate is first and transparency second, but createStyleItems adds the transparency
        // slot before the propagate slot.
        final Couple styleItems = new Couple(propagate, transparency);
        final List<ComponentSource> items = new ArrayList<>();
        // Result order is the color group, then the style group, then the name entries, so
        // index-based consumers see the rows in this sequence.
        this.addColorItems(factory, colorItems, items);
        this.addStyleItems(factory, styleItems, items);
        this.addNameItem(factory, name, items);
        return items;
    }

    private void addStyleItems(final BindingFactory factory, final Couple styleItems,
            final List<ComponentSource> items) {
        final List<ComponentSource> rowItems = this.createStyleItems(factory, styleItems);
        // The prefix is cleared before the spec is attached to the style group.
        final MigLayoutProvider spec = UiStyles.createSecondarySpec();
        spec.setPrefix("");
        // The style row is wrapped in a group with index 1 and no title, like the color row.
        items.add(new GroupItem2(null, 1, spec, rowItems
                .toArray(new ComponentSource[rowItems.size()])));
    }

    private void addColorItems(final BindingFactory factory, final Sextet colorItems,
            final List<ComponentSource> items) {
        final List<ComponentSource> rowItems = this.createColorItems(factory, colorItems);
        // Uses the primary spec, while the style row uses the secondary one; the prefix is cleared
        // the same way.
        final MigLayoutProvider spec = UiStyles.createPrimarySpec();
        spec.setPrefix("");
        items.add(new GroupItem2(null, 1, spec, rowItems
                .toArray(new ComponentSource[rowItems.size()])));
    }

    /**
     * The parameter named style carries the name field's access mode from buildItemList.
     */
    private void addNameItem(final BindingFactory factory, final AccessMode style, final List<ComponentSource> items) {
        final int show = LayoutBase.getDebugLevel();
        if (style == AccessMode.HIDDEN) {
            // A null entry, not emptyItem, fills the hidden name slot, so the list from
            // buildItemList can contain null.
            items.add(null);
            if (show != 0) {
                return;
            }
        }
        // Four labels for the font toggle buttons shown next to the name field.
        final List<String> fontValues = ButtonFactory.listOf(new String[] {SettingsPanelBuilder.strings[50],
                SettingsPanelBuilder.strings[31], SettingsPanelBuilder.strings[9],
                SettingsPanelBuilder.strings[2]});
        // The font buttons are always ENABLED; the access mode passed in reaches only the text
        // field below.
        final ButtonFactory fontLabels = new ButtonFactory(LocalizedText.EMPTY, LocalizedText.EMPTY, null,
                fontValues, 16, AccessMode.ENABLED, false, JToggleButton.class, null,
                null, ComponentHandler.NO_ACTION);
        // The text field handler receives the access mode, so HIDDEN or READ_ONLY apply to the
        // field and not to the font toggles.
        final ComponentHandler nameHandler = new ComponentHandler(LocalizedText.EMPTY, LocalizedText.EMPTY,
                style, JTextField.class, 0, Boolean.TRUE);
        final MigLayoutProvider spec = UiStyles.createDefaultSpec();
        // Binds Property.NAME with the SHOWNAME action, pairing the text field handler with the
        // font toggles under one label.
        items.add(new ComponentContext(new LocalizedText(SettingsPanelBuilder.strings[29]),
                Property.NAME, Action2.SHOWNAME, factory, spec, nameHandler, fontLabels));
    }

    private List<ComponentSource> createColorItems(
            final BindingFactory factory,
            final Sextet sextet) {
        final List<ComponentSource> items = new ArrayList<>();
        final int show = LayoutBase.getDebugLevel();
        // The four draw slots are added in fixed order; createDrawItem turns any HIDDEN one into
        // emptyItem, so the row keeps all four positions.
        items.add(this.createDrawItemDefault(factory, DrawMode.COLOR, sextet.first()));
        items.add(this.createDrawItemDefault(factory, DrawMode.DRAWN, sextet.second()));
        items.add(this.createDrawItemDefault(factory, DrawMode.DRAWN_IN_MAP, sextet.third()));
        items.add(this.createDrawItemDefault(factory, DrawMode.DRAWN_IN_3D, sextet.fourth()));
        // The localize slot is handled here instead of in createDrawItem, because it is built by
        // createLocalizeItem.
        if (sextet.fifth() == AccessMode.HIDDEN) {
            items.add(SettingsPanelBuilder.emptyItem);
            if (show != 0) {
                return items;
            }
        }
        items.add(this.createLocalizeItem(factory, sextet.fifth()));
        return items;
    }

    private List<ComponentSource> createStyleItems(
            final BindingFactory factory,
            final Couple couple) {
        final int show = LayoutBase.getDebugLevel();
        final List<ComponentSource> items = new ArrayList<>();
        // The transparency slot comes first in the style row.
        if (couple.second() == AccessMode.HIDDEN) {
            items.add(SettingsPanelBuilder.emptyItem);
            if (show == 0) {
                // addTransparencyItem adds nothing when the archive lacks transparency support, so
                // the row length depends on the factory.
                this.addTransparencyItem(factory, couple.second(), items);
            }
        } else {
            this.addTransparencyItem(factory, couple.second(), items);
        }
        // The propagate slot follows; when it is HIDDEN it gets the placeholder like the other
        // hidden slots.
        if (couple.first() == AccessMode.HIDDEN) {
            items.add(SettingsPanelBuilder.emptyItem);
            if (show != 0) {
                return items;
            }
        }
        this.addPropagateItem(factory, couple.first(), items);
        return items;
    }

    private void addTransparencyItem(final BindingFactory factory, final AccessMode access,
            final List<ComponentSource> items) {
        // The factory must be an Archive, otherwise the cast throws ClassCastException; an archive
        // without transparency support adds no entry.
        if (((Archive) factory).supportsTransparency()) {
            final ButtonFactory buttonFactory = new ButtonFactory(new LocalizedText(SettingsPanelBuilder.strings[15]),
                    LocalizedText.EMPTY, (String) null, 0, access, false,
                    JCheckBox.class);
            // A checkbox bound to Option.TRANPARENCY, with strings[15] as the button text and
            // strings[21] as the row label.
            items.add(new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[21]), Option.TRANPARENCY,
                    factory, buttonFactory, null));
        }
    }

    private void addPropagateItem(final BindingFactory factory, final AccessMode access,
            final List<ComponentSource> items) {
        // Same checkbox shape as the transparency item but without a support check, so it is added
        // for any factory.
        final ButtonFactory buttonFactory = new ButtonFactory(new LocalizedText(SettingsPanelBuilder.strings[48]),
                LocalizedText.EMPTY, (String) null, 0, access, false,
                JCheckBox.class);
        items.add(new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[3]), Option.PROPAGATE, factory,
                buttonFactory, null));
    }

    private LabelledWidget createDrawItem(final BindingFactory factory, final DrawMode drawMode,
            final AccessMode access, final LocalizedText mixed2D, final LocalizedText mixed3D) {
        // The HIDDEN check runs first, so the switch only builds widgets for visible slots.
        if (access == AccessMode.HIDDEN) {
            return SettingsPanelBuilder.emptyItem;
        }
        switch (drawMode) {
            case COLOR: {
                String tooltip;
                // The COLOR label text depends only on whether the factory is an Archive.
                if (factory instanceof Archive) {
                    tooltip = SettingsPanelBuilder.strings[14];
                } else {
                    tooltip = SettingsPanelBuilder.strings[42];
                }
                return new LabelledWidget(new LocalizedText(tooltip), DrawMode.COLOR,
                        factory, null);
            }
            case DRAWN: {
                // Each draw mode takes its values from an overridable method: DRAWN from
                // sizeOptions, DRAWN_IN_MAP from styleOptions and DRAWN_IN_3D from colorOptions.
                final List<String> textValues = this.sizeOptions();
                final ButtonFactory buttonFactory = new ButtonFactory(mixed2D, mixed3D,
                        textValues, SettingsPanelBuilder.iconSize, access,
                        false, JToggleButton.class);
                return new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[38]),
                        drawMode, factory, buttonFactory, null);
            }
            case DRAWN_IN_MAP: {
                final List<String> textValues = this.styleOptions();
                final ButtonFactory buttonFactory = new ButtonFactory(mixed2D, mixed3D,
                        textValues, SettingsPanelBuilder.iconSize, access,
                        false, JToggleButton.class);
                return new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[39]),
                        drawMode, factory, buttonFactory, null);
            }
            case DRAWN_IN_3D: {
                final List<String> textValues = this.colorOptions();
                final ButtonFactory buttonFactory = new ButtonFactory(mixed2D, mixed3D,
                        textValues, SettingsPanelBuilder.iconSize,
                        access, false, JToggleButton.class);
                return new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[46]),
                        drawMode, factory, buttonFactory, null);
            }
            // Any other DrawMode also yields the placeholder instead of failing.
            default: {
                return SettingsPanelBuilder.emptyItem;
            }
        }
    }

    private LabelledWidget createDrawItemDefault(final BindingFactory factory, final DrawMode type,
            final AccessMode access) {
        // Passes empty texts for both mixed-state labels; every draw item in this class is built
        // through this path.
        return this.createDrawItem(factory, type, access, LocalizedText.EMPTY, LocalizedText.EMPTY);
    }

    /**
     * Protected so a subclass can replace the three DRAWN labels; styleOptions and colorOptions
     * below work the same way for their modes.
     */
    protected List<String> sizeOptions() {
        return ButtonFactory.listOf(new String[] {SettingsPanelBuilder.strings[18],
                SettingsPanelBuilder.strings[4], SettingsPanelBuilder.strings[34]});
    }

    protected List<String> styleOptions() {
        return ButtonFactory.listOf(new String[] {SettingsPanelBuilder.strings[7],
                SettingsPanelBuilder.strings[11], SettingsPanelBuilder.strings[12]});
    }

    protected List<String> colorOptions() {
        return ButtonFactory.listOf(new String[] {SettingsPanelBuilder.strings[37],
                SettingsPanelBuilder.strings[10], SettingsPanelBuilder.strings[24]});
    }

    public LabelledWidget createLocalizeItem(final BindingFactory builder, final AccessMode access) {
        // The handler holds this builder, so the localize button acts through the same builder
        // that created it.
        final LocalizeHandler handler = new LocalizeHandler(this,
                "");
        final List<String> values = ButtonFactory.listOf(new String[] {SettingsPanelBuilder.strings[8],
                SettingsPanelBuilder.strings[5]});
        // Two JButtons with the given access mode, with the LocalizeHandler as their action.
        final ButtonFactory buttonFactory = new ButtonFactory(LocalizedText.EMPTY, LocalizedText.EMPTY,
                null, values, SettingsPanelBuilder.iconSize, access, false,
                JButton.class, null, null, handler);
        String name;
        // The row label depends on whether the factory is a Page.
        if (builder instanceof Page) {
            name = SettingsPanelBuilder.strings[33];
        } else {
            name = SettingsPanelBuilder.strings[23];
        }
        // Uses headerBuilder as its layout, unlike the draw items, which pass null.
        return new ButtonWidget(new LocalizedText(name), Action2.LOCALIZE,
                builder, buttonFactory,
                SettingsPanelBuilder.headerBuilder);
    }

    public List<ComponentSource> buildExtraItems(final BindingFactory factory) {
        // Passes four ENABLED modes, but the default createEmptyItems ignores all of them.
        return this.createEmptyItems(factory, AccessMode.ENABLED, AccessMode.ENABLED,
                AccessMode.ENABLED, AccessMode.ENABLED);
    }

    public List<ComponentSource> createEmptyItems(final BindingFactory factory, final AccessMode item,
            final AccessMode row, final AccessMode date, final AccessMode export) {
        // Returns a new mutable list on each call; subclasses override this to supply the flagged
        // extra items.
        return new ArrayList<>();
    }

    @Override
    public List<ComponentSource> buildSubItems(final BindingFactory factory) {
        final List<ComponentSource> items = new ArrayList<>();
        // Plugin entries are collected first, and the titled group is created even when none are
        // found.
        this.addPluginItems(items, factory);
        final List<ComponentSource> result = new ArrayList<>();
        // Index 0 group titled strings[52], flagged with the shared visibleFlag.
        result.add(new GroupItem2(new LocalizedText(SettingsPanelBuilder.strings[52]), 0,
                items.toArray(new ComponentSource[0])).withFlag(SettingsPanelBuilder.visibleFlag));
        return result;
    }

    public boolean addPluginItems(final List<ComponentSource> items, final BindingFactory factory) {
        final Filter2 filter = Filter2.getInstance();
        // When the filter is disabled, the method returns false and leaves items untouched.
        if (!filter.isEnabled()) {
            return false;
        }
        // The lambda discards addPlugin's boolean, so the method's result comes only from
        // applyRules.
        final Consumer<ProfileRule> consumer = rule -> this.addPlugin(rule, factory, items);
        // Above verbosity 1, the factory's NAME value is logged before the rules run.
        if (filter.getVerbosity() > 1) {
            Log.LOGGER.debug(new StringBuilder(SettingsPanelBuilder.strings[45])
                    .append(factory.getValue(Property.NAME)).toString());
        }
        return filter.applyRules(consumer, factory);
    }

    private boolean addPlugin(final ProfileRule rule, final BindingFactory factory,
            final List<ComponentSource> items) {
        // No match or a match without a key adds nothing and returns false.
        final PluginMatch match = Filter2.findMatch(rule, factory);
        if (match == null || match.key == null) {
            return false;
        }
        final Key key = match.key;
        // The widget takes its label from the key and gets a fresh default layout spec.
        items.add(new LabelledWidget(key.getLabel(), key, factory,
                UiStyles.createDefaultSpec()));
        // Logged only after an entry is actually added.
        Log.LOGGER.debug(new StringBuilder(SettingsPanelBuilder.strings[16]).append(key.name()).toString());
        return true;
    }

    @Override
    public ComponentSource buildEditItem(final BindingFactory factory) {
        // Trace: creator and date are READ_ONLY and delete is ENABLED, so all three slots get
        // widgets; the export slot depends on Flags.isExportAvailable.
        return this.createRowItem(factory, AccessMode.READ_ONLY, AccessMode.ENABLED,
                AccessMode.READ_ONLY);
    }

    public ComponentSource createRowItem(final BindingFactory factory, final AccessMode creator, final AccessMode delete,
            final AccessMode date) {
        final MigLayoutProvider layout = new MigLayoutProvider(SettingsPanelBuilder.strings[40],
                SettingsPanelBuilder.strings[44], SettingsPanelBuilder.strings[25]);
        final MigLayoutProvider layout2 = UiStyles.createDefaultSpec();
        // This local helper shadows the static helper field and serves only as the remove button's
        // layout.
        final MigLayoutProvider helper = new MigLayoutProvider(SettingsPanelBuilder.strings[36],
                SettingsPanelBuilder.strings[41], "");
        helper.setPrefix(SettingsPanelBuilder.strings[35]);
        final List<String> textValues = ButtonFactory.listOf(SettingsPanelBuilder.strings[30], SettingsPanelBuilder.strings[26]);
        // The handler built here is attached to the export button below.
        final RemoveHandler handler = new RemoveHandler(this, "", factory);
        final ComponentHandler placeHolder = new ComponentHandler(LocalizedText.EMPTY, LocalizedText.EMPTY, creator,
                JTextField.class);
        // Two remove-button values with the delete access mode.
        final ButtonFactory trashBuilder = new ButtonFactory(LocalizedText.EMPTY, LocalizedText.EMPTY, textValues,
                32, delete, false, JButton.class);
        final ComponentHandler placeHolder2 = new ComponentHandler(LocalizedText.EMPTY, LocalizedText.EMPTY, date,
                JTextField.class);
        // The export button is always ENABLED, whatever the arguments, and unlike the other
        // buttons passes true for the boolean argument.
        final ButtonFactory exportBuilder = new ButtonFactory(new LocalizedText(SettingsPanelBuilder.strings[47]),
                LocalizedText.EMPTY, null, 32,
                AccessMode.ENABLED, true, JButton.class,
                null, null, handler);
        // Read once per build, so the export slot reflects the flag at build time.
        final boolean color = Flags.isExportAvailable();
        // Four slots in fixed order (creator, remove, date, export); a null access mode or an
        // unavailable export puts emptyItem in that slot, so the positions never shift.
        return new GroupItem2(LocalizedText.EMPTY, 2, layout,
                (creator != null)
                        ? new ComponentContext(new LocalizedText(SettingsPanelBuilder.strings[0]),
                                Property.CREATOR, factory, placeHolder, layout2)
                        : SettingsPanelBuilder.emptyItem,
                (delete != null) ? new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[51]),
                        Action2.REMOVE, factory, trashBuilder, helper)
                        : SettingsPanelBuilder.emptyItem,
                (date != null) ? new ComponentContext(new LocalizedText(SettingsPanelBuilder.strings[32]),
                        Property.DATE_CREATED, factory, placeHolder2, layout2)
                        : SettingsPanelBuilder.emptyItem,
                color ? new ButtonWidget(new LocalizedText(SettingsPanelBuilder.strings[20]),
                        Property.EXPORT, factory, exportBuilder, null)
                        : SettingsPanelBuilder.emptyItem);
    }

    static {
        // decodes the string table: pieces of the first block use key 119, pieces of the second key 5
        final String[] v = new String[54];
        int i = 0;
        String s = "";
        // Length of the block currently being read; it is reset when the second block starts.
        int length = "".length();
        int pieceLength = '\u0017';
        // Starts at -1 so the increment at the top of the loop lands on 0; after that, each
        // increment steps past a piece's length character.
        int position = -1;
        int key = 119;
        boolean secondBlock = false;
        // Every slot is filled first, so no entry is null even when the loop reads fewer pieces.
        java.util.Arrays.fill(v, "");
        // The loop runs only when the first block has content.
        if (s.length() > 0)
        while (true) {
            position++;
            final char[] chars = s.substring(position, position + pieceLength).toCharArray();
            for (int n = 0; n < chars.length; n++) {
                final int mask;
                // The mask depends on the character's position modulo 7 and is combined with the
                // current block's key before the XOR.
                switch (n % 7) {
                    case 0:
                        mask = 10;
                        break;
                    case 1:
                        mask = 72;
                        break;
                    case 2:
                        mask = 75;
                        break;
                    case 3:
                        mask = 73;
                        break;
                    case 4:
                        mask = 101;
                        break;
                    case 5:
                        mask = 92;
                        break;
                    default:
                        mask = 62;
                        break;
                }
                chars[n] = (char) (chars[n] ^ (key ^ mask));
            }
            // Pieces from both blocks are stored in sequence, so the second block's entries follow
            // the first's.
            v[i++] = new String(chars).intern();
            position += pieceLength;
            // After a piece, the character at the new position gives the next piece's length.
            if (position < length) {
                pieceLength = s.charAt(position);
                continue;
            }
            // Once the second block is exhausted, the loop ends.
            if (secondBlock) {
                break;
            }
            // Switches to the second block with its own starting piece length and key 5.
            s = "";
            length = "".length();
            pieceLength = '\u0013';
            position = -1;
            key = 5;
            secondBlock = true;
        }
        // Assigned before the fields below read it, so this order must be kept.
        strings = v;
        // The placeholder binds the empty key to an EmptyBindingFactory, so it is not tied to any
        // real factory.
        emptyItem = new LabelledWidget(new LocalizedText(strings[22]), BindingFactory.EMPTY_KEY,
                new EmptyBindingFactory(null), null);
        headerBuilder = new MigLayoutProvider().setLayoutConstraints(strings[19]);
        iconSize = 32;
        // The root layout takes its layout and column constraints from the table and has empty row
        // constraints and prefix.
        helper = new MigLayoutProvider().setLayoutConstraints(strings[1]).setColumnConstraints(strings[27])
                .setRowConstraints("").setPrefix("");
        // The flags are created last; the groups built in buildRoot and buildSubItems read them
        // only after class initialization.
        SettingsPanelBuilder.hiddenFlag = new AtomicBoolean(false);
        SettingsPanelBuilder.visibleFlag = new AtomicBoolean(true);
    }
}
