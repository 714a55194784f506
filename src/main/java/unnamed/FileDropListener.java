package unnamed;

import java.io.File;

/**
 * The listener interface for receiving files dropped onto a component
 * bound with a {@link ComponentBinder}.
 */
public interface FileDropListener {
    void filesDropped(File[] files);
}
