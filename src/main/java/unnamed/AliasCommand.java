package unnamed;

import java.util.Objects;

/**
 * A command that stands for a rule: calling it in a rule file adds a rule for the command's target
 * with the arguments given.
 */
public class AliasCommand implements CommandSpec {
    private final String name;
    private final int argumentCount;

    public AliasCommand(String name, int argumentCount) {
        this.name = Objects.requireNonNull(name);
        if (argumentCount < 0) throw new IllegalArgumentException(String.valueOf(argumentCount));
        this.argumentCount = argumentCount;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public int getArgumentCount() {
        return argumentCount;
    }

    @Override
    public String toString() {
        return name + "/" + argumentCount;
    }
}
