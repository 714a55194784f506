package unnamed;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Extra information that goes with something: a title, a text, and named values (for example the help
 * shown for a panel, or the options an import was started with).
 */
public class Detail {
    private final String title;
    private final String text;
    private final Map<String, String> values = new LinkedHashMap<>();

    public Detail(String title, String text) {
        this.title = title;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    /** Sets a named value; returns this for chaining. */
    public Detail with(String name, String value) {
        // Setting a name again replaces its value but keeps its place in the order.
        values.put(name, value);
        return this;
    }

    /** The named value, or null. */
    public String get(String name) {
        return values.get(name);
    }

    public Map<String, String> getValues() {
        // A read-only view: changes go only through with, and later ones show up in this view.
        return Collections.unmodifiableMap(values);
    }

    @Override
    public String toString() {
        // Values are appended only when there are some, in the order they were set.
        return title + ": " + text + (values.isEmpty() ? "" : " " + values);
    }
}
