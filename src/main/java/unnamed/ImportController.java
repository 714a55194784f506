package unnamed;

import app.image.ImageCache;
import app.image.OutputFormat;
import app.math.Matrix4Store;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Does the work of the image import dialog: keeps the settings of the import (name, folder, data set
 * type, output format, transform, notes), stores the image with its notes in the data set's folder and
 * writes the image in the chosen output format. The dialog asks it for the calibrations the image may
 * be placed in.
 */
public class ImportController {

    /**
     * The stored copy is always PNG, and the output step always writes JPEG.
     */
    private static final String IMAGE_SUFFIX = ".png";
    private static final String OUTPUT_FORMAT = "jpg";

    private final Path location;
    private final boolean fixedName;
    private Matrix4Store transform;
    private ColorMode dataSetType;
    private String name;
    private boolean autoMode;
    private OutputFormat outputFormat = OutputFormat._2K;
    private String notes = "";
    private String directory = "";
    private ImageEntry imageEntry;
    /**
     * Atomic because it is raised on the caller's thread and lowered on the pool thread running
     * the task.
     */
    private final AtomicInteger runningTasks = new AtomicInteger();
    /**
     * volatile because background tasks write it and the dialog reads it.
     */
    private volatile TaskResult result = TaskResult.UNKNOWN;

    private ImportController(Path location, Matrix4Store transform, ColorMode dataSetType, String name, boolean fixedName) {
        this.location = location;
        this.transform = transform;
        this.dataSetType = dataSetType;
        // A null name becomes empty, which checkName rejects.
        this.name = name == null ? "" : name;
        this.fixedName = fixedName;
    }

    /**
     * @param location  the folder of the data set, null when the user chooses it
     * @param fixedName true when the name may not be changed
     */
    public static ImportController create(Path location, Matrix4Store transform, ColorMode dataSetType, String name, boolean fixedName) {
        return new ImportController(location, transform, dataSetType, name, fixedName);
    }

    /** Whether an image can be imported: it has pixels. */
    public static boolean isValidImage(BufferedImage image) {
        return image != null && image.getWidth() > 0 && image.getHeight() > 0;
    }

    public boolean hasLocation() {
        return location != null;
    }

    /** The folder the image is stored in: the given location, else the chosen folder, else the home folder. */
    public Path getBaseDirectory() {
        if (location != null) {
            return location;
        }
        // directory is trimmed in setDirectory, and empty stands for the home folder.
        return directory.isEmpty() ? Paths.get(System.getProperty("user.home")) : Paths.get(directory);
    }

    /** The calibrations of the project that the image can be placed in. */
    public List<BaseCalibration> getCalibrations() {
        AppContext4 context = AppContext4.getInstance();
        List<BaseCalibration> calibrations = context == null ? null : context.getCalibrations();
        return calibrations == null ? Collections.emptyList() : calibrations;
    }

    /** The folder of each calibration (named after it, in the base folder), in the order of {@link #getCalibrations()}. */
    public List<Path> getPaths() {
        List<Path> paths = new ArrayList<>();
        for (BaseCalibration calibration : getCalibrations()) {
            // Each folder is named by the calibration's toString.
            paths.add(getBaseDirectory().resolve(String.valueOf(calibration)));
        }
        return paths;
    }

    /**
     * Whether the name can be used: not empty, usable as a file name and, unless it is fixed,
     * not taken by an image of the folder.
     */
    public boolean checkName(boolean fixed, String newName) {
        // Rejects names made only of spaces and names with any of \ / : * ? " < > |.
        if (newName == null || newName.trim().isEmpty() || newName.matches(".*[\\\\/:*?\"<>|].*")) {
            return false;
        }
        // A name counts as taken when its notes file exists in the base folder; the image file is
        // not checked.
        return fixed || fixedName || !Files.exists(getBaseDirectory().resolve(newName + ImageEntry.TEXT_FILE.getExtension()));
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        // Ignored without notice while the name is fixed.
        if (!fixedName) {
            this.name = name;
        }
    }

    public ColorMode getDataSetType() {
        return dataSetType;
    }

    public void setDataSetType(ColorMode dataSetType) {
        this.dataSetType = dataSetType;
    }

    public void setAutoMode(boolean autoMode) {
        this.autoMode = autoMode;
    }

    public OutputFormat getFormat() {
        return outputFormat;
    }

    public void setOutputFormat(OutputFormat outputFormat) {
        this.outputFormat = outputFormat;
    }

    public void setTransform(Matrix4Store transform) {
        this.transform = transform;
        // Also carried into the entry already imported. A null transform leaves the entry's
        // transform as it is.
        if (imageEntry != null && transform != null) {
            imageEntry.setTransform(transform);
        }
    }

