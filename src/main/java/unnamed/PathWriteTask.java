/*
 * Writes a subgroup to an output path in the background. It publishes 0 before the write and 100
 * after it, then hides the controls of the optional progress panel.
 */
package unnamed;

import java.nio.file.Path;

class PathWriteTask extends BackgroundTask {

    final DocumentFrame document;

    private final Subgroup writer;
    private final Path outputPath;

    PathWriteTask(DocumentFrame document, ProgressPanel progress,
                  Subgroup writer, Path outputPath) {
        super(progress);
        this.document = document;
        this.writer = writer;
        this.outputPath = outputPath;
    }

    @Override
    public Integer doInBackground() {

        super.doInBackground();
        publish(0);
        // The task is passed as the progress sink, and the true flag is forwarded unchanged.
        writer.write(outputPath, this, true);
        updateProgress(Math.min(100, 100));
        publish(Math.min(100, 100));
        if (progress != null) {
            progress.setControlsVisible(false);
        }
        return null;
    }

}
