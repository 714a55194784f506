package unnamed;

/**
 * The functions a rule file can call to read a value from the object the rules are applied to,
 * with the name each is called by and the number of arguments it needs.
 */
public enum ValueKind implements CommandSpec {
    /** the object's name */
    NAME("name", 0),
    /** the value of the property named by the argument */
    PROP("prop", 1),
    /** the value of a property of the nearest ancestor whose other property has one of the given values */
    PROP_ANCESTOR("prop_ancestor", 3),
    /** as {@link #PROP_ANCESTOR}, unless the object has the property set itself */
    PROP_ANCESTOR_IF_UNSET("prop_ancestor_if_unset", 3),
    /** the object's path, by name or by type */
    PATH("path", 1),
    /** the value bound to a flag name */
    GET_FLAG("get_flag", 1);

    /**
     * The name as spelled in rule files, separate from the constant's name(): PROP_ANCESTOR
     * becomes "prop_ancestor".
     */
    private final String name;
    /**
     * The number of arguments a call needs, for example 3 for PROP_ANCESTOR and 0 for NAME.
     */
    private final int argumentCount;

    ValueKind(String name, int argumentCount) {
        this.name = name;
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

    /** The function of the name (any case), null for any other name. */
    public static ValueKind parse(String name) {
        // Matches the rule-file name in any case, so "Prop" gives PROP. Null and unknown names
        // give null.
        if (name != null)
            for (ValueKind kind : values())
                if (kind.name.equalsIgnoreCase(name))
                    return kind;
        return null;
    }
}
