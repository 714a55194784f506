/*
 * A single shared Swing window shows a filterable tree table built from the configuration's
 * tree-sync handler, under a toolbar. The toolbar toggles always-on-top, exports to a chosen
 * directory in the background, can import records from a file, opens an item list, and sets font
 * size and zoom. A static initializer fills the string table `strings`, which supplies every
 * title, key, icon name and log text here, so it must finish before any instance exists. `show`
 * builds the window once and then only redisplays it. Static fields carry the last export
 * directory, the always-on-top flag and the window size across toolbar rebuilds.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JToolBar;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.filechooser.FileNameExtensionFilter;

import org.apache.logging.log4j.Logger;

/**
 * Acts as a key handler that claims navigation keys once `ready` is set, and as a supplier of its
 * frame.
 */
public class MainWindow2 implements KeyHandler, Supplier<JFrame>
{
    private static File lastDirectory; // directory chosen by the last export, used as the file choosers' starting point
    /**
     * Applied to the frame at construction and mirrored into the radio button's selection each
     * time the toolbar is built.
     */
    static boolean alwaysOnTop;
    /**
     * Set on the frame after `pack()`, so it decides the opening size (1000 x 800 unless changed
     * elsewhere) rather than the packed size.
     */
    static Dimension windowSize;
    /**
     * Filter tags used when `SettingsHolder.getSeparator()` returns null; holds one entry,
     * `strings[9]`.
     */
    private static final String[] defaultTags;
    /**
     * Assigned in the constructor by casting the context, so a context that is not an `AbstractUi`
     * fails with `ClassCastException` there.
     */
    private AbstractUi host = null;
    /**
     * Gates `handleKey` and `isBlocked`: while false, no key is claimed and the handler reports
     * itself blocked.
     */
    boolean ready = false;
    JRadioButton alwaysOnTopButton = null;
    private static MainWindow2 instance; // singleton
    JFrame frame;
    private Document4 controller;
    private JToolBar toolBar;
    /**
     * Mirrors the toolbar check box and is passed to `controller.export`; each toolbar rebuild
     * resets it to false.
     */
    private boolean checkBoxSelected;

    /**
     * Set to null during class initialization; the component, record and operation loops below run
     * as ordinary bounded loops while it stays null.
     */
    private static int[] states;
    private static final String[] strings;

    /**
     * Builds the 112-entry string table before any other static field that reads it, such as
     * `defaultTags`.
     */
    static
    {
        String[] decoded = new String[112];
        int count = 0;
        setStates((int[])null);

        // the string table is stored XOR-encoded in two blocks of length-prefixed chunks
        String data = "";
        int dataLength = "".length();
        // Each chunk starts with a length character; the first block starts with length 10 and key
        // 59, the second with length 20 and key 122.
        char chunkLength = '\n';
        int position = -1;
        int key = 59;
        boolean lastBlock = false;

        // Guarantees every slot holds a non-null string even if fewer than 112 chunks are decoded.
        java.util.Arrays.fill(decoded, "");
        // The decode loop runs only when the first block has content; otherwise every slot keeps
        // the fill value.
        if (data.length() > 0)
        while (true) {
            position++;
            // Trace: `position` goes from -1 to 0 and reads chars 0 to 9. It then becomes 10,
            // `charAt(10)` gives the next length, and the next pass increments to 11, so each
            // length character is skipped.
            char[] chars = data.substring(position, position + chunkLength).toCharArray();

            for (int index = 0; index < chars.length; index++) {
                int mask;

                // The mask cycles with the character's index inside its chunk, so index 7 reuses
                // the mask of index 0 and index 9 that of index 2.
                switch (index % 7) {
                    case 0:
                        mask = 111;
                        break;
                    case 1:
                        mask = 71;
                        break;
                    case 2:
                        mask = 126;
                        break;
                    case 3:
                        mask = 68;
                        break;
                    case 4:
                        mask = 69;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 120;
                        break;
                }

                // Each character is XORed with the block key combined with the positional mask, so
                // one block's key changes every character of that block.
                chars[index] = (char)(chars[index] ^ (key ^ mask));
            }

            // Interning makes equal table entries share one reference, which matters where names
            // are compared with `==`.
            decoded[count++] = new String(chars).intern();

            // While characters remain, the character right after the chunk gives the next chunk's
            // length.
            if ((position += chunkLength) < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }

            // After the second block is used up the loop ends; after the first it switches to the
            // second block's data, length and key.
            if (lastBlock) {
                break;
            }

            data = "";
            dataLength = "".length();
            chunkLength = '\u0014';
            position = -1;
            key = 122;
            lastBlock = true;
        }

        strings = decoded;
        lastDirectory = null;
        alwaysOnTop = false;
        windowSize = new Dimension(1000, 800);
        // Taken from the table, so it must follow the assignment of `strings`.
        defaultTags = new String[] {strings[9]};
    }

