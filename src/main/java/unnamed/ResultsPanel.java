package unnamed;

import java.awt.BorderLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;

/** Lists the entries of a scanned file; a {@link FileLoadWorker} loads them in the background. */
public class ResultsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    /** A progress bar that shows a percentage, or runs without one while busy. */
    public static class Progress extends JProgressBar {
        private static final long serialVersionUID = 1L;

        public Progress() {
            // The range is 0..100, so setPercent passes percent values straight through.
            super(0, 100);
            setStringPainted(true);
        }

        public void setBusy(boolean busy) {
            // While indeterminate, the bar runs without a value until setPercent is called.
            setIndeterminate(busy);
        }

        public void setPercent(float percent) {
            setIndeterminate(false);
            // Clamped first: 104.6 shows 100, -3 shows 0, and 42.5 rounds to 43.
            setValue(Math.round(Math.max(0f, Math.min(100f, percent))));
        }
    }

    public final Progress progress = new Progress();
    public final JLabel countLabel = new JLabel(" ");
    /** The entries shown, by key. */
    public ConfigStore index;
    public volatile boolean loading;
    private final DefaultListModel<ScanResult2> model = new DefaultListModel<>();

    public ResultsPanel() {
        super(new BorderLayout());
        // Starts hidden; this class never shows it itself.
        progress.setVisible(false);
        add(progress, BorderLayout.NORTH);
        add(new JScrollPane(new JList<>(model)), BorderLayout.CENTER);
        add(countLabel, BorderLayout.SOUTH);
    }

    /**
     * Reads the non-empty lines of the file as entries (key = first field before a tab, ';' or ','),
     * keeping those the filter accepts; tells the share read (0..1) and the count found as it goes.
     */
    @SuppressWarnings("unchecked")
    public List<ScanResult2> loadFile(File file, Object filter, BiConsumer<Float, Integer> progress) throws IOException {
        List<ScanResult2> found = new ArrayList<>();
        // At least 1, so the share read never divides by zero on an empty or missing file.
        long size = Math.max(1L, file.length());
        long read = 0;
        int lineNo = 0;
        try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            String line;
            while ((line = reader.readLine()) != null) {
                // Every line counts, empty ones too, so lineNo matches the line's number in the
                // file.
                lineNo++;
                // This is an estimate: characters plus one for the line end, set against the
                // file's byte length. It is capped at 1 when reported.
                read += line.length() + 1;
                String text = line.trim();
                if (text.isEmpty()) {
                    continue;
                }
                // A Predicate filter is tested on the trimmed line. Any other filter must appear
                // in the line as the substring of its toString.
                boolean keep = filter == null
                        || (filter instanceof Predicate ? ((Predicate<String>) filter).test(text) : text.contains(filter.toString()));
                if (keep) {
                    // The key is the text before the first tab, ';' or ',', or the whole line when
                    // there is none. For example, "ab; cd" gives key "ab".
                    found.add(new ScanResult2(file, lineNo, text.split("[\t;,]", 2)[0].trim(), text));
                }
                // Reported every 500 lines, empty ones included.
                if (progress != null && lineNo % 500 == 0) {
                    progress.accept(Math.min(1f, read / (float) size), found.size());
                }
            }
        }
        if (progress != null) {
            // A final report at 1 comes even when the file has fewer than 500 lines.
            progress.accept(1f, found.size());
        }
        return found;
    }

    /** Shows the entries in the list (none when null). */
    public void showResults(List<ScanResult2> results) {
        // Cleared first, so the list shows only the latest results.
        model.clear();
        if (results != null) {
            for (ScanResult2 result : results) {
                model.addElement(result);
            }
        }
    }
}
