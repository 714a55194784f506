package unnamed;

import java.util.Locale;

/** The words that start or join the branches of a condition in a rule file. */
public enum ConditionKind {
    IF,
    ELSE,
    AND,
    OR,
    UNKNOWN;

    /** The kind the word (any case) names, {@link #UNKNOWN} for any other word. */
    public static ConditionKind parse(String word) {
        if (word != null)
            for (ConditionKind kind : values())
                if (kind != UNKNOWN && kind.name().equals(word.toUpperCase(Locale.ROOT)))
                    return kind;
        return UNKNOWN;
    }
}
