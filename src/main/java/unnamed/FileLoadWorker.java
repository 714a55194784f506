/*
 * Loads a file's scan results on a background thread for a results panel, then shows them and
 * rebuilds the panel's key index on the event thread. doInBackground publishes one message so that
 * process shows the progress bar as busy. It then marks the panel as loading and passes
 * updateProgress to loadFile as the callback that reports the fraction done and the count. done
 * hides the progress bar, hands the list to the panel, and sets the count label's text, font and
 * color. It then replaces the panel's index with a fresh store keyed by each result and clears the
 * loading flag.
 */
package unnamed;

import java.awt.Color;
import java.awt.Font;
import java.io.File;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingWorker;

public class FileLoadWorker extends SwingWorker<Object, String>{
    final ResultsPanel owner;
    private File file;
    private List<ScanResult2> results = null;

    /**
     * The filter argument is not kept; only the panel and the file are stored.
     */
    public FileLoadWorker(ResultsPanel parent, List filter, File mainFile){
        super();
        owner = parent;
        file = mainFile;
    }

    @Override
    protected Object doInBackground() throws Exception {
        // Publishing one chunk makes process run on the event thread, where the progress bar is
        // shown and set busy.
        publish(new String[]{strings[2]});
        owner.loading = true;
        // loadFile gets a null second argument and this worker's updateProgress as its progress
        // callback; the returned list is kept in results for done.
        results = owner.loadFile(file, null, this::updateProgress);
        return results;
    }

    @Override
    protected void process(List<String> temp){
        System.out.println(strings[5]);
        owner.progress.setVisible(true);
        owner.progress.setBusy(true);
    }

    private void updateProgress(Float percent, Integer count){
        // The percent arrives as a fraction, so 0.25 is shown as 25.
        owner.progress.setPercent(percent*100);
        owner.countLabel.setText(count + strings[1]);
    }

    @Override
    protected void done() {
        String displayText;
        // Whether the flags come back null decides both the label styling and how the index loop
        // below starts.
        int[] h = FileUtil.getFlags();
        owner.progress.setVisible(false);
        owner.showResults(results);
        // When results are present and the flags are null, the label keeps the bold green count
        // and the block is left. With empty results or non-null flags, the label ends with the red
        // message, overwriting the green count if it was set.
        shown: {
            if (!results.isEmpty()) {
                displayText = results.size()+strings[0];
                owner.countLabel.setText(displayText);
                owner.countLabel.setFont(new Font(strings[3], Font.BOLD, 12));
                owner.countLabel.setForeground(new Color(0, 120, 0));
                if (h == null) {
                    break shown;
                }
            }
            owner.countLabel.setText(strings[4]);
            owner.countLabel.setFont(new Font(strings[6], Font.BOLD, 12));
            owner.countLabel.setForeground(Color.RED);
        }
        if (owner.index != null) {
            owner.index = null;
        }
        // The previous index is dropped and a new store is built from this load's results only.
        owner.index = new ConfigStore();
        Iterator<ScanResult2> it = results.iterator();
        // when set, the iterator is checked for a next element before one is taken
        boolean flag = h == null;
        // Each result is stored under its key in iterator order, so a later result with the same
        // key is set after an earlier one; loading is cleared only when the iterator runs out.
        while (true) {
            if (flag) {
                if (!it.hasNext()) {
                    owner.loading = false;
                    return;
                }
                flag = false;
                continue;
            }
            ScanResult2 result = it.next();
            owner.index.set(result.getKey(), result);
            flag = true;
        }
    }
    /**
     * Filled once by the static block and indexed 0 to 6 by the methods above.
     */
    private static final String[] strings;

    // decodes the string table
    static {
        // Each chunk's length comes from the char just before it. Its chars are XORed with key ^
        // mask, where the mask cycles through seven values by position, and the result is interned
        // into the next table slot.
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0013';
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        outer:
        while (true) {
            // An empty packed string ends the build at once, with the table as filled so far.
            if (packed.length() == 0) { strings = decoded; break; }
            int key = 120;
            offset++;
            String chunk = packed.substring(offset, offset + chunkLength);
            int pass = -1;
            while (true) {
                char[] chars = chunk.toCharArray();
                int index = 0;
                do {
                    int mask;
                    switch (index % 7) {
                        case 0:
                            mask = 91;
                            break;
                        case 1:
                            mask = 104;
                            break;
                        case 2:
                            mask = 107;
                            break;
                        case 3:
                            mask = 39;
                            break;
                        case 4:
                            mask = 13;
                            break;
                        case 5:
                            mask = 106;
                            break;
                        default:
                            mask = 81;
                            break;
                    }
                    chars[index] = (char) (chars[index] ^ (key ^ mask));
                    index++;
                } while (index < chars.length);
                String value = new String(chars).intern();
                // Pass -1 reads the first packed string, then either moves to its next chunk or
                // switches to the second string with a new key and chunk length. Pass 0 stops once
                // its string runs out.
                switch (pass) {
                    case 0:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            break;
                        }
                        strings = decoded;
                        break outer;
                    default:
                        decoded[count++] = value;
                        if ((offset += chunkLength) < packedLength) {
                            chunkLength = packed.charAt(offset);
                            continue outer;
                        }
                        packed = "";
                        packedLength = "".length();
                        chunkLength = '\u0018';
                        offset = -1;
                        break;
                }
                key = 100;
                offset++;
                chunk = packed.substring(offset, offset + chunkLength);
                pass = 0;
            }
        }
    }
}
