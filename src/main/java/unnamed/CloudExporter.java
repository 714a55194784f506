package unnamed;

import org.jetbrains.annotations.NotNull;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.Consumer;

/**
 * Exports a source cell into an output point cloud, reporting progress and messages to listeners.
 */
public class CloudExporter{

    protected static final Path TEMP_ROOT;
    protected static final Path DEFAULT_OUTPUT_ROOT;

    protected static final long MAX_WORK_BYTES = 400 * 1024 * 1024;


    protected  Cell source;
    protected Quantizer<Cell> inputCloud;
    protected Quantizer<Cell> outputCloud;
    protected RandomAccessFileOutputStream config;
    protected DataOutputStream output;

    @Deprecated
    protected PrintWriter log;

    long totalWork = 0;

    /**
     * Sets up {@code Consumer}s for messages and progress.
     * Called from {@link #execute(Consumer, Consumer)}.
     * @param progress function to report progress as a float percentage, or {@code null} for none
     * @param messages function to report info messages as a string, or {@code null} for standard output
     */
    private void prepare(Consumer<Float> progress, Consumer<String> messages){
        OctreeNode2 start = source.getRoot();
        totalWork = start.getTotalBytes() * outputCloud.getLevel(start.getDepth()).getCount();
        Consumer<Float> rid = (progress == null) ? f -> {} : progress;
        progressListener = rid;
        messageListener = (messages == null) ? System.out::println : messages;
        startTime = System.currentTimeMillis();
        started = true;
    }



    /** Use a no-op function instead of null */
    Consumer<Float> progressListener = f -> {};
    /** Logs at debug level until a listener is set */
    Consumer<String> messageListener = Log.LOGGER::debug;

    /**
     * @return time in milliseconds at which the conversion started, or 0 if not started
     */
    public long getStartTime() {
        return startTime;
    }
    /**
     * @return progress as a percentage of total work complete
     */
    public float getProgress() {
        return outputCloud.getProgress();
    }

    private long startTime;
    private boolean started = false;

    /** String table, decoded once in the static initializer. */
    private static final String[] STRINGS;

