package unnamed;

/** The statements of a rule file that act on the parser itself, with the keyword of each. */
public enum CommandKind {
    UNDEFINED(""),
    /** binds a name to a value */
    ALIAS("alias"),
    /** reads another rule file in place */
    IMPORT("import"),
    /** names the version of the rules */
    VERSION("version");

    private final String keyword;

    CommandKind(String keyword) {
        this.keyword = keyword;
    }

    public String getKeyword() {
        return keyword;
    }

    /** The statement the word (any case) starts, {@link #UNDEFINED} for any other word. */
    public static CommandKind parse(String word) {
        // Matching ignores case, so "IMPORT" gives IMPORT. Null or empty words give UNDEFINED.
        if (word != null)
            for (CommandKind kind : values())
                if (kind != UNDEFINED && kind.keyword.equalsIgnoreCase(word))
                    return kind;
        return UNDEFINED;
    }
}
