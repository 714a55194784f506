package unnamed;

/** An entry of the unit and type combo boxes; may belong to an owner that has a current entry. */
public interface ComboItem {

    /** Something that has a current entry among its combo items. */
    interface Owner {
        ComboItem getCurrentItem();
    }

    /** The owner of the entry, or null for an entry of no owner. */
    Owner getOwner();

    /** Whether the entry stands for the same choice as another. */
    default boolean matches(ComboItem other) {
        // Two entries also match when their text is equal, even if they aren't equal objects. Null
        // never matches.
        return other != null && (equals(other) || toString().equals(other.toString()));
    }
}
