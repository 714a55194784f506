package unnamed;

/**
 * A single entry (a leaf of the tree of choices) of the unit and type combo boxes: its owner, the entry it is
 * listed under, its kind, the name shown for it and the value it stands for.
 */
public class LeafItem implements ComboItem {

    /**
     * All fields are stored as given, nulls included.
     */
    private final Owner owner;
    private final ComboItem parent;
    private final UnitKind kind;
    private final String name;
    private final Object value;

    public LeafItem(Owner owner, ComboItem parent, UnitKind kind, String name, Object value) {
        this.owner = owner;
        this.parent = parent;
        this.kind = kind;
        this.name = name;
        this.value = value;
    }

    @Override
    public Owner getOwner() {
        return owner;
    }

    public ComboItem getParent() {
        return parent;
    }

    public UnitKind getKind() {
        return kind;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null name shows as empty text, since the combo box shows toString.
        return name != null ? name : "";
    }
}