    public AbstractUi getHost()
    {
        return host;
    }

    /**
     * The first call creates the window with the given context; later calls ignore their context
     * and only redisplay the existing frame.
     */
    public static void show(AppContext3 context)
    {
        try {
            if (instance == null) {
                instance = new MainWindow2(context);
            }
        } catch (NumberFormatException ex) {
            // `wrapError` returns its argument, so this rethrows the same exception unchanged.
            throw wrapError(ex);
        }
        instance.display();
    }

    /**
     * The frame, focus listener and document controller are created before the table, because the
     * toolbar built later reads the controller's item list.
     */
    private MainWindow2(AppContext3 context)
    {
        Settings settings = AppContext4.getSettings();
        ConfigProvider configProvider = settings.getConfigProvider();
        settings.getSourceFolder();
        settings.getTargetFolder();

        JFrame parentFrame = context.getFrame();
        this.frame = new MainWindowFrame(this);
        this.host = (AbstractUi)context;
        this.frame.addWindowFocusListener(new MainWindowFocusListener(this));
        int[] savedStates = getStates();

        this.controller = new Document4(this.host, settings);
        String[] tempArray = strings;
        URL imageUrl = ResourceLoader.getPrefixedUrl(tempArray[25]);
        ArrayList<Image> icons = new ArrayList<>();

        icons.add(SvgRasterizer.renderUrl(imageUrl, 10));
        icons.add(SvgRasterizer.renderUrl(imageUrl, 12));
        icons.add(SvgRasterizer.renderUrl(imageUrl, 14));
        icons.add(SvgRasterizer.renderUrl(imageUrl, 16));
        icons.add(SvgRasterizer.renderUrl(imageUrl, 18));
        icons.add(SvgRasterizer.renderUrl(imageUrl, 20));
        this.frame.setIconImages(icons);

        // This localized title goes only into the tab state; the frame's own title comes from
        // `strings[99]`.
        String title = LocalizedText.format(tempArray[1], new Object[0]);
        String imageName = tempArray[76];
        TreeSyncHandler RTB = configProvider.getTreeSyncHandler();

        // The handler is activated before its tree is fetched, and its listener is cleared once
        // the tab state is stored.
        RTB.setActive(true);
        TreeNode tree = RTB.getTree();

        // Tags, compact flag and depth are copied into locals before `SettingsHolder.reset()`, so
        // the table is built from the values held before that call.
        String[] extensions = SettingsHolder.getTags();
        int[] savedStates2 = savedStates;
        boolean showMultipleDescriptions = SettingsHolder.isCompact();
        int columnCount= SettingsHolder.getDepth();

        SettingsHolder.reset();
        ConfigStore elements = MarkupParser.parseAttributes(extensions);
        ConfigStore fixedWidths = MarkupParser.parseRecord(extensions);
        ArrayList<String> columnLabels = SettingsHolder.getColumns();
        ConfigStore settingsMap = SettingsHolder.getSettings();
        // The model wraps the handler's tree restricted by the tags and is shared with the tree
        // table below.
        FileTreeModel treeModel = new FileTreeModel(tree, extensions);

        treeModel.addTreeModelListener(new TreeModelListener());

        // The table receives the handler, the model and the parsed attribute and fixed-width
        // stores. It is then registered with the table registry and the current session before
        // options, sorting, horizontal scroll and full expansion are applied.
        FilterableTreeTable FTT = new FilterableTreeTable(RTB, treeModel, SettingsHolder.descriptions, showMultipleDescriptions, columnCount, elements, fixedWidths, columnLabels, settingsMap);

        AppContext4.getTableRegistry().register(FTT);
        Session2.getCurrent().register(FTT);
        FTT.applyOptions(this.host.getTableOptions());
        FTT.setAutoCreateRowSorter(true);
        FTT.setHorizontalScrollEnabled(true);
        FTT.expandAll();

        String[] tags = defaultTags;
        String selectedTags = SettingsHolder.getSeparator();

        // `split("")` breaks the separator into single characters, so `"ab"` yields the two tags
        // `"a"` and `"b"`.
        if (selectedTags != null) {
            tags = selectedTags.split("");
        }

        FilterPanel filterPanel = new FilterPanel(this.host, tags);

        // The filter panel notifies the table directly, so filter changes reach the table without
        // passing through this class.
        filterPanel.addFilterListener(FTT);

        JPanel treeTablePanel = new JPanel(new BorderLayout());

        // The filter panel and the scrolled table are added with table-string constraints into the
        // panel's `BorderLayout`.
        treeTablePanel.add(filterPanel, tempArray[52]);
        treeTablePanel.add(new JScrollPane(FTT), tempArray[57]);

        // Collects the handler, table, panel, title and image name under table keys and publishes
        // them as `SettingsHolder.tabState`.
        ConfigStore tabState = new ConfigStore();

        tabState.set(tempArray[35], RTB);
        tabState.set(tempArray[55], FTT);
        tabState.set(tempArray[37], treeTablePanel);
        tabState.set((Object)tempArray[92], (Object)title);
        tabState.set((Object)tempArray[61], (Object)imageName);
        SettingsHolder.tabState = tabState;
        RTB.setListener(null);

        toolBar = createToolBar();

        // With no item list yet, toolbar components are disabled here; export completion later
        // enables the component named `strings[71]`.
        if (controller.getItemList() == null) {
            Component[] components = toolBar.getComponents();
            int count = components.length;
            int i = 0;

            for (boolean b = (savedStates2 == null);;) {
                if (b) {
                    if (i >= count) {
                        break;
                    }

                    b = false;
                }

                Component Component2 = components[i];

                // This compares by reference, so only a component whose name is that same interned
                // table string is disabled.
                if (Component2.getName() == tempArray[45]) {
                    Component2.setEnabled(false);
                }

                i++;
                b = true;
            }
        }

        // The content pane's layout takes the string as the constraint for each added component;
        // the toolbar and panel get their positions this way.
        Container contentPane = frame.getContentPane();
        contentPane.add(tempArray[6], toolBar);
        contentPane.add(tempArray[78], treeTablePanel);
        frame.setTitle(LocalizedText.format(tempArray[99], new Object[0]));
        // Closing disposes the frame, but the singleton keeps it, and `display()` makes it visible
        // again on the next `show`.
        frame.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        frame.pack();
        frame.setSize(windowSize);
        // The window is centred on the context's frame.
        frame.setLocationRelativeTo(parentFrame);
        frame.setAlwaysOnTop(alwaysOnTop);
        frame.toFront();
    }

