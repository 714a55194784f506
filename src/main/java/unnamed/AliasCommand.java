package unnamed;

import java.util.Objects;

/**
 * A command named after a property entry: calling it in a rule file adds a rule for that property with
 * the arguments given.
 */
public class AliasCommand implements CommandSpec {
    private final String name;
    private final int argumentCount;

    public AliasCommand(String name, int argumentCount) {
        // A null name fails at once with a NullPointerException.
        this.name = Objects.requireNonNull(name);
        // A negative count is refused; zero is allowed, for an alias that takes no arguments.
        if (argumentCount < 0) throw new IllegalArgumentException(String.valueOf(argumentCount));
        this.argumentCount = argumentCount;
    }

    @Override
    public String getName() {
        return name;
    }

    /** The key of the property entry the alias stands for: its name. */
    public String getId() {
        return name;
    }

    @Override
    public int getArgumentCount() {
        return argumentCount;
    }

    @Override
    public String toString() {
        // Name and argument count, e.g. "width/2".
        return name + "/" + argumentCount;
    }
}
