package unnamed;

import java.util.Objects;

/** A free property of an object, named by the user and holding text; known by its name. */
public class StringType implements Key {
    private final String name;

    public StringType(String name) {
        // The name is required to be non-null, so equals and hashCode need no null checks.
        this.name = Objects.requireNonNull(name);
    }

    @Override
    public String name() {
        return name;
    }

    /** The name the property is stored and shown under. */
    public String displayName() {
        return name;
    }

    @Override
    public Model getKind() {
        return Model.STRING;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses the name only and is case-sensitive. It agrees with hashCode, so two
        // instances with the same name act as the same key.
        return obj instanceof StringType && ((StringType) obj).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
