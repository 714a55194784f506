package unnamed;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * Resolves the property paths of report and script expressions ("name", "record.title", ...) on any object:
 * each dot-separated part is asked of the value reached so far as an {@link Evaluator} answer, a public
 * no-argument method {@code part()}, {@code getPart()} or {@code isPart()}, a public field, or a map key.
 */
public final class Exporter {

    private final String path;
    private final Object target;

    /** A path bound to the object it is read from, e.g. a table column key and the row's object. */
    public Exporter(String path, Object target) {
        this.path = path;
        this.target = target;
    }

    /** The current value of the bound path. */
    public Object getValue() {
        return resolve(path, target);
    }

    /**
     * Holds the result of the last prepare or find call. A null result cannot be told apart from
     * none, so get, run and collect then read the bound path again.
     */
    private Object prepared;

    /** Reads the path from the source (the bound object when null) for the event; null when it leads nowhere. */
    public Object prepare(Object source, InputEvent2 event) {
        prepared = resolve(path, source != null ? source : target);
        return prepared;
    }

    /** Reads the path from the source (the bound object when null) for a call with the given parameters; null when it leads nowhere. */
    public Object prepare(Object source, ConfigStore params) {
        prepared = resolve(path, source != null ? source : target);
        return prepared;
    }

    /** Reads the path from the source (the bound object when null); null when it leads nowhere. */
    public Object find(Object source) {
        prepared = resolve(path, source != null ? source : target);
        return prepared;
    }

    /** Reads the path from the source for the event, as {@link #prepare(Object, InputEvent2)}. */
    public Object find(Object source, InputEvent2 event) {
        return prepare(source, event);
    }

    /** The value found last (the bound path's current value when none). */
    public Object get() {
        return prepared != null ? prepared : getValue();
    }

    /** Runs the prepared value (the bound path's when none) with the parameters: the answer of a function of them, or the value itself. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public Object run(ConfigStore params) {
        Object value = prepared != null ? prepared : getValue();
        // A Function gets the parameters and its answer is returned. A Consumer gets them and the
        // result is null.
        if (value instanceof java.util.function.Function f)
            return f.apply(params);
        if (value instanceof java.util.function.Consumer c) {
            c.accept(params);
            return null;
        }
        return value;
    }

    /** What the prepared value gives for the event: its list, the answer of a function of the event, or itself. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public java.util.List<?> collect(InputEvent2 event) {
        Object value = prepared != null ? prepared : getValue();
        if (value instanceof java.util.function.Function f)
            value = f.apply(event);
        // A List passes through as it is. Null gives an empty list, and any other value a one-item
        // list.
        if (value instanceof java.util.List<?> list)
            return list;
        return value == null ? java.util.Collections.emptyList() : java.util.List.of(value);
    }

    /** The value at the end of the path, or null when a part is unknown or a value on the way is null. */
    public static Object resolve(String path, Object target) {
        // A null or empty path gives the target itself.
        if (path == null || path.isEmpty()) {
            return target;
        }
        Object value = target;
        // Each dot-separated part is trimmed, so "record . title" reads the same as
        // "record.title".
        for (String part : path.split("\\.")) {
            // A null value part-way along ends the walk with null instead of an exception.
            if (value == null) {
                return null;
            }
            value = property(value, part.trim());
        }
        return value;
    }

    public static Object evaluate(String path, Object target) {
        return resolve(path, target);
    }

    public static Object lookup(String path, Object target) {
        return resolve(path, target);
    }

    public static Object export(String path, Object target) {
        return resolve(path, target);
    }

    private static Object property(Object value, String name) {
        // A map is answered by key only; no method, field or Evaluator is tried on it.
        if (value instanceof Map<?, ?> map) {
            return map.get(name);
        }
        // "title" becomes "Title", for the getTitle and isTitle forms.
        String cap = name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1);
        // The forms are tried in order: bare name, get, is. The first public method with no
        // arguments wins.
        for (String candidate : new String[] { name, "get" + cap, "is" + cap }) {
            try {
                Method m = value.getClass().getMethod(candidate);
                // A static or void method of that name is passed over and the next form is tried.
                if (!Modifier.isStatic(m.getModifiers()) && m.getReturnType() != void.class) {
                    // This lets a public method declared in a non-public class be called. If it is
                    // refused, the catch below returns null.
                    m.setAccessible(true);
                    return m.invoke(value);
                }
            } catch (NoSuchMethodException e) {
                // try the next form
            } catch (ReflectiveOperationException | RuntimeException e) {
                Log.LOGGER.debug("cannot read " + name + " of " + value.getClass().getSimpleName() + ": " + e);
                return null;
            }
        }
        try {
            return value.getClass().getField(name).get(value);
        } catch (ReflectiveOperationException | RuntimeException e) {
            // not a field either
        }
        // The Evaluator is asked only after every method form and the public field have failed.
        if (value instanceof Evaluator evaluator) {
            return evaluator.evaluate(name, name);
        }
        return null;
    }
}
