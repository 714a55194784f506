/*
 * Pairs a name with a ValueHolder in two mutable package-visible fields.
 */
package unnamed;

class NamedValue {
    String name;
    ValueHolder value;
    public NamedValue(String name, ValueHolder value) {
        this.value = value;
        this.name = name;
    }
}
