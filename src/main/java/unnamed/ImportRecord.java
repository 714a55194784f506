package unnamed;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * A line of a tag import file: {@code operation;tag;file}, separated by semicolons or commas.
 * Blank lines and lines starting with {@code #} are skipped.
 */
public class ImportRecord {
    private final ImportOperation operation;
    private final String tag;
    private final String file;

    public ImportRecord(ImportOperation operation, String tag, String file) {
        this.operation = operation;
        this.tag = tag;
        this.file = file;
    }

    /** The records of the file; a line that can't be read gives a null record. */
    public static List<ImportRecord> readRecords(Path path) {
        List<ImportRecord> records = new ArrayList<>();
        try {
            for (String line : Files.readAllLines(path)) {
                if (line.isBlank() || line.trim().startsWith("#"))
                    continue;
                // A line that can't be read still adds a null, so callers have to skip nulls.
                records.add(parse(line));
            }
        } catch (IOException e) {
            // readAllLines reads the whole file before the loop, so a read failure gives an empty
            // list and a log entry instead of an exception.
            Log.LOGGER.error("Can't read " + path + ": " + e.getMessage());
        }
        return records;
    }

    private static ImportRecord parse(String line) {
        // The limit of 3 keeps separators inside the file part. Example: "add;tag;a,b.jpg" gives
        // the file "a,b.jpg".
        String[] parts = line.split("[;,]", 3);
        if (parts.length < 3 || parts[1].isBlank() || parts[2].isBlank())
            return null;
        try {
            // The operation is read ignoring case and surrounding spaces; an unknown one gives a
            // null record.
            return new ImportRecord(ImportOperation.valueOf(parts[0].trim().toUpperCase()), parts[1].trim(), parts[2].trim());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public ImportOperation getOperation() {
        return operation;
    }

    public String getTag() {
        return tag;
    }

    public String getFile() {
        return file;
    }

    /** How the record is named in messages: its file. */
    public String getLabel() {
        return file;
    }
}