    /**
     * Rebuilds the toolbar from current state, for example after the always-on-top flag changes.
     * Removing the old bar first keeps two bars from occupying the same slot.
     */
    final void refreshToolBar()
    {
        try {
            if (toolBar != null) {
                this.frame.getContentPane().remove(toolBar);
            }
        } catch (NumberFormatException ex) {
            throw wrapError(ex);
        }

        toolBar = createToolBar();
        // The same constraint key as in the constructor puts the new bar where the old one was.
        this.frame.getContentPane().add(MainWindow2.strings[6], toolBar);
    }

    /**
     * `revalidate` and `repaint` after showing make sure components added or swapped since the
     * last layout are drawn.
     */
    public void display()
    {
        frame.setVisible(true);
        frame.revalidate();
        frame.repaint();
    }

    /**
     * Rebuilt on every refresh, so each button, spinner and check box reflects static and
     * `Station` state at that moment, and the export check box starts unchecked.
     */
    private JToolBar createToolBar()
    {
        JToolBar bar = new JToolBar(SwingConstants.HORIZONTAL);

        bar.setFloatable(false);

        final LocalizedText EMPTY_LT = LocalizedText.EMPTY;
        final String EMPTY_STRING = null;
        String tempString = strings[87];
        int size = AppContext.getIconSize();

        if (size <= 0) {
            size = 32; // fall back to the default icon size
        }

        String description = strings[97];
        String resource = strings[90];
        String HoverHL = strings[79];
        String lock = strings[105];
        final LocalizedText TOOLTIP = new LocalizedText(strings[85]);
        // The action gets this window so toggling can update the shared always-on-top flag and the
        // frame.
        final AlwaysOnTopAction ALWAYS_ON_TOP_HANDLER = new AlwaysOnTopAction(this, "");
        alwaysOnTopButton = ButtonFactory.createRadioButton(EMPTY_LT, description, resource, HoverHL, lock,
                tempString, EMPTY_STRING, ALWAYS_ON_TOP_HANDLER, TOOLTIP, size);
        // Reading the static flag keeps a rebuilt toolbar in step with the frame's current
        // always-on-top setting.
        alwaysOnTopButton.setSelected(alwaysOnTop);
        bar.add(alwaysOnTopButton);
        bar.add(createSeparator());

        String unclick = strings[60];
        String repress = strings[82];
        String releasing = strings[38];
        String release = strings[2];
        final LocalizedText EXPORT_BUTTON_TT = new LocalizedText(strings[39]);

        // Export and import share one icon set and differ only in tooltip and action.
        bar.add(ButtonFactory.createButton(null, unclick, repress, releasing, release, tempString, EMPTY_STRING,
                ButtonFactory.createAction(this::exportToDirectory), EXPORT_BUTTON_TT, size));

        // The import button exists only when the flag reports import as enabled; otherwise
        // `importFromFile` has no toolbar entry.
        if (Flags.isImportEnabled()) {
            final LocalizedText IMPORT_BUTTON_TT = new LocalizedText(strings[83]);

            bar.add(ButtonFactory.createButton(null, unclick, repress, releasing, release, tempString, EMPTY_STRING,
                    ButtonFactory.createAction(this::importFromFile), IMPORT_BUTTON_TT, size));
        }

        bar.add(createSeparator());
        description = strings[36];
        resource = strings[16];
        HoverHL = strings[68];
        lock = strings[80];

        // Opens an item-list frame on the shared controller each time it is pressed.
        JButton button = ButtonFactory.createButton(
              null,
              description,
              resource,
              HoverHL,
              lock,
              tempString,
               EMPTY_STRING,
                ButtonFactory.createAction(() -> new ItemListFrame(frame, controller).open()),
                new LocalizedText(strings[74]),
                size
            );

        // The name lets export completion find this button and enable it; it starts disabled while
        // the controller has no item list.
        try {
            button.setName(strings[71]);
            if (controller.getItemList() == null) {
                button.setEnabled(false);
            }
        } catch (NumberFormatException ex) {
            throw wrapError(ex);
        }
        bar.add(button);
        checkBoxSelected = false;

        JCheckBox checkBox = new JCheckBox(strings[86]);
        // The field is kept in sync on each click so the background export reads the box's current
        // state.
        checkBox.addActionListener(e -> checkBoxSelected = checkBox.isSelected());
        bar.add(checkBox);
        bar.add(Box.createHorizontalGlue());

        double fontSize = Station.getFontSize();
        // The spinner starts at `Station.getFontSize()` and ranges 1 to 10 in steps of 1.
        // `SpinnerNumberModel` throws `IllegalArgumentException` if that starting value lies
        // outside the range.
        SpinnerNumberModel spinnerModel = new SpinnerNumberModel(fontSize, 1d, 10d, 1d);

        // The spinner value becomes a string and is parsed back, for example `3.0` to `"3.0"` to
        // `3.0`, before reaching `Station`.
        spinnerModel.addChangeListener(e -> applyFontSize(spinnerModel.getValue().toString()));
        bar.add(new JLabel(strings[58])); // add a text label before the spinner control
        JSpinner fontSizeSpinner = new JSpinner(spinnerModel);

        fontSizeSpinner.setMaximumSize(new Dimension(150, 25));
        bar.add(fontSizeSpinner);
        double zoomFactor = Station.getZoomFactor();
        // Zoom ranges 1 to 20 in steps of 1 and starts at `Station.getZoomFactor()`, with the same
        // range rule as the font spinner.
        SpinnerNumberModel zoomModel = new SpinnerNumberModel(zoomFactor, 1d, 20d, 1d);
        zoomModel.addChangeListener(e -> applyZoomFactor(zoomModel.getValue().toString()));
        bar.add(new JLabel(strings[44]));
        JSpinner zoomFactorSpinner = new JSpinner(zoomModel);

        zoomFactorSpinner.setMaximumSize(new Dimension(150, 25));
        bar.add(zoomFactorSpinner);
        resource = strings[111];
        description = strings[84];
        HoverHL = strings[84];
        lock = strings[84];
        // This button is created with a null action, so it only shows its icon and tooltip.
        bar.add(ButtonFactory.createButton(LocalizedText.EMPTY, resource, HoverHL, description, lock, tempString,
                EMPTY_STRING, null, new LocalizedText(strings[40]), size));

        return bar;
    }

