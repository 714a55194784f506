/*
 * Runs one export of a scene object or archive into a compressed file placed beside the target,
 * with a text log of key and value lines written into it. A caller constructs the task, optionally
 * adds path mappings or preset bytes, and calls execute; exportProject wraps this in a background
 * future that yields a ResourceSettings. execute builds the log first, then runs export on another
 * thread and waits for it. export writes the scene bytes into a working directory, copies mapped
 * files into it and finishes the export; moveResult then zips that directory with the log, deletes
 * it and moves the archive next to the target. The log is kept as separator-delimited lines that
 * replaceEntry and findEntry edit and read, and each setLog call re-applies finishLog.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.math.Matrix4Store;
import lombok.SneakyThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiConsumer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

public class ExportTask {

    /**
     * Assigned in the static block from the last entry of the string table, and passed as the base
     * path to every collectPaths call in collectPathMap.
     */
    public static final Path baseDir;

    public AppContext settings;

    @NotNull
    public File target;

    @Nullable
    public File outputDir;

    public SceneObject job;

    public Project2 context;

    @Deprecated
    public BiConsumer<Float, String> progress;

    public boolean verbose;

    @Nullable
    public String tag;

    public String mode;

    /**
     * Both full constructors overwrite this default with their version argument, so a null passed
     * there replaces it.
     */
    public String version = AppInfo.getStringSeven();

    public String label;

    public Date timestamp;

    public String name;

    /**
     * Set from the fixScale argument of the first full constructor and handed to
     * SceneExporter.exportScene through isReady().
     */
    private boolean ready;

    @Nullable
    public Matrix4Store source;

    /**
     * Stays null until prepareLog or setLog runs; while it is null, prepareLog builds a complete
     * header instead of only updating it.
     */
    private String log;

    public boolean dryRun = false;

    /**
     * Created by the no-argument constructor, which both full constructors call first, so every
     * instance has a reporter before it is used.
     */
    @NotNull
    public ParserContext logSink;

    /**
     * When already set, by the second full constructor or by setBytes, export skips scene
     * generation and writes these bytes as they are; otherwise export fills it from
     * SceneExporter.exportScene.
     */
    private byte[] data;

    /**
     * Set true by the no-argument constructor; export copies mapped or collected files only while
     * this is true.
     */
    private boolean copyMapped;

    /**
     * Set true by the no-argument constructor and passed as the addScene flag to collectPathMap.
     */
    private boolean keepSource;

    /**
     * Maps a source file to a mapped path; export uses only the mapped path's parent, as a
     * directory relative to the working directory. A second mapping for the same source replaces
     * the first.
     */
    private Map<Path, Path> pathMap = new HashMap<>();

    // encoded string table, decoded once when the class is loaded
    private static final String[] STRINGS;

    static {
        // Each chunk of the encoded text is turned into one table entry by XOR-ing its characters,
        // and the character that follows a chunk gives the length of the next one; the first chunk
        // of each pass has a fixed length.
        String[] table = new String[36];
        int count = 0;
        String encoded = "";
        int encodedLength = encoded.length();
        int chunkLength = 8;
        int position = -1;
        int key = 29;
        boolean lastPart = false;
        Arrays.fill(table, "");
        // The decoding loop runs only when the encoded text has characters; otherwise every slot
        // keeps the value set by Arrays.fill.
        if (encoded.length() > 0)
        while (true) {
            position++;
            char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 4;
                        break;
                    case 1:
                        mask = 83;
                        break;
                    case 2:
                        mask = 52;
                        break;
                    case 3:
                        mask = 122;
                        break;
                    case 4:
                        mask = 114;
                        break;
                    case 5:
                        mask = 39;
                        break;
                    default:
                        mask = 118;
                        break;
                }
                // The mask cycles through seven values by character position and is combined with
                // the pass key, so applying the same XOR again restores the character.
                chars[index] = (char) (chars[index] ^ (key ^ mask));
                index++;
            } while (index < chars.length);
            table[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < encodedLength) {
                chunkLength = encoded.charAt(position);
                continue;
            }
            // After the first text runs out, one more pass starts with its own text, key and chunk
            // length; the loop ends when that second pass runs out.
            if (lastPart) {
                break;
            }
            lastPart = true;
            encoded = "";
            encodedLength = encoded.length();
            chunkLength = 9;
            position = -1;
            key = 98;
        }
        STRINGS = table;
        baseDir = Paths.get(STRINGS[35]);
    }

    public byte[] getBytes() {
        return data;
    }

    public void setBytes(byte[] data) {
        this.data = data;
    }

    public void addPathMapping(@NotNull Path path, Path mappedPath) {
        pathMap.put(path, mappedPath);
    }

    public ExportTask() {
        super();
        // The reporter is created with a null first argument, a name from the table and -1.0F.
        this.logSink = (ParserContext) ReporterFactory.create(null, STRINGS[2], -1.0F);
        this.copyMapped = true;
        this.keepSource = true;
    }

    public ExportTask(SceneObject job, AppContext settings, File target, File outputDir,
                      Project2 context, BiConsumer<Float, String> progress, boolean verbose, String tag, String version,
                      String mode, String label, Date timestamp, String name, boolean fixScale,
                      Matrix4Store importTransform) {
        // Calling this() first sets logSink, copyMapped and keepSource before any argument is
        // stored.
        this();
        this.job = job;
        this.settings = settings;
        // A null target fails here with a NullPointerException, which upholds the @NotNull
        // contract that export and moveResult rely on.
        this.target = Objects.requireNonNull(target);
        this.outputDir = outputDir;
        this.context = context;
        this.progress = progress;
        this.verbose = verbose;
        this.tag = tag;
        this.version = version;
        this.mode = mode;
        this.label = label;
        this.timestamp = timestamp;
        this.name = name;
        this.setReady(fixScale);
        this.source = importTransform;
    }

    public ExportTask(SceneObject job, byte[] data, AppContext settings, File target, File outputDir, Project2 context,
                      BiConsumer<Float, String> progress, boolean verbose, String tag, String version, String label,
                      Date timestamp, String name, Matrix4Store importTransform) {
        this();
        this.job = job;
        // Preset bytes make export skip SceneExporter.exportScene and write this data directly.
        this.data = data;
        this.settings = settings;
        this.target = Objects.requireNonNull(target);
        this.outputDir = outputDir;
        this.context = context;
        this.progress = progress;
        this.verbose = verbose;
        this.tag = tag;
        this.version = version;
        this.label = label;
        this.timestamp = timestamp;
        this.name = name;
        this.source = importTransform;
    }

    /**
     * Exports the project's group into the target file in the background, working in the temporary directory.
     * The result holds the file written (type FILEOK) or the errors (type ERROR), with the export's log as its
     * description. The export is made here, locally: the account and key of the held licence (null without a
     * validated one), the chart and the reference are not written into it.
     */
    public static CompletableFuture<ResourceSettings> exportProject(File target, String name, File tempDir,
            Document2 project, String projectName, long lastModified, AppContext settings, String account, String key,
            String chart, String reference, BiConsumer<Float, String> progress, String site) {
        Archive archive = project.getArchive();
        // The temporary directory becomes outputDir, site becomes the tag, projectName the label
        // and lastModified the timestamp; ready is false and there is no import transform.
        ExportTask task = new ExportTask(archive, settings, target, tempDir, archive.getProject(), progress, false,
                site, AppInfo.getStringSeven(), SubscriptionTable.getMode(), projectName, new Date(lastModified), name,
                false, null);
        // A RuntimeException from execute is caught inside the lambda, so the future still
        // completes normally and carries an ERROR result with the exception stored.
        return CompletableFuture.supplyAsync(() -> {
            ResourceSettings result = new ResourceSettings();
            result.setName(name);
            result.setFile(target);
            boolean done;
            try {
                done = task.execute();
            } catch (RuntimeException ex) {
                Log.LOGGER.error(Log.formatException(ex));
                result.getStorage().addException(ex);
                done = false;
            }
            result.setType(done ? ChangeSource.FILEOK : ChangeSource.ERROR);
            // getBytes holds the written bytes, or null if export stopped before they were
            // produced.
            result.setData(task.getBytes());
            result.setDescription(task.getLog());
            return result;
        });
    }

    @SneakyThrows
    public boolean execute() {
        // An archive's counting is started from zero with a step of 1 before any work begins.
        if (this.job instanceof Archive) {
            ((Archive) this.job).startCounting(new AtomicLong(0), 1);
        }

        // The log has to exist before export, because moveResult zips the working directory
        // together with getLog().
        prepareLog();
        CompletableFuture<Boolean> result = runAsync();
        boolean done = false;
        try {
            // get blocks until export finishes; checked exceptions thrown by export arrive here
            // wrapped in an ExecutionException.
            done = result.get();
            if (done)
                logSink.report(STRINGS[29]);
            else
                logSink.report(STRINGS[24]);
        } catch (final InterruptedException ex) {
            final String stacktrace = Arrays.toString(ex.getStackTrace());
            logSink.fail(stacktrace);
            // The interrupt flag is set again so code further up the call stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        } catch (final ExecutionException ex) {
            logSink.fail(Log.formatException(ex));
        }
        return done;
    }

    private void prepareLog() {
        // The first call builds the full header and appends the matrix lines; later calls only
        // re-apply finishLog to the existing text.
        if (log == null) {
            log = buildLogHeader();
            appendStatus();
        } else {
            log = finishLog(log, job);
        }
    }

    public static String finishLog(@NotNull String log, SceneObject job) {

        // A holder is used because the lambda cannot assign to a local variable but can change an
        // object's state.
        final BooleanHolder containsItem = new BooleanHolder(false);
        if (job instanceof Archive) {
            ((Archive) job).forEachItem((item) -> {
                // Once an item has been found, the remaining items return at once; the iteration
                // itself still visits every item.
                if (containsItem.get()) return;
                if ((Object) item instanceof Item)
                    containsItem.set(true);
            });
        } else if ((Object) job instanceof Item) {
            containsItem.set(true);
        }
        // replaceEntry rewrites the line for this key if one exists, or appends it, so repeated
        // calls never duplicate it.
        log = replaceEntry(log, STRINGS[1], containsItem.get() ? "" : "");

        return log;
    }

    public void appendStatus() {
        // Up to two matrix lines are added: the context's store, looked up with false, and the
        // import transform held in source.
        Matrix4Store mat = this.context != null ? this.context.findStore(false) : null;
        if (mat != null) {
            appendLog(STRINGS[27] + ArrayUtils.formatMatrix(mat) + STRINGS[26]);
        }

        if (this.source != null) {
            appendLog(STRINGS[31] + ArrayUtils.formatMatrix(source) + STRINGS[6]);
        }
    }

    @NotNull
    private String buildLogHeader() {

        // The fallback is written back into the field, so later uses of settings see the same
        // context.
        if (settings == null) {
            settings = AppContext.current();
        }

        final String path = settings.getWorkDir();
        final String user = settings.getUserName();

        final String timestampString = DateUtils.formatDateWith(timestamp, STRINGS[21]);

        // Every header line is a label, a value and STRINGS[6], the same separator that
        // replaceEntry and findEntry split on.
        String result = "";
        result += STRINGS[32] + name + STRINGS[8] + AppInfo.getStringEleven() + STRINGS[6];
        result += STRINGS[0] + FeatureSwitches.getMode().getName() + STRINGS[6];
        result += STRINGS[3] + path + STRINGS[6];
        result += STRINGS[5] + label + STRINGS[6];
        result += STRINGS[9] + user + STRINGS[6];
        result += STRINGS[13] + timestampString + STRINGS[6];

        if (context != null) {
            result += STRINGS[7] + context.getName() + STRINGS[6];
            result += STRINGS[25] + context.describe(true) + STRINGS[6];
        }

        result += STRINGS[11] + job.getTitle() + STRINGS[6];
        result += STRINGS[23] + job.getTimestamp() + STRINGS[6];

        Date now = new Date();
        Date dateResult = job.getDateResult();
        // Both missing dates fall back to the same now, so those two lines then show an identical
        // millisecond value.
        if (dateResult == null) dateResult = now;
        result += STRINGS[14] + dateResult.getTime() + STRINGS[6];

        Date currentDate = job.getCurrentDate() != null ? job.getCurrentDate() : now;
        result += STRINGS[19] + currentDate.getTime() + STRINGS[6];

        result += STRINGS[12] + Feature2.Sharing2All.getTitle() + STRINGS[6];
        result += STRINGS[34] + (tag != null ? tag : "") + STRINGS[6];
        result += STRINGS[17] + version + STRINGS[6];

        return finishLog(result, job);
    }

    private CompletableFuture<Boolean> runAsync() {
        return CompletableFuture.supplyAsync(this::export);
    }

    @SneakyThrows
    private boolean export() {

        // Without a job nothing is created on disk, and execute reports the false result as a
        // failure.
        if (job == null) return false;

        final AppContext3 actx = AppContext3.getCurrent();

        // The default forwards progress to logSink and is stored in the field, so later calls
        // reuse it.
        if (progress == null) progress = (value, message) -> logSink.accept(value, message);

        // determins output file extension
        FileExtension ext = ExportUtils.UNIT_TEMP_C;

        // output directory is named after the target's base name
        String basename = FilenameUtils.getBaseName(target.getName());

        // The working directory is named after the target's base name, so a target "scene.abc"
        // gives a directory "scene".
        String dirName = basename;
        String srcExtension = FilenameUtils.getExtension(target.getName());
        // A target name without an extension resets the shared UNIT_POWER_W unit before the
        // export.
        if (CollectionUtils.isBlank(srcExtension)) {
            ExportUtils.UNIT_POWER_W.reset();
        }

        File parent = target.getParentFile();
        // outputDir replaces the target's parent only when it is non-null and its absolute path is
        // not empty.
        if (outputDir != null && !"".equals(outputDir.getAbsolutePath())) {
            parent = outputDir;
        }

        File dir = new File(parent, dirName);

        FileUtil.prepareDirectory(dir.toPath(), false);

        if (data == null) {
            boolean storeTemp = false;
            // Only Node4 jobs are exported with the metrics flag set.
            boolean hasMetrics = job instanceof Node4;
            data = SceneExporter.exportScene(job, true, hasMetrics, actx != null ? actx.getOutputPrefix() : "", dir.toPath(), basename, ext, version, mode, actx, verbose, progress, dryRun, isReady(), storeTemp);

            if (data == null) {
                logSink.fail(STRINGS[18]);
                Log.LOGGER.error(STRINGS[22]);
                return false;
            }
        }

        // The output file sits inside the working directory and its name comes from the extension
        // applied to the base name.
        File output = new File(dir, ext.resolveName(basename, false));
        // A failed write is reported to logSink and the log, and the method then goes on to
        // copying and zipping.
        try (FileOutputStream fos = new FileOutputStream(output)) {
            fos.write(data);
        } catch (FileNotFoundException ex) {
            logSink.fail(STRINGS[16]);
            Log.LOGGER.error(Log.formatException(ex));
        } catch (IOException ex) {
            logSink.fail(STRINGS[33]);
            Log.LOGGER.error(Log.formatException(ex));
        }

        try {
            if (copyMapped) {
                // Explicit mappings take priority; paths are collected from the job only when none
                // were added.
                if (pathMap.size() > 0) {
                    for (Map.Entry<Path, Path> entry : pathMap.entrySet()) {
                        Path source = entry.getKey();
                        Path mapped = entry.getValue();
                        Path parentPath = mapped.getParent();
                        copyIntoDir(source, dir.toPath(), parentPath);
                    }
                } else {
                    collectPathMap(job, target, dir, keepSource);
                }
            }
            // An exception from copying or from finishing the export returns false before zipping,
            // so the working directory is left in place.
            SceneExporter.finishExport(job, dir);

        } catch (Exception ex) {

            if (logSink != null) {
                logSink.fail(STRINGS[4]);
            }
            Log.LOGGER.error(Log.formatException(ex));
            return false;
        }

        // The overall result is the outcome of zipping and moving.
        return moveResult(target, getLog(), dir, logSink);
    }

    @SneakyThrows
    public static Path copyIntoDir(@NotNull Path source, @NotNull Path output, Path mapped) {
        // For a source "/a/tex.png" and mapped "maps", this copies to output/maps/tex.png and
        // returns "maps/tex.png"; with mapped null it copies to output/tex.png and returns
        // "tex.png". A missing source returns null, and a failed copy is only logged while the
        // relative path is still returned.
        Path result = null;
        File file = source.toFile();
        if (file.exists()) {
            String name = file.getName();
            Path mappedRel = mapped != null ? mapped.resolve(name) : Paths.get(name);
            result = mappedRel;
            Path parent = mapped != null ? output.resolve(mapped) : output;
            Path result2 = output.resolve(mappedRel);
            try {
                FileUtil.createDirectories(parent);
                FileUtils.copyFile(file, result2.toFile());
            } catch (Exception ex) {
                Log.LOGGER.error(STRINGS[28] + source + STRINGS[15] + result2);
            }
        }
        return result;
    }

    private static Map<Path, Path> collectPathMap(@NotNull SceneObject obj, @NotNull File srcDir, @NotNull File dstDir, boolean addScene) {

        Map<Path, Path> result = new HashMap<>();

        // Node4 objects collect their own paths, archives collect from each item, and any other
        // object type yields an empty map.
        if (obj instanceof Node4) {
            ((Node4) obj).collectPaths(result, srcDir, dstDir.toPath(), baseDir, addScene);
        } else if (obj instanceof Archive) {
            ((Archive) obj).forEachItem(i -> {
                i.collectPaths(result, srcDir, dstDir.toPath(), baseDir, addScene);
            });
        }

        return result;
    }


    @SneakyThrows
    private static boolean moveResult(@NotNull File target, String log, @NotNull File dir, ParserContext reporter) {
        boolean result = true;

        // The archive extension follows the target's extension, and UNIT_POWER_W is used when that
        // extension gives an invalid unit.
        String extension = FilenameUtils.getExtension(target.getName());
        AppResources unit = new AppResources(extension);
        if (CollectionUtils.isInvalid(unit)) {
            unit = ExportUtils.UNIT_POWER_W;
        }

        File parent = target.getParentFile();

        // The working directory is deleted after zipping whether or not the zip succeeded.
        Boolean success = ZipUtils.zipFolder(dir.toPath().toAbsolutePath(), log, unit);
        if (dir.exists()) {
            FileUtil.deletePath(dir.toPath(), true);
        }

        if (success) {
            // The archive is expected at the directory path with the unit appended, and it is
            // moved into the target's parent under the same name, replacing any existing file. If
            // no such file exists, result stays true.
            File zipped = new File(dir.getAbsolutePath() + unit);
            if (zipped.exists()) {
                File output2 = new File(parent, zipped.getName());
                try {
                    Files.move(zipped.toPath(), output2.toPath(), StandardCopyOption.REPLACE_EXISTING);
                } catch (IOException ex) {
                    result = false;
                    if (reporter != null) {
                        reporter.fail(STRINGS[10] + output2.toPath());
                    }
                    Log.LOGGER.error(Log.formatException(ex));
                }
            }
        } else {
            // A failed zip returns false, and the directory is already gone at that point.
            if (reporter != null) {
                reporter.fail(STRINGS[30] + dir);
            }
            return false;
        }

        return result;
    }

    public boolean isReady() {
        return this.ready;
    }

    public void setReady(boolean isReady) {
        this.ready = isReady;
    }

    public String getLog() {
        return log;
    }

    public void setLog(String log) {
        // Because finishLog runs whenever a job is set, every appendLog call also keeps the item
        // entry up to date.
        this.log = log;
        if (job != null) {
            this.log = finishLog(this.log, this.job);
        }
    }

    public static String replaceEntry(String info, @NotNull String key, @NotNull String value) {
        boolean shouldAppend = true;
        String separator = STRINGS[6];

        // With delimiter D and separator S, key "k" and value "v" produce the line "k" D " v" S.
        final String line = key + STRINGS[20] + " " + value + separator;

        if (CollectionUtils.isBlank(info)) {
            return line;
        }

        // String.split takes a regular expression and drops trailing empty strings. Only lines
        // that split into exactly two chunks can match, so a line whose value contains D is kept
        // unchanged.
        String[] lines = info.split(separator);
        if (lines == null || lines.length == 0) {
            return info + line;
        }

        String result = "";
        for (String origin : lines) {

            String[] chunks = origin.split(STRINGS[20]);
            String actualKey = chunks != null && chunks.length == 2 ? chunks[0].trim() : null;
            if (key.equals(actualKey)) {
                // update for existing line
                result += line;
                shouldAppend = false;
            } else {
                // Each kept line gets the separator added back, so the result always ends with a
                // separator.
                result += origin + separator;
            }
        }

        // append if key not found
        if (shouldAppend) {
            result += line;
        }

        return result;
    }

    // looks for the exact key in the first line only
    public static String findEntry(@NotNull String log, @NotNull String key) {
        String separator = STRINGS[6];
        String[] lines = log.split(separator);

        if (lines == null || lines.length == 0) return null;
        if (lines.length == 0) return null;

        String entry = lines[0];
        // A value that contains the delimiter is rejoined from the later chunks. The value is not
        // trimmed, so one written by replaceEntry comes back with its leading space, e.g. " v".
        String[] chunks = entry.split(STRINGS[20]);
        if (chunks == null || chunks.length <= 1) return null;

        String foundKey = chunks[0].trim();
        if (key.equals(foundKey)) {

            String value = chunks[1];
            for (int i = 2; i < chunks.length; i++) {
                value += STRINGS[20] + chunks[i];
            }
            return value;
        }

        return null;
    }

    public void appendLog(String extra) {
        // The combined text goes through setLog, which applies finishLog again.
        setLog(getLog() + extra);
    }


}
