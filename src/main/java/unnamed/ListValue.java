package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A list of values of the rule language, written with a separator between its entries. */
public class ListValue extends Filter {

    private final List<Filter> items = new ArrayList<>();
    private char separator = ',';

    public ListValue() {
    }

    /** A list of the words, with the separator. */
    public ListValue(char separator, String[] words) {
        // List.of rejects a null array or a null word with a NullPointerException, where the list
        // constructor takes a null list as no words.
        this(separator, List.of(words));
    }

    /** A list of the words (none if null), with the separator. */
    public ListValue(char separator, List<String> words) {
        this.separator = separator;
        if (words != null)
            for (String w : words)
                items.add(new GlobFilter(w));
    }

    /** The value as a list: a list as it is, any other value as a list of one. */
    public static ListValue of(Filter value) {
        // The same list, not a copy: changes made through the result change the argument.
        if (value instanceof ListValue)
            return (ListValue) value;
        ListValue list = new ListValue();
        if (value != null)
            list.add(value);
        return list;
    }

    public int size() {
        return items.size();
    }

    public Filter get(int index) {
        return items.get(index);
    }

    public void set(int index, Filter value) {
        items.set(index, value);
    }

    public void add(Filter value) {
        items.add(value);
    }

    public Filter remove(int index) {
        return items.remove(index);
    }

    /** The last entry, null for an empty list. */
    public Filter getLast() {
        return items.isEmpty() ? null : items.get(items.size() - 1);
    }

    public char getSeparator() {
        return separator;
    }

    public void setSeparator(char separator) {
        this.separator = separator;
    }

    @Override
    public String getValue() {
        StringBuilder b = new StringBuilder();
        for (Filter f : items) {
            // The separator goes only between entries: a and b give "a,b", and an empty list gives
            // "".
            if (b.length() > 0)
                b.append(separator);
            b.append(f.getValue());
        }
        return b.toString();
    }

    /** The texts of all entries, those of nested lists in line. */
    @Override
    public List<String> getValues() {
        List<String> values = new ArrayList<>();
        for (Filter f : items)
            values.addAll(f.getValues());
        return values;
    }

    @Override
    public List<Filter> getChildren() {
        // The list itself: changes made through it change this value.
        return items;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public boolean isPattern() {
        return true;
    }

    @Override
    public boolean isWildcard() {
        // One empty entry makes the whole list a wildcard; an empty list is none.
        for (Filter f : items)
            if (f.isEmpty())
                return true;
        return false;
    }

    @Override
    public String toString() {
        return "[" + getValue() + "]";
    }
}
