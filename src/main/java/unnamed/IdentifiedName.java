package unnamed;

/**
 * Pairs an id with a name.
 */
class IdentifiedName {
    final int id;

    final String name;

    public IdentifiedName(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
