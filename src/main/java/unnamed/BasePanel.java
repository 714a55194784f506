package unnamed;

import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Base panel that shows a target element and refreshes itself when that element changes.
 */
public abstract class BasePanel extends JPanel implements ActionListener {

    private static final String[] strings;

    static {
        String[] decoded = new String[2];
        int count = 0;
        String block = "";
        int length = block.length();
        int segmentLength = 28;
        int pos = -1;

        // Decodes the length-prefixed segments of the block into the string table:
        java.util.Arrays.fill(decoded, "");
        if (block.length() > 0)
        while (true) {
            pos++;
            char[] chars = block.substring(pos, pos + segmentLength).toCharArray();
            int k = 0;

            do {
                int mask;
                switch (k % 7) {
                    case 0:
                        mask = 108;
                        break;
                    case 1:
                        mask = 14;
                        break;
                    case 2:
                        mask = 114;
                        break;
                    case 3:
                        mask = 3;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 90;
                        break;
                }
                chars[k] = (char) (chars[k] ^ (92 ^ mask));
                k++;
            } while (k < chars.length);

            decoded[count++] = new String(chars).intern();

            if ((pos += segmentLength) >= length) {
                break;
            }

            segmentLength = block.charAt(pos);
        }

        strings = decoded;
    }

    protected static final String defaultTitle = strings[1];

    protected BindingFactory target;

    /**
     * Set when the target changes.
     */
    protected boolean dirty = false;

    // Used in conjunction with update callbacks to decide whether it should be refreshed
    private boolean suspended = false;

    protected AppContext3 host = null;

    protected static Map<Class<? extends BindingFactory>, Provider> factories = new HashMap<>();

    // Shared state value read by initialCounter():
    private static int counter = 64;

    public AppContext3 getHost() {
        return host;
    }

    public synchronized void setSuspended(boolean state) {
        suspended = state;
    }

    public boolean isSuspended() {
        return suspended;
    }

    /**
     * Binds the panel to a new element and marks it as needing a refresh.
     */
    public void setTarget(@Nullable BindingFactory _target) {
        if (_target != null) {
            BindingFactory old = this.target;

            _target = normalizeTarget(_target);

            // Avoids redundant syncing when the target has not changed:
            if (old != null && old == _target) {
                return;
            }
        }

        this.target = _target;
        markDirty();
    }

    /**
     * Replaces a property node whose parent group is an archive by that archive,
     * clearing the archive's list assembly option.
     *
     * @param node to be normalized.
     * @return the normalized node.
     */
    private BindingFactory normalizeTarget(BindingFactory node) {
        BindingFactory newElement = node;

        if (node instanceof PropertyNode) {
            var propertyNode = (PropertyNode) node;
            final PropertyNode parentNode = propertyNode.findParentGroup();

            if (parentNode instanceof Archive) {
                var archive = (Archive) parentNode;
                archive.setProperty((Key) Option.LIST_ASSEMBLY, (Object) null);
                newElement = archive;
            }
        }

        return newElement;
    }

    /**
     * Replaces the target when it is the given one.
     */
    public boolean replaceIfCurrent(BindingFactory current, BindingFactory replacement) {
        if (target == current) {
            setTarget(replacement);
            return true;
        }
        return false;
    }

    protected void registerProvider(Class<? extends BindingFactory> type, Provider provider) {
        factories.put(type, provider);
    }

    /**
     * Constructor building base UI.
     */
    public BasePanel(AppContext3 host) {
        int initial = initialCounter();
        this.host = host;

        if (Counter.getValue() == 0) {
            setCounter(initial + 1);
        }
    }

    public static JPanel createTitledPanel() {
        var panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        int initial = initialCounter();

        panel.setOpaque(true);
        panel.setPreferredSize(new Dimension(300, 100));
        var panel_ = new JPanel(new GridBagLayout());
        panel_.setOpaque(true);
        panel.add(panel_);

        // Adds a titled border with an empty inset:
        panel_.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(""),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));

        // Shows a centered red message:
        var label = new JLabel(LocalizedText.format(strings[0]), JLabel.CENTER);
        label.setForeground(Color.red);
        panel_.add(label, UiStyles.createGridConstraints(0, 0));

        if (initial != 0) {
            Counter.setValue(Counter.getValue() + 1);
        }

        return panel;
    }

    /**
     * Updates UI based on provided bindingFactory.
     */
    public abstract void refresh();

    @Override
    public void actionPerformed(ActionEvent actionEvent) {

    }

    public void onTargetChanged(BindingFactory _target) {
        if (!isSuspended() && _target == target) {
            refresh();
        }
    }

    public void onPrimaryChanged(ModelEvent3 primaryEvent) {
        if (!isSuspended() && primaryEvent != null && !primaryEvent.isHandled() && primaryEvent.getSource() == target) {
            refresh();
        }
    }

    public void onSecondaryChanged(ModelEvent2 secondaryEvent) {
        if (!isSuspended() && secondaryEvent != null && secondaryEvent.getItem() != null) {
            if ((secondaryEvent.getItem().getTarget() == target)) {
                refresh();
            }
        }

    }

    /**
     * Marks the panel as needing a refresh and refreshes it.
     */
    public void resetAndRefresh() {
        markDirty();
        refresh();
    }

    /**
     * Marks the panel as needing a refresh.
     */
    public void markDirty() {
        this.dirty = true;
    }

    // Sets the shared state value:
    public static void setCounter(int value) {
        counter = value;
    }

    // Returns the shared state value:
    public static int getCounter() {
        return counter;
    }

    public static int initialCounter() {
        int value = 0;

        // Returns 121 only while the shared value is zero:
        if (getCounter() == 0) {
            value = 121;
        }

        return value;
    }
}