    public ImportController setNotes(String notes) {
        this.notes = notes == null ? "" : notes;
        return this;
    }

    public ImportController setDirectory(String directory) {
        this.directory = directory == null ? "" : directory.trim();
        return this;
    }

    /** The image imported last; null before the first import. */
    public ImageEntry getImageEntry() {
        return imageEntry;
    }

    /** How many imports or output steps are running. */
    public int getRunningTasks() {
        return runningTasks.get();
    }

    /** The result of the last import or output step. */
    public TaskResult getResult() {
        return result;
    }

    /**
     * Stores the image with its notes in the data set's folder, in the background. When asked, and in
     * automatic mode, the output images are written too.
     *
     * @return the running import; null when there is no image to import
     */
    public CompletableFuture<Void> startImport(BufferedImage image, File imageFile, BaseCalibration calibration,
                                               boolean runProcess, ParserContext context) {
        // checkName is called with fixed true, which skips the taken test, so an image of the same
        // name is written over.
        if (!isValidImage(image) || !checkName(true, name)) {
            result = TaskResult.ABORT;
            return null;
        }
        Path folder = getBaseDirectory();
        ImageEntry entry = new ImageEntry(name, folder, transform);
        // Cached before the background write so that process() can read the image from the entry,
        // not from disk.
        entry.getImageSet().put(ImageFormat2.COLOR_ORIG_Y, ImageCache.DEFAULT.loadImage(image));
        // Set before the write finishes, so getImageEntry returns it even if the write later
        // fails.
        imageEntry = entry;
        // Raised before the task is started, so getRunningTasks never reads 0 between this call
        // and the start.
        runningTasks.incrementAndGet();
        return CompletableFuture.runAsync(() -> {
            try {
                Files.createDirectories(folder);
                ImageIO.write(image, "png", folder.resolve(name + IMAGE_SUFFIX).toFile());
                Files.write(entry.getTextFile(), notes.getBytes(StandardCharsets.UTF_8));
                result = TaskResult.SUCCESS;
                Log.LOGGER.info("Image imported: " + (imageFile != null ? imageFile : name) + " -> " + folder);
            } catch (IOException e) {
                result = TaskResult.ABORT;
                Log.LOGGER.error(Log.describe(e));
            } finally {
                // Lowered on failure as well, so the count always returns to its value before the
                // task.
                runningTasks.decrementAndGet();
            }
        }).thenCompose(done -> runProcess && autoMode && result == TaskResult.SUCCESS ? process() : CompletableFuture.completedFuture(null));
    }

    /**
     * Writes the imported image in the output format, its longest side scaled to the format's size,
     * in the background; marks the image done when written.
     */
    public CompletableFuture<Void> process() {
        // Local copies, so a later import or format change does not alter the step already
        // running.
        ImageEntry entry = imageEntry;
        if (entry == null) {
            result = TaskResult.UNPREPARED;
            return CompletableFuture.completedFuture(null);
        }
        OutputFormat format = outputFormat;
        runningTasks.incrementAndGet();
        return CompletableFuture.runAsync(() -> {
            try {
                BufferedImage source = entry.getImageSet().get(ImageFormat2.COLOR_ORIG_Y).getImage();
                BufferedImage scaled = scale(source, format.getSize());
                // Example: name "scan" with format _2K gives "scan_2K.jpg" in the entry's folder.
                Path target = entry.getDirectory().resolve(entry.getName() + format.name() + "." + OUTPUT_FORMAT);
                ImageIO.write(scaled, OUTPUT_FORMAT, target.toFile());
                // Marked done only after the file was written.
                entry.setDone(true);
                result = TaskResult.SUCCESS;
            } catch (IOException | RuntimeException e) {
                result = TaskResult.ABORT;
                Log.LOGGER.error(Log.describe(e));
            } finally {
                runningTasks.decrementAndGet();
            }
        });
    }

    private static BufferedImage scale(BufferedImage source, int longestSide) {
        // The factor is capped at 1, so the image never grows. Example: 4000×3000 at size 2048
        // gives 0.512, which is 2048×1536.
        double factor = Math.min(1.0, longestSide / (double) Math.max(source.getWidth(), source.getHeight()));
        // At least one pixel per side, even for very thin images.
        int width = Math.max(1, (int) Math.round(source.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(source.getHeight() * factor));
        // Has no alpha channel, so transparent pixels come out black on the blank raster. The
        // ImageIO JPEG writer cannot store alpha.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = result.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g.drawImage(source, 0, 0, width, height, null);
        g.dispose();
        return result;
    }
}
