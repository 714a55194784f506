package unnamed;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * The item carried by a tree node and dragged between views: wraps one value
 * and hands it over within this program as a local object.
 */
public class ValueTransferable implements Transferable {

    /**
     * The JVM-local MIME type hands the object itself over inside this program without serialising
     * it, and the representation class is this wrapper, so receivers get the wrapper back.
     */
    public static final DataFlavor FLAVOR = new DataFlavor(
            DataFlavor.javaJVMLocalObjectMimeType + ";class=" + ValueTransferable.class.getName(),
            ValueTransferable.class.getSimpleName());

    private final Object value;

    public ValueTransferable(Object value) {
        this.value = value;
    }

    /** The wrapped value, typed as the caller needs it. */
    @SuppressWarnings("unchecked")
    public <T> T getValue() {
        return (T) value;
    }

    /** The wrapped value when it is an exportable object, else null. */
    public Exportable getExportable() {
        return value instanceof Exportable ? (Exportable) value : null;
    }

    /** The wrapped object, as {@link #getExportable()}. */
    public Exportable getObject() {
        return getExportable();
    }

    /** The wrapped value when it is a task (a job shown with its progress), else null. */
    public BackgroundTask getMeta() {
        return value instanceof BackgroundTask ? (BackgroundTask) value : null;
    }

    /** Whether there is a value to hand over. */
    public boolean isValid() {
        return value != null;
    }

    /** The value of the named property of the wrapped value (property holder, map or getter). */
    public Object resolveProperty(String name) {
        // A property holder is asked first, then a map, then a getter found by reflection; the
        // first that applies answers.
        if (value instanceof BaseProperty) {
            return ((BaseProperty) value).getProperty(name);
        }
        if (value instanceof Map) {
            // A map answers null for a missing key instead of throwing.
            return ((Map<?, ?>) value).get(name);
        }
        // A null value, or a null or empty name, falls through to NoSuchElementException.
        if (value != null && name != null && !name.isEmpty()) {
            String getter = "get" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
            for (Method m : value.getClass().getMethods()) {
                // Either "getName" or a method named exactly like the property matches. The first
                // public no-argument match wins, and getMethods gives them in no set order.
                if (m.getParameterCount() == 0 && (m.getName().equals(getter) || m.getName().equals(name))) {
                    try {
                        return m.invoke(value);
                    } catch (ReflectiveOperationException e) {
                        // A getter that cannot be called or throws is reported with the property
                        // name.
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new NoSuchElementException(name);
    }

    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { FLAVOR };
    }

    @Override
    public boolean isDataFlavorSupported(DataFlavor flavor) {
        return FLAVOR.equals(flavor);
    }

    @Override
    public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
        if (!isDataFlavorSupported(flavor)) {
            throw new UnsupportedFlavorException(flavor);
        }
        // The wrapper itself is handed over, not the value; receivers call getValue or one of the
        // typed getters.
        return this;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
