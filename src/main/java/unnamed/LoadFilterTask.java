/*
 * Loads a point file into one subgroup in the background. It prepares the optional progress panel
 * with a button handler bound to this task, then gets the loader from the host's file panel. If
 * that loader is a file source, it loads only the subgroup's filter and stores the loaded count on
 * the subgroup. It then logs a found or empty message and reports progress 100. Without a
 * file-source loader it logs an error and leaves the subgroup untouched. The static string table
 * supplies the message keys and result-map keys.
 */
package unnamed;

import app.image.PointQuality;

import java.nio.file.Path;

/**
 * Background task that loads a source file into a subgroup.
 */
class LoadFilterTask extends BackgroundTask {

    /**
     * Subgroup being filled; the task overwrites its pendingModels and loadedCount fields.
     */
    final Subgroup layer;

    private final ProjectFile host;
    private final Path sourcePath;
    private final PointListFormat format;
    /**
     * Receives the found or empty message and the final progress value of 100.
     */
    private final ParserContext progressLog;
    private static final String[] strings;

    // Decodes the string table from two encoded blocks.
    static {
        String[] decoded = new String[6];
        int count = 0;
        String encoded = "";
        int encodedLength = ""
                .length();
        char chunkLength = '\f';
        int position = -1;
        int key = 91;
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (encoded.length() > 0)
        while (true) {
            position++;
            // Each chunk's length is read from the char that follows the previous chunk; the first
            // chunk of each block uses a preset length.
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 83;
                        break;
                    case 1:
                        mask = 48;
                        break;
                    case 2:
                        mask = 23;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 60;
                        break;
                    case 5:
                        mask = 126;
                        break;
                    default:
                        mask = 108;
                        break;
                }
                // Every char is XORed with the block key combined with one of seven masks, chosen
                // by the char's index modulo 7.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            if (lastBlock) {
                break;
            }
            // When the first block runs out, the loop moves to the second block with its own key
            // and preset length; the end of the second block stops the loop.
            lastBlock = true;
            encoded = "";
            encodedLength = ""
                    .length();
            chunkLength = '=';
            position = -1;
            key = 81;
        }
        strings = decoded;
    }

    LoadFilterTask(Subgroup layer, ProgressPanel progress,
                   ProjectFile host, Path sourcePath,
                   PointListFormat format, ParserContext progressLog) {
        super(progress);
        this.layer = layer;
        this.host = host;
        this.sourcePath = sourcePath;
        this.format = format;
        this.progressLog = progressLog;
    }

    @Override
    public Integer doInBackground() {
        super.doInBackground();
        // Publishes 0 so listeners see the start before loading begins.
        publish(0);

        if (progress != null) {
            progress.update(true, true, true, LocalizedText.format(strings[2]), 0);
            ProgressHandler ui = new ProgressHandler(this, "");
            progress.setButtonAction(ui);
        }

        // The loader stays null when the host has no file panel, which leads to the error at the
        // end.
        AbstractIndex loader = null;
        FilePanel filePanel = host.getFilePanel();
        if (filePanel != null) {
            loader = filePanel.getLoader();
        }

        if (loader != null && loader instanceof FileSource) {
            // Build filter list for source loading
            java.util.List<Filter3> filterList = new java.util.ArrayList<>();
            // Only this subgroup's filter id is passed, in isolate collision mode, so the load
            // targets just this layer.
            filterList.add(new Filter3(layer.filterId, CollisionMode.ISOLATE));
            AppContext3 context = layer.getAppContext();
            ConfigStore result = ((FileSource) loader).load(filterList,
                    false, 0, sourcePath, this, host,
                    context != null ? context.getPointQuality() : PointQuality.pickableFilterPointQuality, format);

            // These are reset before the result is read, so a null result leaves zero loaded
            // points and no pending models.
            layer.pendingModels = null;
            layer.loadedCount = 0L;
            if (result != null) {
                // The count comes from the result map as an Integer and is widened into the long
                // field.
                layer.loadedCount = ((Integer) result.get(strings[0])).intValue();
                layer.pendingModels = (ModelSet) result.get(strings[5]);
            }

            // A zero count, which includes a null result, selects the empty-file message. Any
            // other count selects the loaded message. Both show the source path shortened to 40
            // characters.
            if (layer.loadedCount == 0L) {
                progressLog.addMessage(LocalizedText.format(strings[1],
                        FileUtil.shortenPath(sourcePath, 40)));
            } else {
                progressLog.addMessage(LocalizedText.format(strings[3],
                        FileUtil.shortenPath(sourcePath, 40)));
            }
            layer.pendingModels = null;

            updateProgress(Math.min(100, 100));
            publish(Math.min(100, 100));
            progressLog.setProgressValue((float) 100);
            if (progress != null) {
                progress.setControlsVisible(false);
            }
            return null;
        }

        // Reached when no file-source loader is available.
        Log.LOGGER.error(strings[4]);
        return null;
    }


}
