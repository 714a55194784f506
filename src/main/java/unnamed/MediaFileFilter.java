package unnamed;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

/** Lets through folders (to scan them) and the image files that can be read; hidden files are left out. */
class MediaFileFilter implements FileFilter {
    private final Set<String> suffixes = new TreeSet<>();

    MediaFileFilter() {
        // Suffixes are kept in lower case so the check below ignores case: photo.JPG matches jpg.
        for (String suffix : ImageIO.getReaderFileSuffixes()) {
            suffixes.add(suffix.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public boolean accept(final File file) {
        if (file.isHidden()) return false;
        if (file.isDirectory()) return true;
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // dot > 0 leaves out names with no suffix and names that start with a dot.
        return dot > 0 && suffixes.contains(name.substring(dot + 1).toLowerCase(Locale.ROOT));
    }
}
