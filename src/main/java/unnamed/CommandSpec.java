package unnamed;

/** A command a rule file can call by name, and how many arguments it needs. */
public interface CommandSpec {

    /** The name the command is called by. */
    String getName();

    /** Number of arguments the command needs; 0 when it takes none. */
    int getArgumentCount();
}
