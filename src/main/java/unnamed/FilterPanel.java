package unnamed;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.event.EventListenerList;

import net.miginfocom.swing.MigLayout;

/**
 * A panel with a search field and a set of criteria check boxes. The typed text
 * is turned into a chain of filter rules, one per selected criterion, that is sent
 * to the registered listeners. While a filter is active the search text is shown
 * in bold.
 */
public class FilterPanel extends JPanel {

    private static final String[] strings;

    static {
        String[] decoded = new String[41];
        int count = 0;
        String block = "";
        int length = block.length();
        setState(new int[5]);
        int segmentLength = 13;
        int key = 117;
        boolean lastBlock = false;
        int pos = -1;

        // Decodes the length-prefixed segments of two blocks into the string table:
        Arrays.fill(decoded, "");
        if (block.length() > 0)
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;

            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 126;
                        break;
                    case 1:
                        mask = 126;
                        break;
                    case 2:
                        mask = 60;
                        break;
                    case 3:
                        mask = 90;
                        break;
                    case 4:
                        mask = 15;
                        break;
                    case 5:
                        mask = 57;
                        break;
                    default:
                        mask = 32;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (key ^ mask));
                k++;
            } while (k < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((pos += segmentLength) < length) {
                segmentLength = block.charAt(pos);
            } else if (!lastBlock) {
                block = "";
                length = block.length();
                segmentLength = 8;
                key = 6;
                pos = -1;
                lastBlock = true;
            } else {
                break;
            }
        }

        strings = decoded;
    }

    private static final Font font = new Font(strings[19], Font.PLAIN, 11);

    private static final String labelText = strings[37];
    private static final String tipText = strings[26];
    private static final String titleText = strings[39];
    private static final String separatorText = strings[1];
    private static final String searchText = strings[22];
    private static final String resetText = strings[15];

    AppContext3 host;
    JTextField textField;
    String originalText = LocalizedText.format(strings[18]);
    Color accentColor = null;

    // Foreground colors used in idle and active search field states:
    private Color idleColor = Color.GRAY, activeColor = Color.BLUE;

    // Indicates whether the search field contains user modifications:
    private boolean modified = false;

    /**
     * Packs available search criteria along with their configuration settings.
     */
    private ArrayList<ConfigStore> criteria = null;

    private JButton clearButton;

    private final EventListenerList listeners = new EventListenerList();
    private String[] selectedValues = null;

    /**
     * Registers a listener to receive event updates from this component.
     *
     * @param listener the listener to register.
     */
    public void addFilterListener(ModelEventListener listener) {
        ModelEventListener[] listeners_ = listeners.getListeners(ModelEventListener.class);
        int[] state = getState();
        int i = 0;

        // Without a shared state the first entry is compared before the bound is checked:
        for (boolean bounded = state != null; !bounded || i < listeners_.length; bounded = true) {
            if (listeners_[i] == listener) {
                return;
            }

            i++;
        }

        /**
         * Adds a listener to listen for this filter.
         */
        listeners.add(ModelEventListener.class, listener);
    }

    /**
     * Removes a registered listener from this component.
     *
     * @param listener the listener to remove.
     */
    public void removeFilterListener(ModelEventListener listener) {
        listeners.remove(ModelEventListener.class, listener);
    }

    /**
     * Returns all registered event listeners associated with this component.
     *
     * @return an array of currently registered listeners.
     */
    public ModelEventListener[] getFilterListeners() {
        return listeners.getListeners(ModelEventListener.class);
    }

    /**
     * Enables a key stroke handler to bind the escape key.
     */
    private void bindEscapeKey() {
        KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // Active while the window containing the panel has focus:
        registerKeyboardAction(this.enterListener, keyStroke, 2);
    }

    /**
     * Disables a key stroke handler to unbind the escape key.
     */
    private void unbindEscapeKey() {
        unregisterKeyboardAction(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
    }

    // Resets the filter when the escape key is pressed:
    ActionListener enterListener = (event) -> {
        if (!textField.getText().equals(originalText)) {
            reset();
            textField.setText(originalText);
        }

        if (host != null) {
            host.refresh();
        }
    };

    /**
     * Constructs a new filter panel instance with the given context.
     *
     * @param host the application context.
     */
    public FilterPanel(AppContext3 host, String[] specs) {
        this(host, specs, null);
    }

    /**
     * Constructs a new filter panel instance with the given context and
     * initial selected values.
     *
     * @param host the application context.
     */
    public FilterPanel(AppContext3 host, String[] specs, String[] selected) {
        int[] state = getState();
        this.host = host;
        // Parses the search criteria from the given specifications:
        criteria = FilterPanel.parseCriteria(specs);
        this.selectedValues = selected;

        // Instantiates the component layout:
        initLayout();

        if(state == null)
            Counter.setValue(Counter.getValue() + 1);
    }

    private static ArrayList<ConfigStore> parseCriteria(String[] specs) {
        int[] state = getState();
        // Holds one store per criterion specification:
        ArrayList<ConfigStore> entries = new ArrayList<ConfigStore>();
        int i = 0;

        for (boolean bounded = state != null; !bounded || i < specs.length; bounded = true) {
            String[] pairs = specs[i].trim().split("");

            // Initializes a store to hold the settings of one criterion:
            var _store = new ConfigStore();
            int j = 0;

            // Reads each key and value pair of the specification:
            for (boolean innerBounded = state != null; !innerBounded || j < pairs.length; innerBounded = true) {
                var keys = pairs[j].trim().split("");

                if (keys.length == 2) {
                    String key = keys[0].trim();
                    String value = keys[1].trim();
                    int kind;

                    if (key.equals(strings[9])) {
                        kind = 0;
                    } else if (key.equals(strings[13])) {
                        kind = 1;
                    } else if (key.equals(strings[5])) {
                        kind = 2;
                    } else if (key.equals(strings[32])) {
                        kind = 3;
                    } else {
                        kind = 4;
                    }

                    // Without a shared state a matched key also runs the branches below it:
                    switch (kind) {
                        case 0: {
                            String key_ = strings[7] + value;
                            key_ = LocalizedText.format(key_);

                            // Falls back to the raw value:
                            if (key_.startsWith("")) {
                                key_ = value;
                            }

                            _store.set((Object) strings[37], (Object) key_);
                            if (state != null) {
                                break;
                            }
                        }
                        case 1:
                            _store.set((Object) strings[26], (Object) value);
                            if (state != null) {
                                break;
                            }
                        case 2:
                            _store.set(strings[39], TextCriterion.forPattern(value));
                            if (state != null) {
                                break;
                            }
                        case 3:
                            _store.set(strings[1], TextCriterion.forValue(value));
                            if (state != null) {
                                break;
                            }
                        default:
                            Log.LOGGER.warn(strings[33], key);
                    }
                }

                j += 1;
            }

            entries.add(_store);
            i += 1;
        }

        return entries;
    }

    /**
     * Initializes the panel by configuring its core layout.
     * It also adds the text field, the criteria boxes and the reset button.
     */
    private void initLayout() {
        String gridSpecs = strings[40];

        // Builds the global grid layout structure for the panel:
        setLayout(new MigLayout(strings[25], gridSpecs, strings[34]));

        JPanel toolbox = new JPanel();
        add(toolbox, strings[30]);

        // Builds a sub-grid layout for the panel that holds the search tool:
        toolbox.setLayout(new MigLayout(strings[31], strings[14], strings[10]));

        addTextField(toolbox);
        addCriteriaBoxes(toolbox);
        addResetButton(toolbox);
    }

    /**
     * Adds the search text field for user input.
     *
     * @param toolbox the panel to add the text field to.
     */
    private void addTextField(JPanel toolbox) {
        textField = new JTextField();

        // Applies the default font style for the component:
        textField.setFont(font);
        textField.setText(originalText);
        textField.setForeground(idleColor);

        toolbox.add(textField, strings[6]);
        textField.setColumns(10);

        textField.addFocusListener(createFocusListener());
        textField.addKeyListener(new SearchKeyListener(this));
    }

    /**
     * Creates and configures a focus listener for the text field.
     *
     * @return an instance of {@link FocusAdapter}.
     */
    private FocusAdapter createFocusListener() {
        return new SearchFocusListener(this);
    }

    /**
     * Adds the reset button to the toolbox panel.
     *
     * @param toolbox the panel to add the button to.
     */
    private void addResetButton(JPanel toolbox) {
        // The reset button is initially displayed in a disabled state:
        clearButton = new JButton();
        clearButton.setFocusPainted(false);
        clearButton.setIcon(IconLoader.loadIconFromDir(strings[15], strings[16], 12));
        // Enabled once a filter is applied:
        clearButton.setEnabled(false);

        clearButton.addActionListener(event -> {
            reset();
            textField.setText(originalText);
            textField.setForeground(idleColor);
        });

        toolbox.add(clearButton, strings[0]);
    }

    /**
     * Creates and adds a collapsible checkbox panel for selecting search criteria.
     * The panel is initially hidden and can be toggled using a toggle button added
     * to the toolbox. Each checkbox corresponds to a criterion that takes part in
     * the text search while it is selected.
     *
     * @param toolbox the parent panel that contains the toggle button.
     */
    private void addCriteriaBoxes(JPanel toolbox) {
        JPanel panel = new JPanel();
        // Removes the border:
        panel.setBorder(null);
        // Hidden until the toggle button is selected:
        panel.setVisible(false);
        int[] state = getState();

        // Configures the panel to employ a grid layout structure with the specified layout constraints:
        panel.setLayout(new MigLayout("", strings[8], strings[27]));
        add(panel, strings[38]);

        // Allocate an array to hold checkboxes for each criterion:
        JCheckBox[] boxes = new JCheckBox[criteria.size()];
        int i = 0;
        Iterator iterator = criteria.iterator();

        // Generates a checkbox for each criterion based on its settings:
        for (boolean bounded = state != null; !bounded || iterator.hasNext(); bounded = true) {
            ConfigStore store = (ConfigStore) iterator.next();
            String key = (String) store.get(strings[29]);
            String key_ = (String) store.get(strings[12]);

            // Initializes a checkbox labeled with the corresponding criteria name:
            boxes[i] = new JCheckBox(key);
            store.set((strings[11]), boxes[i]);

            boxes[i].addActionListener(event -> onFieldEdited());
            // Sets the initial selection state from the preselected values:
            boxes[i].setSelected(isPreselected(key_));
            // Places the checkbox using its index:
            panel.add(boxes[i], strings[36] + i + strings[28]);
            i += 1;
        }

        // Instantiates a toggle button to enable users to view the criteria controls:
        var toggleButton = new JToggleButton();
        toggleButton.setFocusPainted(false);
        toggleButton.setIcon(IconLoader.loadIconFromDir(strings[23], strings[17], 12));
        toggleButton.setRolloverIcon(IconLoader.loadIconFromDir(strings[15], strings[3], 12));
        toggleButton.setSelectedIcon(IconLoader.loadIconFromDir(strings[15], strings[35], 12));

        /**
         * Toggles the visibility of the criteria panel.
         */
        toggleButton.addActionListener(event -> {
            // Displays the panel if the button is selected and hides it otherwise:
            panel.setVisible(toggleButton.isSelected());
        });

        // Adds the toggle button to the toolbox:
        toolbox.add(toggleButton, strings[24]);
    }

    /**
     * Determines whether a given criterion should be preselected.
     *
     * @param value the criterion string to check.
     * @return true if no values are preselected or the criterion is in the preselected list, false otherwise.
     */
    private boolean isPreselected(String value) {
        // No specific criteria were given:
        if (CollectionUtils.isEmpty(selectedValues)) {
            // default to all criteria being selected
            return true;
        }

        if (Arrays.asList(this.selectedValues).indexOf(value) != -1) {
            // pre-select if found in the given values
            return true;
        }

        return false;
    }

    /**
     * Handles the action of typing a search term.
     */
    final void onFieldEdited() {
        String contents = textField.getText();
        boolean is = contents.equals(originalText);

        // Executes this action solely when the text field content differs from the default text:
        if (!is) {
            // Applies the active filter accordingly:
            fireFilterChanged(textField.getText().trim());

            // Displays the modification accordingly:
            if (!modified) {
                textField.setForeground(activeColor);
                textField.setFont(new Font(strings[4], Font.BOLD, 11));
                modified = true;

                // Enables the escape key binding to reset the filter configuration:
                bindEscapeKey();

                // Enables the reset button:
                clearButton.setEnabled(true);
            }

            // Notifies the host of the change:
            if (host != null) {
                host.notifyChanged((Object) null);
            }
        }
    }

    /**
     * Resets the filter panel to its default state.
     * It notifies listeners that the filter is cleared, restores the default text,
     * colors, font and cursor, and disables the reset button.
     */
    public void reset() {
        notifyFilterCleared();

        int[] state = getState();
        modified = false;
        // Restores the default text:
        textField.setText(originalText);
        unbindEscapeKey();

        // Disables the reset button:
        clearButton.setEnabled(false);
        // Resets the text color in the search field to gray and its font to plain:
        textField.setForeground(idleColor);
        textField.setFont(font);
        // Restores the default cursor on the host's root component and on this panel:
        Cursor cursor = new Cursor(Cursor.DEFAULT_CURSOR);

        if (host != null && host.getRootComponent() != null) {
            host.getRootComponent().setCursor(cursor);
        }

        setCursor(cursor);

        if (Counter.getValue() == 0)
            setState(new int[4]);
    }

    /**
     * Notifies registered listeners that the filter has been updated
     * with new text value.
     *
     * @param text the new search text.
     */
    private void fireFilterChanged(String text) {
        int[] state = getState();
        FilterRule rule = null, head = null;

        // Builds no rule when the text is empty:
        if (!CollectionUtils.isEmpty(text)) {
            for (ConfigStore criterion : criteria) {
                String field = (String) criterion.get(strings[26]);
                CriterionType type = (CriterionType) criterion.get(strings[20]);
                CriterionOption option = (CriterionOption) criterion.get(strings[21]);

                // Only criteria whose checkbox is selected take part in the search:
                JCheckBox checkbox = (JCheckBox) criterion.get(strings[22]);

                if (checkbox != null && checkbox.isSelected()) {
                    // constructs text criterion
                    TextCriterion textCriterion = new TextCriterion(field, type, text, option);
                    // creates corresponding rule
                    var rule_ = new FilterRule(textCriterion);

                    // builds or extends the rule chain
                    if (head == null) {
                        head = rule_;
                        rule = head;

                        if (state != null) {
                            continue;
                        }
                    }

                    rule.connect(rule_, CombineMode.L_OR);
                    rule = rule_;
                }
            }
        }

        // Dispatches the updated filter to all registered listeners:
        ModelEvent event = null;

        for(var _listener : getFilterListeners()) {
            if (event == null) {
                // Instantiates a store to hold the current rule:
                var _store = new ConfigStore();
                // Adds the filter rule to the store so listeners can react to it:
                _store.set(strings[2], head);
                // Creates the event that carries the rule store:
                event = new ModelEvent(_store);
            }

            _listener.onModelAdded(event);
        }
    }

    /**
     * Notifies registered listeners that the filter has been cleared.
     */
    private void notifyFilterCleared() {
        ModelEvent event = null;

        // Triggers the filter-cleared event to all registered listeners:
        for (var listener : getFilterListeners()) {
            if(event == null) {
                event = new ModelEvent(null);
            }

            listener.onModelRemoved(event);
        }
    }

    public void enableEditing() {
        textField.setEditable(true);
    }

    public void disableEditing() {
        textField.setEditable(false);
    }

    private static int[] flags;

    // Stores the shared state array:
    public static void setState(int[] state) {
        flags = state;
    }

    // Returns the shared state array:
    public static int[] getState() {
        return flags;
    }
}
