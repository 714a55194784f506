package unnamed;

import app.image.ImageSource;
import app.math.Matrix4Store;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

/**
 * An image imported into a data set: its name, the folder it is stored in, where it stands in the
 * scene and its images by format. It is done once the images of the chosen output format are written.
 */
public class ImageEntry {

    /** The text file beside the image that keeps its notes. */
    public static final FileExtension TEXT_FILE = new AppResources(".txt");

    private final String name;
    private final Path directory;
    private Matrix4Store transform;
    private final Map<ImageFormat2, ImageSource> imageSet = new HashMap<>();
    /**
     * Volatile, so a flag set by the writing thread is seen by readers on other threads.
     */
    private volatile boolean done;

    public ImageEntry(String name, Path directory, Matrix4Store transform) {
        this.name = name;
        this.directory = directory;
        // Null stands for the identity. Otherwise a new Matrix4Store is built from the one given.
        this.transform = transform != null ? new Matrix4Store(transform) : MatrixUtil.identity();
    }

    public String getName() {
        return name;
    }

    public Path getDirectory() {
        return directory;
    }

    /** The notes file of the entry. */
    public Path getTextFile() {
        // Lies in the entry's folder: the entry's name followed by TEXT_FILE's extension.
        return directory.resolve(name + TEXT_FILE.getExtension());
    }

    /** Where the image stands: from its own frame to the scene. */
    public Matrix4Store getTransform() {
        // Returns the held matrix itself, not a new one.
        return transform;
    }

    public void setTransform(Matrix4Store transform) {
        this.transform = new Matrix4Store(transform);
    }

    /** The images of the entry by format. */
    public Map<ImageFormat2, ImageSource> getImageSet() {
        // The live map, so callers add images to the entry through it. It is a plain HashMap with
        // no locking.
        return imageSet;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }
}
