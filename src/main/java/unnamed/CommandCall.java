package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A call of a command in a rule file: the command and the values given as its arguments. */
public class CommandCall extends Filter {

    private final CommandSpec command;
    private final List<Filter> arguments = new ArrayList<>();

    public CommandCall(CommandSpec command) {
        this.command = command;
    }

    /**
     * The command a rule file can call by the name: a value function, else a rule for the property
     * entry of that key (taking its value as the one argument); null for any other name.
     */
    public static CommandSpec findSpec(String name) {
        ValueKind kind = ValueKind.parse(name);
        if (kind != null)
            return kind;
        // Value function names win over property keys of the same name. A property alias always
        // takes exactly one argument.
        return name != null && PropertyEntry.find(name) != null ? new AliasCommand(name, 1) : null;
    }

    public CommandSpec getCommand() {
        return command;
    }

    public void setArguments(List<Filter> arguments) {
        this.arguments.clear();
        // The given list is copied, so later changes to it don't reach the call.
        this.arguments.addAll(arguments);
    }

    /** The arguments of the call. */
    public List<Filter> getFilters() {
        // This is the call's own list: changing it changes the call.
        return arguments;
    }

    /** The name of the command called. */
    @Override
    public String getValue() {
        return command == null ? "" : command.getName();
    }

    @Override
    public List<Filter> getChildren() {
        return arguments;
    }

    @Override
    public boolean isEmpty() {
        // Only a missing command makes the call empty. A call with no arguments isn't empty.
        return command == null;
    }

    @Override
    public CommandCall compile() {
        return this;
    }

    @Override
    public String toString() {
        // A call of "max" with arguments a and b prints as "max[a, b]".
        return getValue() + arguments;
    }
}