    /**
     * On a value that fails to parse, the error is logged with the value and the zoom factor is
     * left unchanged.
     */
    private void applyZoomFactor(String value)
    {
        try {
            Station.setZoomFactor(Double.parseDouble(value));
        } catch (NumberFormatException ex) {
            Log.LOGGER.error(strings[31] + value + strings[63]);
        }
    }

    /**
     * Same parse-or-log handling as the zoom factor, applied to the font size.
     */
    private void applyFontSize(String value)
    {
        try {
            Station.setFontSize(Double.parseDouble(value));
        } catch (NumberFormatException ex) {
            Log.LOGGER.error(strings[89] + value + strings[14]);
        }
    }

    private JToolBar.Separator createSeparator()
    {
        return new JToolBar.Separator(new Dimension(30, 10));
    }

    @Override
    public boolean handleKey(KeyEvent e) {
        boolean handled;
        try {
            if (!ready) {
                return false;
            }

            // Arrow, Home and End keys are claimed so they are consumed here; every other key is
            // left to other handlers.
            switch(e.getKeyCode()) {
                case KeyEvent.VK_DOWN:
                case KeyEvent.VK_LEFT:
                case KeyEvent.VK_RIGHT:
                case KeyEvent.VK_UP:
                case KeyEvent.VK_HOME:
                case KeyEvent.VK_END:
                    handled = true;
                    break;
                default:
                    handled = false;
                    break;
            }

            return handled;
        } catch (NumberFormatException ex) {
            throw wrapError(ex);
        }
    }

