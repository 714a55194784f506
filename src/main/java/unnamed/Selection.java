package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

/**
 * Contains information about which objects are selected.
 */
public class Selection {
    @NotNull
    private EventType kind = EventType.UNDEFINED;//The kind of the selection

    @Nullable
    private List<Node4> primaryItems;//The first primary set of selected items

    @Nullable
    private List<Node4> secondaryItems;//The second primary set of selected items

    @Nullable
    private List<Archive> structures;//A list of all structures initially selected

    @Nullable
    private Set<Node4> selectedItems;//The final list of selected items

    @Nullable
    private Set<Archive> selectedStructures;//The final list of selected structures

    /**
     * Returns the first primary item or null if primary items are undefined
     */
    @Nullable
    public Node4 getPrimaryItem() {
        return CollectionUtils.firstOrNull(this.primaryItems);
    }

    /**
     * Returns the first secondary item or null if secondary items are undefined
     */
    @Nullable
    public Node4 getSecondaryItem() {
        return CollectionUtils.firstOrNull(this.secondaryItems);
    }

    /**
     * Returns the first selected item or null if selected items are undefined
     */
    @Nullable
    public Node4 getSelectedItem() {
        return CollectionUtils.firstElement(this.selectedItems);
    }

    /**
     * Sets the list of structures of the primary &amp; secondary items
     */
    public void setStructures(@Nullable List<Archive> all_structures) {
        this.structures = all_structures;
    }

    /**
     * @return List of structures of the primary &amp; secondary items
     */
    @Nullable
    public List<Archive> getStructures() {
        return this.structures;
    }


    /**
     * Sets the list of all items in the primary set
     */
    public void setPrimaryItems(@Nullable List<Node4> lst) {
        this.primaryItems = lst;
    }

    /**
     * Sets the list of all items in the secondary set
     */
    public void setSecondaryItems(@Nullable List<Node4> lst) {
        this.secondaryItems = lst;
    }

    /**
     * @return List of all items in the primary set
     */
    @Nullable
    public List<Node4> getPrimaryItems() {
        return this.primaryItems;
    }

    /**
     * @return List of all items in the secondary set
     */
    @Nullable
    public List<Node4> getSecondaryItems() {
        return this.secondaryItems;
    }

    /**
     * Sets the items in the selection
     */
    public void setSelectedItems(@Nullable Set<Node4> lst) {
        this.selectedItems = lst;
    }

    /**
     * Sets the structures in the selection
     */
    public void setSelectedStructures(@Nullable Set<Archive> lst) {
        this.selectedStructures = lst;
    }


    /**
     * @return Returns the first node in the selection set.
     */
    @Nullable
    public Node4 getFirstSelectedItem() {
        return CollectionUtils.firstElement(this.selectedItems);
    }

    /**
     * @return List of all items in selection
     */
    @Nullable
    public Set<Node4> getSelectedItems() {
        return this.selectedItems;
    }

    /**
     * @return Structures in the selection
     */
    @Nullable
    public Set<Archive> getSelectedStructures() {
        return this.selectedStructures;
    }

    /**
     * @return True if this object has selected items
     */
    public boolean hasSelectedItems() {
        return !CollectionUtils.isEmpty(this.selectedItems);
    }

    /**
     * @return True if this object has selected structures
     */
    public boolean hasSelectedStructures() {
        return !CollectionUtils.isEmpty(this.selectedStructures);
    }

    /**
     * @return The kind of selection reason
     */
    @NotNull
    public EventType getKind() {
        return this.kind;
    }

    /**
     * Creates a new object of the specified kind
     */
    public Selection(@NotNull EventType kind) {
        this.kind = Objects.requireNonNull(kind);
    }


    /**
     * Replaces the primary selection with the specified item
     */
    public void addPrimaryItem(@NotNull Node4 node) {
        String[] selected = AppContext3.getNames();
        if (this.primaryItems == null) {
            this.primaryItems = new ArrayList<>();
            if (selected == null) { this.primaryItems.clear(); }
        }
        else {
            this.primaryItems.clear();
        }
        this.primaryItems.add(node);
    }

    /**
     * Replaces the secondary selection with the specified item
     */
    public void addSecondaryItem(@NotNull Node4 node) {
        String[] selected = AppContext3.getNames();

        if (this.secondaryItems == null) {
            this.secondaryItems = new ArrayList<>();
            if (selected == null) { this.secondaryItems.clear(); }
        }
        else {
            this.secondaryItems.clear();
        }
        this.secondaryItems.add(node);
    }

    /**
     * Returns the primary and the secondary items in one list
     */
    @NotNull
    public List<Node4> getAllItems() {
        List<Node4> allNodes = new ArrayList<>();
        if (!CollectionUtils.isEmpty(this.primaryItems)) { allNodes.addAll(this.primaryItems); }
        if (!CollectionUtils.isEmpty(this.secondaryItems)) { allNodes.addAll(this.secondaryItems); }
        return allNodes;
    }
}
