/*
 * Adapts file drops to one path: if the first dropped file exists, its absolute path goes to
 * pathDropped; otherwise nothing happens.
 */
package unnamed;

import java.io.File;

public interface BindingAction extends FileDropListener {

    void pathDropped(String path);

    @Override
    default void filesDropped(File[] files) {

        if (files.length == 0) {
            return;
        }

        File file = files[0];
        if (!file.exists()) {
            return;
        }

        String path = file.getAbsolutePath();
        pathDropped(path);
    }
}
