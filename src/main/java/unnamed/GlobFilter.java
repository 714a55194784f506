/*
 * Holds one word of a filter as text and always reports it as literal.
 */
package unnamed;

import java.util.Objects;

/** A single word of the rule language. */
public class GlobFilter extends Filter {

    private String value;

    public GlobFilter(String value) {
        // Null becomes an empty string here and in setValue, so getValue never returns null.
        this.value = Objects.toString(value, "");
    }

    @Override
    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = Objects.toString(value, "");
    }

    @Override
    public boolean isLiteral() {
        return true;
    }
}
