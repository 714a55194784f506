/*
 * Accepts file names by matching their extension against a fixed set, or accepts every name when
 * built with a null array.
 */
package unnamed;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

class ExtensionFilter4 implements FilenameFilter {
    private final Set<String> extensions;

    public ExtensionFilter4(String... exts) {
        if(exts != null) {
            this.extensions = new HashSet<>(Arrays.asList(exts));
        } else {
            this.extensions = null;
        }
    }

    @Override
    public boolean accept(File dir, String name) {
        if (this.extensions == null) {
            return true;
        }
        if (name != null && name.length() > 0) {
            int lastDot = name.lastIndexOf('.');
            // Needs a dot that is neither first nor last, so ".hidden", "notes." and names without
            // a dot are rejected; "photo.JPG" is looked up as "jpg".
            if (lastDot > 0 && lastDot < name.length() - 1) {
                String ext = name.substring(lastDot + 1).toLowerCase();
                return this.extensions.contains(ext);
            }
        }
        return false;
    }
}
