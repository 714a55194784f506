package unnamed;

import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/** A condition on the text value of one field: the value contains, starts with, ... the text. */
public class TextCriterion {

    private final String field;
    private final CriterionType type;
    private final String text;
    private final CriterionOption option;

    public TextCriterion(String field, CriterionType type, String text, CriterionOption option) {
        this.field = field;
        // Missing arguments fall back to CONTAINS, an empty text and IGNORE_CASE, so test() never
        // meets a null field.
        this.type = type == null ? CriterionType.CONTAINS : type;
        this.text = text == null ? "" : text;
        this.option = option == null ? CriterionOption.IGNORE_CASE : option;
    }

    /** The comparison of the given name (case ignored), CONTAINS when there is none of that name. */
    public static CriterionType forPattern(String name) {
        // A null or unknown name matches no constant and gives CONTAINS.
        for (CriterionType t : CriterionType.values()) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        return CriterionType.CONTAINS;
    }

    /** The case option of the given name (case ignored), IGNORE_CASE when there is none of that name. */
    public static CriterionOption forValue(String name) {
        for (CriterionOption o : CriterionOption.values()) {
            if (o.name().equalsIgnoreCase(name)) {
                return o;
            }
        }
        return CriterionOption.IGNORE_CASE;
    }

    public String getField() {
        return field;
    }

    /** Whether the value of the field meets the criterion; a missing value never does. */
    public boolean test(String value) {
        if (value == null) {
            return false;
        }
        boolean ignoreCase = option == CriterionOption.IGNORE_CASE;
        if (type == CriterionType.PATTERN) {
            try {
                // The pattern must match the whole value, not a part; UNICODE_CASE extends case
                // folding beyond ASCII. An invalid pattern just fails.
                return Pattern.compile(text, ignoreCase ? Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE : 0).matcher(value).matches();
            } catch (PatternSyntaxException e) {
                return false;
            }
        }
        // Locale.ROOT keeps lowercasing the same under every default locale; the Turkish locale,
        // for one, lowercases 'I' to a dotless i.
        String v = ignoreCase ? value.toLowerCase(Locale.ROOT) : value;
        String t = ignoreCase ? text.toLowerCase(Locale.ROOT) : text;
        switch (type) {
            case STARTS_WITH:
                return v.startsWith(t);
            case ENDS_WITH:
                return v.endsWith(t);
            case EQUALS:
                return v.equals(t);
            // CONTAINS and any type not listed above.
            default:
                return v.contains(t);
        }
    }

    @Override
    public String toString() {
        return field + " " + type + " \"" + text + "\" (" + option + ")";
    }
}
