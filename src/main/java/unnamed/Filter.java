package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * A value of the rule language: a single word ({@link GlobFilter}), a list of values
 * ({@link ListValue}) or a function call ({@link CommandCall}). Lists are patterns that can be
 * matched against the values of other lists; an empty entry of a list matches any run of values.
 */
public abstract class Filter {

    /** The text of the value: the word itself, or the entries joined for a list. */
    public abstract String getValue();

    /** The texts of the value's entries; a single word has one. */
    public List<String> getValues() {
        return Collections.singletonList(getValue());
    }

    /** The values the value is made of: the entries of a list, the arguments of a call; none for a word. */
    public List<Filter> getChildren() {
        return Collections.emptyList();
    }

    public boolean isEmpty() {
        // Empty when the text is empty; a list's text comes from its own getValue.
        return getValue().isEmpty();
    }

    /** Whether the value is a single word. */
    public boolean isLiteral() {
        return false;
    }

    /** Whether the value is a single word that can stand for one argument. */
    public boolean isValid() {
        // By default valid means a single word; subclasses may narrow it.
        return isLiteral();
    }

    /** Whether the value is a list that is matched as a pattern. */
    public boolean isPattern() {
        return false;
    }

    /** Whether the value is a pattern with an entry that matches any run of values. */
    public boolean isWildcard() {
        return false;
    }

    /** The function call the value stands for, null for a plain value. */
    public CommandCall compile() {
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // Equal only for the very same class with the same entry texts: a word and a one-entry
        // list of the same text differ.
        return o != null && o.getClass() == getClass() && ((Filter) o).getValues().equals(getValues());
    }

    @Override
    public int hashCode() {
        // Built from the same values as equals, so equal values hash alike.
        return getValues().hashCode();
    }

    @Override
    public String toString() {
        return getValue();
    }
}