    static {
        String[] decoded = new String[21];
        int count = 0;
        String data = "";
        int dataLength = ""
                .length();
        char chunkLength = '"';
        int position = -1;
        int key = 79;
        int[] mask = {87, 17, 10, 125, 83, 88, 35};
        boolean lastBlock = false;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int index = 0;
            do {
                chars[index] = (char) (chars[index] ^ (key ^ mask[index % 7]));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < dataLength) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastBlock)
                break;
            // switch to the second block, decoded with another key
            data = "";
            dataLength = ""
                    .length();
            chunkLength = '\f';
            position = -1;
            key = 37;
            lastBlock = true;
        }
        STRINGS = decoded;
        TEMP_ROOT = Paths.get(System.getenv(STRINGS[19]), STRINGS[10], STRINGS[2]);
        DEFAULT_OUTPUT_ROOT = Paths.get(STRINGS[15], STRINGS[8], STRINGS[18]);
    }

    /**
     * @return {@code true} while the export is running
     */
    public boolean isStarted() {
        return started;
    }

    /**
     * Creates an exporter that writes the given cloud into a new output cloud.
     *
     * @param source input cloud
     * @param output output directory
     */

    public CloudExporter(Quantizer<? extends Cell> source, final Path output) throws IOException{
        if (source.elementType == Cell.class)
            inputCloud=(Quantizer<Cell>)  source;
        validateDirectory(source.getCell(), output);
        this.outputCloud = createCloud(output, inputCloud);
    }

    /**
     * Constructor with source and output details
     * @param outputCloud output cloud, whose path is the output directory
     * @param source source Cell
     */
    public CloudExporter(Quantizer<Cell> outputCloud, @NotNull Cell source) throws IOException{
        this.validateDirectory(source, outputCloud.getPath());
        this.outputCloud = outputCloud;
        this.outputCloud.initialize();
    }

    private void validateDirectory(@NotNull Cell source, final Path output) throws IOException {
        this.source = source;
        OctreeNode2 root = this.source.getRoot();
        long byteFree = output.toAbsolutePath().getRoot().toFile().getFreeSpace();
        File out = output.toFile();
        if(!out.exists()){
            if (!out.mkdirs())
                throw new IOException(STRINGS[3] + out);
        }
        if (!out.isDirectory())
            throw new IllegalArgumentException(STRINGS[4]);
        long outputCount = root.getTotalBytes() * root.getElementSize();
        if (byteFree < outputCount * 1.01f + MAX_WORK_BYTES)
            throw new IllegalArgumentException(STRINGS[16]);
    }

    private Quantizer<Cell> createCloud(final Path output, Quantizer<Cell> src){
        Quantizer<Cell> cloud = new Quantizer<>(Cell.class, null,
                NodeInfo.FORMAT_POINT_CLOUD_DEFAULT, output, src);
        cloud.setHeader(src.getHeader());
        cloud.setAttributes(src.getAttributes());
        cloud.bounds = new BoundingBox2(source.getBounds(false));
        cloud.initialize();
        cloud.defineAttributes(cloud.getAttributes(), source.getAttributeLayout(), Defaults2.formatClass);
        return cloud;
    }

    public static void main(String[] args) throws IOException {
        Path outgoing = null;
        if (args.length >= 1)
            outgoing = Paths.get(args[0]);
        if (outgoing == null || !outgoing.toFile().exists()) {
            outgoing = TEMP_ROOT;
        }

        final NodeInfo mode = NodeInfo.FORMAT_POINT_CLOUD_DEFAULT;
        File[] inputFiles = {outgoing.resolve(mode.getDirectoryName()).toFile()};
        if(inputFiles.length == 0) {
            return;
        }
        Log.LOGGER.info(outgoing + STRINGS[1]);


        Path out = null;
        if (args.length >= 2)
            out = Paths.get(args[1]);
        if (out == null || !out.toFile().exists())
            out = DEFAULT_OUTPUT_ROOT;
        Log.LOGGER.info(STRINGS[0] + out);

        if (!FileUtil.ensureDirectory(out, true))
            return;
        Consumer<Float> progress = new NoOpProgress();

        try {
            Quantizer cloud = new Quantizer<Cell>(Cell.class, outgoing);
            cloud.load();
            CloudExporter exporter = new CloudExporter(cloud, out);
            exporter.execute(progress, System.out::println);
        } catch (IOException e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
    }

    /**
     * Runs the export without listeners.
     * @return always {@code true}
     */
    public boolean execute(){
        return execute(null, null);
    }

    /**
     * Runs the export. This method is synchronous.
     * @param progress progress listener, or {@code null}
     * @param messages message listener, or {@code null}
     * @return always {@code true}
     */
    public boolean execute(Consumer<Float> progress, Consumer<String> messages){
        prepare(progress, messages);
        processLevels();

        source.release();
        return true;
    }




    /**
     * Writes the output cloud's index file, then traverses the source level by level
     * while a background thread reports progress.
     * @return {@code false} if the index file could not be written
     */

    private boolean saveAndTraverse(){
        File filename = outputCloud.getPath().resolve(STRINGS[12]).toFile();

        try {
            outputCloud.writeIndex(new FileOutputStream(filename), progressListener);
        } catch (IOException e) {
            Log.LOGGER.error(Log.stackTrace(e));
            return false;
        }
        try(ProgressReporter tracker = new ProgressReporter(this)){

            Thread displayWriter = new Thread(() -> {
                // reports once more after the export has stopped
                boolean running;
                do {
                    running = isStarted();
                    outputCloud.setProgress(tracker.getProgress());
                    System.out.println(String.format(
                            STRINGS[14] + DateUtils.formatElapsed(startTime),
                            outputCloud.getProgress()));
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        Log.LOGGER.debug(Log.stackTrace(e));
                    }
                } while (running);
            });
            displayWriter.start();
            source.getRoot().traverse(Mode.LEVEL_BY_LEVEL, tracker);
            started = false;
            outputCloud.setProgress(tracker.getProgress());
            String elapsed = DateUtils.formatElapsed(startTime);
            System.out.println(STRINGS[13]);
            Log.LOGGER.info(STRINGS[5] + elapsed);
            System.out.println(STRINGS[6]);
            System.out.println(STRINGS[9]);
            source.getRoot().traverse(Mode.LEVEL_BY_LEVEL, tracker);
        }
        catch (IOException e) {
            Log.LOGGER.error(Log.stackTrace(e));
        }
        return true;
    }

    /**
     * Traverses the hierarchy depth-first, then processes each generation in turn,
     * reporting to {@link #messageListener}.
     *
     * @return {@code false} if the traversal did not complete the hierarchy
     */
    private boolean processLevels(){
        try(LevelVisitor levelVisitor = new LevelVisitor(this)){
            outputCloud.prepareTraversal();
            Cell gen0 = outputCloud.usesSource() ? source : outputCloud.getCell();
            gen0.getRoot().traverse(Mode.DEPTH_FIRST, levelVisitor);
            if (!outputCloud.isComplete())
                return false;

            outputCloud.generationCount = outputCloud.generation;
            messageListener.accept(STRINGS[17] + outputCloud.generationCount + STRINGS[7]);
            for (short gen = 0; gen < outputCloud.generationCount; gen++) {
                messageListener.accept(STRINGS[11] + (gen + 1) + "" + outputCloud.generationCount);
                outputCloud.generation = gen;
                levelVisitor.processGeneration(gen);
                outputCloud.setProgress((gen+1f)/outputCloud.generationCount * 100);
            }
            outputCloud.finishGenerations();
            outputCloud.save();
            messageListener.accept(STRINGS[20]);
            return true;
        }
        catch (Exception e) {
            Log.LOGGER.error(Log.stackTrace(e));
            return true;
        } finally {
            started = false;
        }
    }
}