    /**
     * Blocked exactly while `ready` is false, the inverse of the gate in `handleKey`.
     */
    @Override
    public boolean isBlocked() {
        try {
            return !ready;
        } catch (NumberFormatException ex) {
            throw wrapError(ex);
        }
    }

    @Override
    public JFrame get()
    {
        return frame;
    }

    /**
     * Reads the chosen file's records and has the controller sort each into an operation group. It
     * then applies every operation to a freshly built tag-tree document and logs discarded and
     * failed records. It starts in `lastDirectory` but, unlike export, never updates it.
     */
    private void importFromFile()
    {
        int[] savedStates = getStates();
        CustomFileChooser fileChooser = new CustomFileChooser(lastDirectory);
        String[] tempArray = strings;

        fileChooser.setDialogTitle(tempArray[47]);
        // Only regular files matching the one extension filter can be chosen, because the
        // accept-all filter is removed.
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(new FileNameExtensionFilter(tempArray[101], tempArray[95], tempArray[17]));
        int result = fileChooser.showDialog(frame, tempArray[72]);
        int[] savedStates2 = savedStates;

        if (result == JFileChooser.APPROVE_OPTION) {
            Settings settings = AppContext4.getSettings();
            File file = fileChooser.getSelectedFile();

            try {
                // Nothing happens for a missing selection or a non-regular file; no error is
                // logged in that case.
                if (file == null || !file.isFile()) {
                    return;
                }

                if (!file.exists()) {
                    return;
                }
            } catch (NumberFormatException ex) {
                throw wrapError(ex);
            }

            List<ImportRecord> importRecords = ImportRecord.readRecords(file.toPath());
            // An empty or null record list skips the import and falls through to the error log
            // that names the file.
            if (!CollectionUtils.isEmpty(importRecords)) {
                Map<ImportOperation, List<ImportRecord>> operationsMap = new HashMap<>();
                Document2 document = createTagTree(settings);
                List<String> failures = new ArrayList<>();
                int discardCarders = 0;
                Iterator<ImportRecord> iterator = importRecords.iterator();

                // While `getStates()` is null, this visits each record once.
                for (boolean b = savedStates2 == null;;) {
                    if (b) {
                        if (!iterator.hasNext()) {
                            break;
                        }

                        b = false;
                    }

                    ImportRecord candidate = iterator.next();

                    try {
                        // A null record is only counted, and is reported later in one summary
                        // warning.
                        if (candidate == null) {
                            discardCarders++;

                            if (savedStates2 == null) {
                                b = true;
                                continue;
                            }
                        }

                        // `prepareImport` adds the record to a list in `operationsMap` under its
                        // operation; a false result records the record's label as a failure.
                        if (!controller.prepareImport(candidate, settings, operationsMap)) {
                            failures.add(candidate.getLabel());
                        }
                    } catch (NumberFormatException ex3) {
                        throw wrapError(ex3);
                    }

                    b = true;
                }

                try {
                    ImportOperation[] operations = ImportOperation.values();
                    int length = operations.length;
                    int totalOps = 0;

                    // Operations are applied in `ImportOperation` declaration order, once each,
                    // even for operations that received no records.
                    for (boolean b = (savedStates2 == null);;) {
                        if (b) {
                            if (totalOps >= length) {
                                break;
                            }

                            b = false;
                        }

                        ImportOperation operation = operations[totalOps];
                        // `HashMap.get` returns null for an operation with no records, so
                        // `applyImport` can receive a null list.
                        List<ImportRecord> records = operationsMap.get(operation);

                        controller.applyImport(operation, document, records);
                        totalOps++;
                        b = true;
                    }
                } catch (NumberFormatException ex2) {
                    throw wrapError(ex2);
                }

                try {
                    if (discardCarders > 0) {
                        Log.LOGGER.warn(discardCarders + strings[32]);
                    }
                } catch (NumberFormatException ex3) {
                    throw wrapError(ex3);
                }

                int failureCount = failures.size();

                try {
                    if (failureCount > 0) {
                        Logger LOGGER = Log.LOGGER;

                        LOGGER.warn(failureCount + strings[94]);

                        // At most five failure labels are joined; for example, 8 failures list 5
                        // labels and the format reports the remaining 3.
                        String fileNames = failures.stream()
                                .limit(5L)
                                .collect(Collectors.joining(strings[108]));

                        if (failureCount > 5) {
                            Log.LOGGER.warn(CollectionUtils.format(strings[53], new Object[] {fileNames, failureCount - 5}));
                        }

                        // With five or fewer failures the joined labels are logged in full under a
                        // separate message.
                        if (failureCount <= 5 || savedStates2 != null) {
                            Log.LOGGER.warn(strings[70] + fileNames + "");
                        }
                    }
                } catch (NumberFormatException ex2) {
                    throw wrapError(ex2);
                }

                Log.LOGGER.info(strings[11] + file.toString());
                Camera camera = document.getCamera();

                try {
                    // Listeners are told the document structure changed after all operations run;
                    // with `states` null the method returns here, skipping the error log.
                    camera.fireChange(ChangeKind.STRUCTURE_MODIFIED, document, false, null);

                    if (savedStates2 == null) {
                        return;
                    }
                } catch (NumberFormatException ex4) {
                    throw wrapError(ex4);
                }
            }

            try {
                Log.LOGGER.error(CollectionUtils.format(strings[46], new Object[] {file}));
            } catch (NumberFormatException ex5) {
                throw wrapError(ex5);
            }
        }
    }

