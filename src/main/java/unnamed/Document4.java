package unnamed;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * What the media window does with the tag tree: imports tag files (each tag document keeps the list
 * of its files under {@link #FILES}) and exports the tagged files into a folder, one sub-folder per
 * tag unless the export is flat. The files of the last export are kept for the {@link ItemListFrame}.
 */
public class Document4 {
    /** The key under which a tag document keeps its files. */
    public static final String FILES = "files";

    private final Settings settings;
    private ItemListFrame itemList;
    private Path path;
    private final List<String> items = new ArrayList<>();
    private final List<String> groups = new ArrayList<>();
    private final List<Integer> counts = new ArrayList<>();

    public Document4(AbstractUi host, Settings settings) {
        this.settings = settings;
    }

    /** The list of the exported files, once it was opened. */
    public ItemListFrame getItemList() {
        return itemList;
    }

    void setItemList(ItemListFrame itemList) {
        this.itemList = itemList;
    }

    /** The folder of the last export. */
    public Path getPath() {
        return path;
    }

    public synchronized List<String> getItems() {
        return new ArrayList<>(items);
    }

    public synchronized List<String> getGroups() {
        return new ArrayList<>(groups);
    }

    public synchronized List<Integer> getCounts() {
        return new ArrayList<>(counts);
    }

    private static Path resolve(String file, Settings settings) {
        Path p = Paths.get(file);
        String folder = settings != null ? settings.getSourceFolder() : null;
        // Relative names are taken against the source folder when one is set; absolute names are
        // kept as they are.
        return p.isAbsolute() || folder == null || folder.isEmpty() ? p : Paths.get(folder).resolve(p);
    }

    @SuppressWarnings("unchecked")
    private static List<String> filesOf(Document2 tag) {
        Object files = tag.get(FILES);
        return files instanceof List ? new ArrayList<>((List<String>) files) : new ArrayList<>();
    }

    /** Files the record under its operation; false when the file it adds doesn't exist. */
    public boolean prepareImport(ImportRecord record, Settings settings, Map<ImportOperation, List<ImportRecord>> operations) {
        // Only ADD checks that the file exists; a REMOVE is always filed.
        if (record.getOperation() == ImportOperation.ADD && !Files.isRegularFile(resolve(record.getFile(), settings)))
            return false;
        operations.computeIfAbsent(record.getOperation(), k -> new ArrayList<>()).add(record);
        return true;
    }

    /** Applies the records of one operation to the tag tree. */
    public void applyImport(ImportOperation operation, Document2 document, List<ImportRecord> records) {
        if (records == null || document == null)
            return;
        for (ImportRecord record : records) {
            Document2 tag = document.find(record.getTag(), null);
            if (tag == null) {
                // A REMOVE for a tag that doesn't exist is skipped, while an ADD creates the tag.
                if (operation == ImportOperation.REMOVE)
                    continue;
                tag = Document2.create(document.getContext(), record.getTag(), document, true, true, null);
            }
            List<String> files = filesOf(tag);
            // The file is stored in resolved form so that ADD and REMOVE compare the same text.
            String file = resolve(record.getFile(), settings).toString();
            if (operation == ImportOperation.ADD) {
                if (!files.contains(file))
                    files.add(file);
            } else {
                files.remove(file);
            }
            // filesOf returns a copy, so the changed list must be set back on the tag.
            tag.set(FILES, files);
        }
    }

    /** Copies the files of every tag into the folder, telling the progress (0 to 1) after each file. */
    public void export(File folder, Document2 document, boolean flat, Consumer<Float> progress) {
        List<Document2> tags = new ArrayList<>();
        collect(document, tags);
        // With no files the loop never reports progress, so a total of zero is never divided by.
        int total = tags.stream().mapToInt(t -> filesOf(t).size()).sum(), done = 0;
        List<String> newItems = new ArrayList<>(), newGroups = new ArrayList<>();
        List<Integer> newCounts = new ArrayList<>();
        for (Document2 tag : tags) {
            // A flat export puts every tag's files in the folder itself.
            Path target = flat ? folder.toPath() : folder.toPath().resolve(tag.getName());
            int copied = 0;
            for (String file : filesOf(tag)) {
                Path source = Paths.get(file);
                try {
                    Files.createDirectories(target);
                    // In a flat export, files with the same name from different tags overwrite one
                    // another, and the last one copied stays.
                    Files.copy(source, target.resolve(source.getFileName()), StandardCopyOption.REPLACE_EXISTING);
                    newItems.add(target.resolve(source.getFileName()).toString());
                    copied++;
                } catch (IOException e) {
                    Log.LOGGER.error("Can't export " + file + ": " + e.getMessage());
                }
                // Failed copies count too, so progress still reaches 1.
                if (progress != null)
                    progress.accept(++done / (float) total);
            }
            newGroups.add(tag.getName());
            newCounts.add(copied);
        }
        // The results replace the old ones under the lock only at the end. The getters, which
        // return copies, therefore never see a half-done export.
        synchronized (this) {
            path = folder.toPath();
            items.clear();
            items.addAll(newItems);
            groups.clear();
            groups.addAll(newGroups);
            counts.clear();
            counts.addAll(newCounts);
        }
    }

    private static void collect(Document2 document, List<Document2> tags) {
        if (document == null)
            return;
        for (Document2 child : document.getChildren()) {
            // A tag without files is left out, but its children are still searched.
            if (!filesOf(child).isEmpty())
                tags.add(child);
            collect(child, tags);
        }
    }
}
