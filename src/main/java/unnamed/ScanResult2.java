package unnamed;

import java.io.File;

/** One entry found while scanning a file: the line it stands on, its key (first field) and the whole text. */
public class ScanResult2 {

    private final File file;
    private final int line;
    private final String key;
    private final String text;

    public ScanResult2(File file, int line, String key, String text) {
        this.file = file;
        this.line = line;
        this.key = key;
        this.text = text;
    }

    /** The key the entry is found under: its first field, else its line number. */
    public String getKey() {
        return key.isEmpty() ? String.valueOf(line) : key;
    }

    public File getFile() {
        return file;
    }

    public int getLine() {
        return line;
    }

    public String getText() {
        return text;
    }

    @Override
    public String toString() {
        // The key is not shown here, only the line and the text.
        return line + ": " + text;
    }
}
