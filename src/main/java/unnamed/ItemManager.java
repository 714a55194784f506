package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Keeps a set of tools (filters, cuts...) each bound to a target, at most one per target, and tells
 * listeners what was added or changed. Once activated it follows the model of the current project:
 * a deleted target takes its tool away, a reshaped one updates it.
 */
public abstract class ItemManager {

    /** The tools, in the order they were added. */
    protected List<AbstractTool> items = new ArrayList<>();
    /** The project whose model events are followed; set on activation. */
    protected AppContext3 document;

    private final List<AbstractTool> selected = new ArrayList<>();
    /**
     * Copy-on-write, so a listener may add listeners while a change is being fired without
     * upsetting the loop.
     */
    private final List<BiConsumer<List<AbstractTool>, UpdateType>> changeListeners = new CopyOnWriteArrayList<>();
    private boolean active;

    /** Starts following the current project; true once active. */
    public synchronized boolean activate() {
        // A second call returns at once, so the model listener is registered only once.
        if (active) {
            return true;
        }
        // When this yields null, registerListeners adds nothing, yet the manager is still marked
        // active.
        document = AppContext3.current();
        registerListeners();
        active = true;
        return true;
    }

    /** Registers for the model events of the project. */
    public void registerListeners() {
        if (document != null) {
            document.addModelListener(new ModelEventDispatcher(this));
        }
    }

    /** Adds a listener told of every change: the tools concerned and what happened to them. */
    public void addChangeListener(BiConsumer<List<AbstractTool>, UpdateType> listener) {
        changeListeners.add(listener);
    }

    /**
     * Listeners run on the calling thread in the order they were added; an exception from one
     * stops the rest.
     */
    protected void fireChange(List<AbstractTool> changed, UpdateType type) {
        for (BiConsumer<List<AbstractTool>, UpdateType> listener : changeListeners) {
            listener.accept(changed, type);
        }
    }

    /** The tools in use: the enabled ones. */
    public List<AbstractTool> getActiveItems() {
        List<AbstractTool> result = new ArrayList<>();
        for (AbstractTool item : items) {
            if (item.isEnabled()) {
                result.add(item);
            }
        }
        return result;
    }

    public boolean containsItem(AbstractTool item) {
        return items.contains(item);
    }

    public boolean containsKey(Marker key) {
        return findItem(key) != null;
    }

    /** The tool bound to the target; null if there is none. */
    public AbstractTool findItem(Object target) {
        for (AbstractTool item : items) {
            // A null target matches a tool whose target is null.
            if (item.getTarget() == target || Objects.equals(item.getTarget(), target)) {
                return item;
            }
        }
        return null;
    }

    /** The tool bound to the element of a model event; null if there is none. */
    public AbstractTool findItemFor(Element2 element) {
        return element == null ? null : findItem(element);
    }

    /** Adds a tool unless its target has one already. */
    public boolean putItem(AbstractTool item) {
        // Keeps at most one tool per target; a null tool or a taken target is refused and nothing
        // is fired.
        if (item == null || findItem(item.getTarget()) != null) {
            return false;
        }
        items.add(item);
        fireChange(Collections.singletonList(item), UpdateType.ADD);
        return true;
    }

    private boolean removeItem(Object target) {
        AbstractTool item = findItem(target);
        if (item == null) {
            return false;
        }
        // Also dropped from the selection, so a removed tool does not stay selected.
        items.remove(item);
        selected.remove(item);
        // Removal is fired as MODIFY, not as a kind of its own.
        fireChange(Collections.singletonList(item), UpdateType.MODIFY);
        return true;
    }

    /** Takes away the tool bound to the target. */
    public boolean removeItemByKey(Marker target) {
        return removeItem(target);
    }

    /** Takes away the tools bound to the given nodes; true if any was. */
    public boolean removeItemsByKey(List<Node4> targets) {
        boolean removed = false;
        for (Node4 target : targets) {
            // |= rather than ||, so every target is tried even after one was removed.
            removed |= removeItem(target);
        }
        return removed;
    }

    /** Selects or deselects the given tools. */
    public void setSelected(List<AbstractTool> tools, boolean select) {
        for (AbstractTool tool : tools) {
            // Selecting a tool twice still leaves a single entry.
            if (select && !selected.contains(tool)) {
                selected.add(tool);
            } else if (!select) {
                selected.remove(tool);
            }
        }
    }

    /** Selects or deselects a tool, adding it first when it is new; false if it could not be added. */
    public boolean setItemSelected(AbstractTool item, boolean select) {
        // A new tool is added first; this fails when its target already has another tool.
        if (!containsItem(item) && !putItem(item)) {
            return false;
        }
        setSelected(Collections.singletonList(item), select);
        return true;
    }

    public List<AbstractTool> getSelected() {
        // A read-only view that follows later changes to the selection.
        return Collections.unmodifiableList(selected);
    }

    /** Tells the listeners that a tool changed; false if the tool is not kept here. */
    public boolean changeItem(AbstractTool item, UpdateType type) {
        if (!containsItem(item)) {
            return false;
        }
        fireChange(Collections.singletonList(item), type);
        return true;
    }

    /** Forgets the selection. */
    public void resetState() {
        selected.clear();
    }

    /** Marks all tools changed: the listeners are told of each, so they are loaded and drawn again. */
    public void clearItems() {
        if (!items.isEmpty()) {
            // A copy, so listeners get a fixed list even if the tools change while they are told;
            // nothing is fired when there are none.
            fireChange(new ArrayList<>(items), UpdateType.MODIFY);
        }
    }

    /** Whether the node has a geometry a tool can work on. */
    protected boolean hasGeometry(Node4 node) {
        return node != null && node.getGeometry() != null;
    }

    /** Enables the tool only while it can be applied; tells the listeners when that changes. */
    protected void validateWith(AbstractTool item, List<AbstractTool> activeItems) {
        boolean usable = item.canApply();
        // Listeners are told only when the enabled state flips, not on every check.
        if (item.isEnabled() != usable) {
            item.setEnabled(usable);
            fireChange(Collections.singletonList(item), UpdateType.MODIFY);
        }
    }

    /** Reacts to a change of a tool's target in the model; by default the listeners are told. */
    protected void applyChange(AbstractTool item, ModelEvent3 change) {
        fireChange(Collections.singletonList(item), UpdateType.MODIFY);
    }

    /** Stores the given tools; true if they were stored. */
    public abstract boolean commitItems(List<AbstractTool> items);

    /** Checks the tools against a view. */
    protected abstract boolean validateOne(PovWindow window, boolean strict);

    public abstract String getCategory();

    public abstract String getName();

    public abstract String getLabel();

    public abstract String getHint();

    /** Whether a tool can be made for the node (and makes it). */
    public abstract boolean accepts(Node4 node);

    /** The panel the tools are edited in; null if they have none. */
    public abstract PanelSpec createRoot();
}
