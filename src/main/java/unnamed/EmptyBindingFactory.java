package unnamed;

/** An owner without values, behind the empty placeholder items of settings panels. */
public class EmptyBindingFactory implements BindingFactory {
    private final String name;

    public EmptyBindingFactory(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        // Never null; a missing name reads as the empty string.
        return name == null ? "" : name;
    }
}