    /**
     * Remembers the chosen directory, builds a tag-tree document and runs the controller's export
     * on a background thread. A progress row shows progress until the follow-up stage opens the
     * item list and enables its button.
     */
    private void exportToDirectory()
    {
        CustomFileChooser chooser = new CustomFileChooser(lastDirectory);
        String[] tempArray = strings;

        chooser.setDialogTitle(tempArray[42]);
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        chooser.setAcceptAllFileFilterUsed(false);

        int result = chooser.showDialog(this.frame, tempArray[96]);

        // Cancelling or picking something that is not a directory ends the method without changing
        // `lastDirectory`.
        if (result == JFileChooser.APPROVE_OPTION) {
            File directory = chooser.getSelectedFile();
            try {
                if (directory == null || !directory.isDirectory()) {
                    return;
                }
            } catch (NumberFormatException ex) {
                throw wrapError(ex);
            }
            Settings settings = AppContext4.getSettings();

            settings.getSourceFolder();
            settings.getTargetFolder();
            // Stored before the export starts, so the next import or export chooser opens in this
            // directory even if the export later fails.
            MainWindow2.lastDirectory = directory;

            Document2 document = createTagTree(settings);
            AlertButtonManager manager = this.host.getAlertManager();
            SliderRow row = new SliderRow(manager);
            String label = LocalizedText.format(tempArray[3], new Object[0]);

            row.setLabelText(label);
            // The export reports progress as a float; each report updates the bar and resets the
            // row's text.
            Consumer<Float> exportConsumer = progress -> {
                row.setProgress(progress);
                row.setText(LocalizedText.format(tempArray[21], new Object[0]));
            };
            try {
                // With no controller the method returns before the row is added, so no progress
                // row stays behind.
                if (this.controller == null) {
                    return;
                }

                manager.addRow(row);
                row.touch();
                // `runAsync` uses the common pool. The follow-up stage runs only if export
                // completes normally; otherwise the item-list refresh and the row removal are
                // skipped.
                CompletableFuture.runAsync(() -> controller.export(directory, document, checkBoxSelected, exportConsumer))
                        .thenApplyAsync(e -> {
                            new ItemListFrame(this.frame, this.controller).open();
                            // The item list is refreshed from the controller's items, groups and
                            // counts after the export finished.
                            this.controller.getItemList().update(controller.getItems(), controller.getGroups(), controller.getCounts());
                            Component[] components = toolBar.getComponents();
                            int[] savedStates = getStates();
                            int length = components.length;
                            int[] savedStates2 = savedStates;
                            int i = 0;

                            for (boolean b = (savedStates2 == null);;) {
                                if (b) {
                                    if (i >= length) {
                                        break;
                                    }

                                    b = false;
                                }

                                Component component = components[i];

                                // separators and glue have no name
                                if (tempArray[71].equals(component.getName()) && !component.isEnabled()) {
                                    component.setEnabled(true);
                                }

                                i++;
                                b = true;
                            }

                            // The final status text is set just before the row is removed from the
                            // alert manager.
                            row.setText(LocalizedText.format(tempArray[64], new Object[0]));
                            manager.removeRow(row);

                            return true;
                        });
            } catch (NumberFormatException ex) {
                throw wrapError(ex);
            }
        }
    }

