package unnamed;

import java.awt.BorderLayout;
import java.nio.file.Path;

import javax.swing.JFrame;

/** The window of a document; work on its files runs in the background, its progress shown at the bottom. */
public class DocumentFrame extends JFrame {

    private static final long serialVersionUID = 1L;

    private final ProgressPanel progress = new ProgressPanel();

    public DocumentFrame(String title) {
        super(title);
        // The progress panel sits along the bottom edge of the frame.
        getContentPane().add(progress, BorderLayout.SOUTH);
    }

    public ProgressPanel getProgress() {
        return progress;
    }

    /** Writes the group's paths to the file in the background. */
    public void writePaths(Subgroup writer, Path target) {
        // A new task runs on each call and reports to this frame's progress panel.
        new PathWriteTask(this, progress, writer, target).execute();
    }
}
