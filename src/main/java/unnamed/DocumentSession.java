/*
 * Holds the state of one document opened from a file: the file and its detected cell format, a
 * background task that supplies the log reporter, string store and progress panel, an options
 * object, and many plain flags and numbers behind accessors. Setting the file reruns format
 * detection at once, so the format follows the file. load() checks the file and format, asks the
 * format to build an Archive, prepares it and logs each step through the task's reporter. It then
 * hands the result, which may be null, to every registered listener and flushes the log; tryLoad()
 * turns a LoadException into a warning and a null result.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Color;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class DocumentSession {
    @Nullable private File file;
    /**
     * Replaced on every setFile call, because setFile runs detection through setFormat(null).
     */
    @NotNull private CellType format;
    private int slot;
    /**
     * Together with lastPosition this starts at a different negative value (-2 against -100), and
     * setPosition makes the two equal afterwards.
     */
    private int position;
    private int lastPosition;
    /**
     * Source of the reporter, string store and progress panel returned by getLog, getTree and
     * getSettings, so swapping it changes what all three return.
     */
    @NotNull private BackgroundTask model;
    private int revision;
    private String label;
    private String comment;
    private int version;
    protected Color color;
    protected AppContext3 loader;
    protected Settings renderer;
    protected boolean ready;
    private boolean editable;
    private String title;
    @Nullable private app.math.Matrix4Store reader;
    private boolean loaded;
    private Object userData;
    @NotNull private Option2 options;
    private boolean quiet;
    private boolean strict;
    private boolean writable;
    private int width;
    private int height;
    private boolean visible;
    private boolean autoSave;
    private boolean locked;
    private EntryOwner listener;
    private boolean tracked;
    private boolean paused;
    private boolean active;
    private Document2 stage;
    private Archive result;
    private boolean dirty;
    /**
     * A copy-on-write list: load() iterates over a snapshot, so a listener added during
     * notification is not called in that pass and raises no ConcurrentModificationException.
     */
    private final List<Consumer<Archive>> listeners;
    private boolean open;
    public static final CellType[] DEFAULT_FORMATS;
    /**
     * Thirteen entries filled by the static block; every index from 0 to 12 is read somewhere in
     * this class as a log or label text.
     */
    private static final String[] MESSAGE_TEXTS;

    static {
        // Slots are pre-filled by the fill below, so any slot the decoding loop never reaches
        // still holds that value instead of null.
        final String[] messageTexts = new String[13];
        int count = 0;
        String s = "";
        int length = "".length();
        // Length of the next chunk; after the first chunk each length is read as a char from the
        // source string itself.
        char c = '\b';
        int offset = -1;
        // each chunk is XOR-decoded with a seed and a repeating seven-value key
        java.util.Arrays.fill(messageTexts, "");
        outer:
        while (true) {
            // Both static finals must be assigned on every exit from the loop, so each break out
            // of it first sets MESSAGE_TEXTS and DEFAULT_FORMATS.
            if (s.length() == 0) { MESSAGE_TEXTS = messageTexts; DEFAULT_FORMATS = new CellType[] { CellType.UNKNOWN }; break; }
            int seed = 113;
            offset++;
            // Cuts the next chunk of c chars that starts just after the length char.
            String substring = s.substring(offset, offset + c);
            int i = -1;
            while (true) {
                // mode starts at -1, so the first source is handled by the default branch; once
                // that source runs out, a second source is loaded with mode 0, whose end finishes
                // the block.
                final int mode = i;
                final char[] charArray = substring.toCharArray();
                final int charCount = charArray.length;
                int index = 0;
                final int mask = seed;
                // For chunks of more than one char, the loop first tests whether every char is
                // done; a chunk of at most one char goes straight to decoding.
                int checkDone = charCount <= 1 ? 0 : 1;
                while (true) {
                    if (checkDone != 0) {
                        if (charCount <= index) {
                            final String s2 = new String(charArray).intern();
                            switch (mode) {
                                case 0: {
                                    messageTexts[count++] = s2;
                                    if ((offset += c) < length) {
                                        c = s.charAt(offset);
                                        break;
                                    }

                                    MESSAGE_TEXTS = messageTexts;
                                    DEFAULT_FORMATS = new CellType[] { CellType.UNKNOWN };
                                    break outer;
                                }
                                default: {
                                    messageTexts[count++] = s2;
                                    if ((offset += c) < length) {
                                        c = s.charAt(offset);
                                        continue outer;
                                    }
                                    // Switches to the second source: new text, new length, a fixed
                                    // chunk length of '\f' and the offset reset so the increment
                                    // below lands on index 0.
                                    s = "";
                                    length = "".length();
                                    c = '\f';
                                    offset = -1;
                                    break;
                                }
                            }
                            seed = 113;
                            offset++;
                            substring = s.substring(offset, offset + c);
                            i = 0;
                            break;
                        }
                        checkDone = 0;
                        continue;
                    }

                    int xorSeed = mask;
                    int position = index;
                    while (true) {
                        final char c2 = charArray[position];
                        int key;

                        // The key cycles with the char's index, so chars 0 and 7 of a chunk use
                        // the same key.
                        switch (index % 7) {
                            case 0: {
                                key = 86;
                                break;
                            }
                            case 1: {
                                key = 65;
                                break;
                            }
                            case 2: {
                                key = 3;
                                break;
                            }
                            case 3: {
                                key = 52;
                                break;
                            }
                            case 4: {
                                key = 48;
                                break;
                            }
                            case 5: {
                                key = 67;
                                break;
                            }
                            default: {
                                key = 82;
                                break;
                            }
                        }

                        // Each char is XORed with the seed combined with the key, in place in the
                        // chunk's array.
                        charArray[position] = (char) (c2 ^ (xorSeed ^ key));
                        index++;
                        // The mask is nonzero, so exactly one char is decoded per pass before
                        // control returns to the length test.
                        if (mask != 0) {
                            checkDone = 1;
                            break;
                        }
                        xorSeed = mask;
                        position = mask;
                    }
                }
            }
        }
    }

    public File getFile() {
        return this.file;
    }

    public CellType getFormat() {
        return this.format;
    }

    /**
     * Returns a new Option2 built from the current one, whereas getOptions hands out the object
     * this session keeps using.
     */
    public Option2 copyOptions() {
        return new Option2(this.options);
    }

    public Option2 getOptions() {
        return this.options;
    }

    public void setOptions(final Option2 options2) {
        // The field gets a new Option2 built from the argument, so it is not the caller's object
        // itself.
        this.options = new Option2(options2);
    }

    public void setWritable(final boolean writable) {
        this.writable = writable;
    }

    public boolean isWritable() {
        return this.writable;
    }

    public void setListener(final EntryOwner listener) {
        this.listener = listener;
    }

    public EntryOwner getListener() {
        return this.listener;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public String getTitle() {
        return this.title;
    }

    public void setColor(final Color color) {
        this.color = color;
    }

    public Color getColor() {
        return this.color;
    }

    public AppContext3 getLoader() {
        return this.loader;
    }

    public Settings getRenderer() {
        return this.renderer;
    }

    public void setRenderer(final Settings renderer) {
        this.renderer = renderer;
    }

    public boolean isReady() {
        return this.ready;
    }

    public StringListStore getTree() {
        return this.model.getStrings();
    }

    @NotNull
    public ParserContext getLog() {
        return this.model.getReporter();
    }

    public final boolean setLog(@NotNull final ParserContext reporter) {
        // Passes the reporter to the current model and returns the model's answer; after a
        // setModel call the reporter must be attached again if it should be kept.
        return this.model.attach(reporter);
    }

    public Document2 getStage() {
        return this.stage;
    }

    public void setStage(final Document2 stage) {
        this.stage = stage;
    }

    public Archive getResult() {
        return this.result;
    }

    public void setResult(final Archive result) {
        this.result = result;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void setVisible(final boolean visible) {
        this.visible = visible;
    }

    public boolean isAutoSave() {
        return this.autoSave;
    }

    public boolean isLocked() {
        return this.locked;
    }

    public boolean isTracked() {
        return this.tracked;
    }

    public void setLocked(final boolean locked) {
        this.locked = locked;
    }

    public void setTracked(final boolean tracked) {
        this.tracked = tracked;
    }

    public void setAutoSave(final boolean autoSave) {
        this.autoSave = autoSave;
    }

    public void setDirty(final boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return this.dirty;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(final boolean active) {
        this.active = active;
    }

    public boolean isPaused() {
        return this.paused;
    }

    public void setPaused(final boolean paused) {
        this.paused = paused;
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(final boolean editable) {
        this.editable = editable;
    }

    @Nullable
    public app.math.Matrix4Store getReader() {
        return this.reader;
    }

    public boolean isLoaded() {
        return this.loaded;
    }

    public void setUserData(final Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return this.userData;
    }

    public DocumentSession() {
        this(null, null, null);
    }

    public DocumentSession(final File file) {
        this(file, null);
    }

    public DocumentSession(final File file, @Nullable final ParserContext parserContext) {
        this(null, file, parserContext);
    }

    public DocumentSession(@Nullable final AppContext3 loader, final File file) {
        this(loader, file, null);
    }

    public DocumentSession(@Nullable final AppContext3 loader, @Nullable final File f, @Nullable final ParserContext reporter) {
        super();
        // Number fields start at negative values and the label at empty text until their setters
        // run.
        this.slot = -1;
        this.position = -2;
        this.lastPosition = -100;
        this.revision = -1;
        this.label = "";
        this.version = -1;
        this.userData = null;
        this.options = new Option2();
        this.writable = false;
        this.visible = true;
        this.autoSave = true;
        this.locked = true;
        this.listener = null;
        this.tracked = true;
        this.paused = false;
        this.active = true;
        this.stage = null;
        this.result = null;
        this.dirty = false;
        this.listeners = new CopyOnWriteArrayList<Consumer<Archive>>();
        this.open = true;
        this.loader = loader;
        // Runs detection for the given file before the model and reporter exist.
        this.setFile(f);
        this.model = new BackgroundTask();
        final String[] message_TEXTS = DocumentSession.MESSAGE_TEXTS;
        // Without a reporter, a Stopwatch2 is built from message 9 and a title made of message 11
        // followed by the file's name.
        final ParserContext parserContext2 = (reporter != null) ? reporter : new Stopwatch2(true, message_TEXTS[9], new StringBuilder(message_TEXTS[11]).append(f.getName()).toString());
        this.setLog(parserContext2);
    }

    public void setFormat(@Nullable CellType cellType) {
        // The returned value matters here only for the empty-list case, where a non-null result
        // skips the multi-type check.
        final String[] flowFlags = ArchiveContext.current();
        if (cellType == null) {
            // A null argument means detect the format from the file's path.
            final List<CellType> types = CellType.detect(this.getFile().toPath());
            detection:
            {
                if (types.isEmpty()) {
                    // detect must return a modifiable list, since UNKNOWN is appended when nothing
                    // was found.
                    types.add(CellType.UNKNOWN);

                    if (flowFlags != null) {
                        break detection;
                    }
                }

                // If more than one type matches, the first wins and a warning naming the file is
                // logged; for example detect giving [A, B] logs the warning and selects A.
                if (types.size() > 1) {
                    this.getLog().warn(new StringBuilder(DocumentSession.MESSAGE_TEXTS[7]).append(this.getFile()).toString());
                }
            }

            cellType = types.get(0);
        }

        this.format = cellType;
    }

    /**
     * Changes the shared options object, which is separate from the session's own quiet, strict
     * and visible fields set by setQuiet, setStrict and setVisible.
     */
    public void setOptionFlags(final boolean quiet, final boolean strict, final boolean visible) {
        this.options.setStrict(strict);
        this.options.setQuiet(quiet);
        this.options.setVisible(visible);
    }

    public int getSlot() {
        return this.slot;
    }

    public int getPosition() {
        return this.position;
    }

    public ProgressPanel getSettings() {
        return this.model.getProgressPanel();
    }

    @Nullable
    public BackgroundTask getModel() {
        return this.model;
    }

    /**
     * A null model is rejected with false and the current one kept; the reporter is not moved
     * over, so getLog then returns whatever the new model reports.
     */
    public boolean setModel(@Nullable final BackgroundTask model) {
        if (model == null) {
            return false;
        }

        this.model = model;
        return true;
    }

    public String getLabel() {
        return this.label;
    }

    public int getRevision() {
        return this.revision;
    }

    public String getComment() {
        return this.comment;
    }

    public int getVersion() {
        return this.version;
    }

    public void setSlot(final int slot) {
        this.slot = slot;
    }

    /**
     * After this call lastPosition always equals position, whether or not the value changed.
     */
    public void setPosition(final int position) {
        this.position = position;
        if (this.position != this.lastPosition) {
            this.lastPosition = this.position;
        }
    }

    public void setSettings(@Nullable final ProgressPanel progress) {
        final String[] messageTexts = DocumentSession.MESSAGE_TEXTS;
        // The reporter is built before the model is swapped and attached after, so it ends up on
        // the new ProgressAdapter rather than on the replaced task.
        final ParserContext reporter = (ParserContext)ReporterFactory.create(messageTexts[0], messageTexts[2], 0.0f);
        this.model = new ProgressAdapter(this, progress);
        this.setLog(reporter);
    }

    public void setLabel(final String label) {
        this.label = label;
    }

    public void setRevision(final int revision) {
        this.revision = revision;
    }

    public void setComment(final String comment) {
        this.comment = comment;
    }

    public void setVersion(final int version) {
        this.version = version;
    }

    /**
     * Three exits share one tail: success returns read; an Exception is logged and still returns
     * read; any other Throwable is rethrown. Each first notifies listeners and flushes the log.
     */
    public Archive load() throws LoadException {
        final String[] flowFlags = ArchiveContext.current();

        // Checks that the file is set, exists and is a regular file before anything is logged.
        if (AppResources.isMissing(this.file) || !this.file.exists() || !this.file.isFile()) {
            throw new MissingFileException(this.file);
        }

        Archive read = null;
        this.getLog().info(new LocalizedText(DocumentSession.MESSAGE_TEXTS[10], this.file.getAbsolutePath()));
        final CellType format = this.getFormat();
        // UNKNOWN is also what setFormat falls back to when detection finds nothing, so such files
        // stop here.
        if (format == CellType.UNKNOWN) {
            throw new NoFormatException(this.file);
        }

        loading: {
            try {
                try {
                    // The format itself builds the archive for this session.
                    read = format.createDescriptor(this);

                    prepared: {
                        if (read == null) {
                            this.getLog().error(new LocalizedText(DocumentSession.MESSAGE_TEXTS[1], this.file.getName()));
                            if (flowFlags != null) {
                                break prepared;
                            }
                        }

                        // Only a prepared archive leads to the success message below.
                        read.prepare();
                        this.getLog().info(new LocalizedText(DocumentSession.MESSAGE_TEXTS[5], this.file.getName()));
                    }
                }

                catch (Exception ex2) {
                    // An Exception from building or preparing is logged twice, first as message 12
                    // with the file name and then as the exception, and control goes to the
                    // failure block.
                    this.getLog().error(new LocalizedText(DocumentSession.MESSAGE_TEXTS[12], this.file.getName()));
                    this.getLog().error(ex2);
                    break loading;
                }
            }

            catch (Throwable failure) {
                // Only throwables that are not Exceptions reach here, since the inner catch takes
                // all Exceptions; listeners still run before the rethrow.
                notifying: {
                    if (read == null) {
                        this.getLog().error(new LocalizedText(DocumentSession.MESSAGE_TEXTS[6]));
                        if (flowFlags != null) {
                            break notifying;
                        }
                    }
                    final Iterator<Consumer<Archive>> iterator = this.listeners.iterator();
                    // The loop alternates between testing hasNext and calling the next listener
                    // with the archive.
                    boolean checkNext = flowFlags != null;
                    while (true) {
                        if (checkNext) {
                            if (!iterator.hasNext()) {
                                break;
                            }
                            checkNext = false;
                        } else {
                            iterator.next().accept(read);
                            checkNext = true;
                        }
                    }
                }
                this.getLog().flush();
                throw failure;
            }

            // Reached when the archive was built and prepared.
            notified: {
                if (read == null) {
                    this.getLog().error(new LocalizedText(DocumentSession.MESSAGE_TEXTS[6]));
                    if (flowFlags != null) {
                        break notified;
                    }
                }
                final Iterator<Consumer<Archive>> iterator = this.listeners.iterator();
                boolean checkNext = flowFlags != null;
                while (true) {
                    if (checkNext) {
                        if (!iterator.hasNext()) {
                            break;
                        }
                        checkNext = false;
                    } else {
                        iterator.next().accept(read);
                        checkNext = true;
                    }
                }
            }
            this.getLog().flush();
            return read;
        }

        // Example: createDescriptor returns an archive but prepare throws; read is not null, so
        // message 8 is skipped, and listeners get and the caller receives that unprepared archive.
        failed: {
            if (read == null) {
                this.getLog().error(new LocalizedText(DocumentSession.MESSAGE_TEXTS[8]));
                if (flowFlags != null) {
                    break failed;
                }
            }
            final Iterator<Consumer<Archive>> iterator = this.listeners.iterator();
            boolean checkNext = flowFlags != null;
            while (true) {
                if (checkNext) {
                    if (!iterator.hasNext()) {
                        break;
                    }
                    checkNext = false;
                } else {
                    iterator.next().accept(read);
                    checkNext = true;
                }
            }
        }
        this.getLog().flush();
        return read;
    }

    /**
     * Only LoadException is caught; any other failure from load still propagates.
     */
    public Archive tryLoad() {
        try {
            return this.load();
        }
        catch (LoadException ex) {
            this.getLog().warn(Log.describe(ex));
            return null;
        }
    }

    public void setReader(final app.math.Matrix4Store reader) {
        this.reader = reader;
    }

    public void setLoaded(final boolean loaded) {
        this.loaded = loaded;
    }

    public void setReady(final boolean ready) {
        this.ready = ready;
    }

    /**
     * Each load call passes its result, possibly null, to every listener in the order they were
     * added.
     */
    public void addLoadListener(final Consumer<Archive> consumer) {
        this.listeners.add(consumer);
    }

    public void setQuiet(final boolean quiet) {
        this.quiet = quiet;
    }

    public void setStrict(final boolean strict) {
        this.strict = strict;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    /**
     * Height comes first in the parameter list, the reverse of the getters' usual width-height
     * order.
     */
    public void setSize(final int height, final int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * Any format set before is replaced by fresh detection; call setFormat after this to force a
     * specific format.
     */
    public final void setFile(@Nullable final File file) {
        this.file = file;

        this.setFormat(null);
    }

    public String describe() {
        return describeFile(this.getFile(), this.isPaused());
    }

    /**
     * Returns a text built from messages 3 and 4 around the file only when all four conditions
     * hold, and null otherwise.
     */
    private static String describeFile(@NotNull File file, boolean paused) {
        final FileEntry entry = new FileEntry(file);
        if (Category.GROUP.classify(entry) == DataFormat.MSZ
                && paused
                && !Feature2.PLATINE_DETECTION.isEnabled()
                && PlatineMatcher.matches(file)) {
            return new StringBuilder(DocumentSession.MESSAGE_TEXTS[3]).append(file).append(DocumentSession.MESSAGE_TEXTS[4]).toString();
        }
        return null;
    }

    /**
     * Always passes paused as true, so the result is true exactly when one of the other three
     * conditions in describeFile fails.
     */
    public static boolean isUnknownFormat(@NotNull File file) {
        return describeFile(file, true) == null;
    }

    public boolean isOpen() {
        return this.open;
    }

    public void setOpen(final boolean open) {
        this.open = open;
    }

}