    /**
     * Builds a new document for the tag-elements category with offset `0L` and that category's
     * flag set. Import and export each get their own fresh tree.
     */
    private Document2 createTagTree(Settings settings)
    {
        Category2 category = Category2.TagElements;
        ConfigStore flags = AppInfo.createFlagSet(category);

        return settings.getConfigProvider().createTree(category.getId(), category.getGroup(), 0L, flags).toDocument();
    }

    /**
     * Assembles a long text from table fragments, inserting source and destination values,
     * formatted zoom bounds and icon descriptions for five tags.
     */
    public String buildInfoText()
    {
        String source = strings[98];
        String destination = strings[65];
        int[] states = getStates();
        // `rowStart` is the destination fragment plus a separator fragment and is repeated before
        // each block of entries.
        String rowStart = destination + strings[91];
        String result =
            strings[49] +
            strings[73] +
            strings[41] +
            strings[23] +
            strings[75] +
            strings[51] +
            strings[28] +
            strings[20] +
            strings[88] +
                source +
            strings[103] +
            strings[12] +
            strings[48] +
            strings[10] +
                rowStart +
            strings[43];
        // The bounds are inserted through `String.format` patterns from the table, so each pattern
        // must accept the value `SettingsHolder` returns.
        String zoomMin = String.format(strings[8], SettingsHolder.getZoomMin());
        String zoomMax = String.format(strings[27], SettingsHolder.getZoomMax());

        result = result +
            strings[4] +
                lookupDescription(strings[33]) +
            strings[100] +
                destination +
            strings[7] +
            strings[69] +
                zoomMax +
            strings[106] +
                rowStart +
            strings[0] +
                lookupDescription(strings[24]) +
            strings[81] +
                destination +
            strings[109] +
                zoomMin +
            strings[29] +
                zoomMax +
            strings[54] +
            strings[15] +
                rowStart +
            strings[0] +
                lookupDescription(strings[93]) +
            strings[81] +
                destination +
            strings[22] +
                zoomMin +
            strings[50] +
                rowStart +
            strings[66] +
            strings[67] +
            strings[18] +
            strings[34] +
            strings[104] +
                rowStart +
            strings[13] +
            strings[0] +
                lookupDescription(strings[30]) +
            strings[81] +
                destination +
            strings[19] +
                rowStart +
            strings[0] +
                lookupDescription(strings[107]) +
            strings[81] +
                destination +
            strings[59] +
                rowStart +
            strings[67] +
            strings[67] +
            strings[18] +
            strings[34] +
            strings[110] +
            strings[67] +
            strings[62] +
                rowStart +
            strings[5] +
            strings[77]
        ;

        // The shared counter is incremented only when `getStates()` returns non-null.
        if (states != null) {
            int count = Counter.getCount();

            count++;
            Counter.setCount(count);
        }

        return result;
    }

    /**
     * Looks up the icon resource for a tag and returns its description with one table fragment
     * replaced by another. An empty string is returned, with an error logged, when no description
     * is available.
     */
    private String lookupDescription(String mediaTag)
    {
        int[] savedStates = getStates();
        // The cast throws `ClassCastException` if the stored value is not a `String`.
        String resourceName = (String) SettingsHolder.descriptions.get(mediaTag);
        // The icon is loaded at size 32, and only its description is used.
        String description = IconLoader.loadIconFromDir("", resourceName, 32).getDescription();

        if (description != null) {
            String[] tempArray = strings;
            description = description.replace(tempArray[26], tempArray[102]);

            if (savedStates == null) {
                return description;
            }
        }

        // Reached when the icon has no description, and also when `getStates()` is non-null.
        Log.LOGGER.error(MainWindow2.strings[56] + mediaTag);
        description = "";
        return description;
    }

    /**
     * Returns its argument unchanged, so each `throw wrapError(ex)` rethrows the original
     * exception.
     */
    private static NumberFormatException wrapError(NumberFormatException e) { return e; }
    public static void setStates(int[] value) { MainWindow2.states = value; }
    public static int[] getStates() { return states; }
}
