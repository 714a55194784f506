package unnamed;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Locale;

import app.math.Matrix4Store;

/**
 * The file formats the program imports and exports, recognised by their file extension. Each is a
 * known format of files read into a group of objects ({@link CellType#known()}).
 */
public enum DataFormat implements GroupSource {
    /**
     * Entry types of Daf are ordinals of this enum, so new formats go at the end.
     */
    MSZ("msz"),
    VSZ("vsz"),
    OBJ("obj"),
    XML("xml"),
    CSV("csv"),
    EDF_DIPDE("dipde"),
    RVM("rvm"),
    DATAL("datal"),
    ATT("att");

    static {
        // Runs once, when the enum is first used; until then CellType.KNOWN lacks these formats.
        CellType.KNOWN.addAll(Arrays.asList(values()));
    }

    private final String extension;

    DataFormat(String extension) {
        this.extension = extension;
    }

    /** The extension, lower case and without the dot. */
    public String getExtension() {
        return extension;
    }

    /** Whether files of the given kind are of this format. */
    public boolean supports(FileExtension kind) {
        return kind != null && extension.equalsIgnoreCase(kind.getName());
    }

    /** The format whose extension the file's name ends with; null for a file of none of them. */
    public static DataFormat forFile(File file) {
        // The first match in declaration order wins.
        for (DataFormat format : values())
            if (format.accepts(file))
                return format;
        return null;
    }

    /** Whether the file's name ends with this format's extension (case ignored). */
    public boolean accepts(File file) {
        // Locale.ROOT keeps the lowercasing the same in every locale; the extensions are all lower
        // case.
        return file != null && file.getName().toLowerCase(Locale.ROOT).endsWith("." + extension);
    }

    // ---- as a format of files read into a group ----

    @Override
    public String getDescription() {
        return name() + " (*." + extension + ")";
    }

    @Override
    public LocalizedText getFormatInfo() {
        return Resources;
    }

    @Override
    public AppResources[] getExtensions() {
        return new AppResources[] { new AppResources(extension) };
    }

    @Override
    public String getLabel() {
        return name();
    }

    /** The scene formats (MSZ, VSZ) are the ones the program writes and exports. */
    @Override
    public boolean canExport() {
        return ExportUtils.isSupportedStyle(this);
    }

    @Override
    public boolean canWrite() {
        return canExport();
    }

    @Override
    public boolean supportsItem(FileExtension kind) {
        return supports(kind);
    }

    @Override
    public boolean acceptsItem(FileExtension kind) {
        return supports(kind);
    }

    /**
     * Reads the session's file into a group of its document: OBJ meshes through {@link FileImporter2},
     * MSZ and VSZ scenes through {@link ArchiveLoader}. Null without a document, for the formats no
     * reader of the program takes, or when the file can't be read.
     */
    @Override
    public Archive createDescriptor(DocumentSession session) {
        Document2 document = session.getStage();
        if (document == null)
            return null;
        switch (this) {
            case OBJ:
                return new FileImporter2(session.getLoader(), null).importFile(session);
            case MSZ:
            case VSZ:
                File file = session.getFile();
                // The document's settings, else the session's renderer.
                Settings settings = document.getSettings() != null ? document.getSettings() : session.getRenderer();
                ArchiveLoader loader = new ArchiveLoader(session.getLoader(), settings, FileExtension.baseNameOf(file.getName()), session.getLog());
                LoaderOptions options = new LoaderOptions();
                options.document = document;
                options.sourceFile = file;
                loader.setOptions(options);
                // The stream is closed either way; any failure is logged and gives null.
                try (InputStream in = new BufferedInputStream(Files.newInputStream(file.toPath()))) {
                    return loader.parseScene(new ByteReader(in));
                } catch (Exception e) {
                    Log.LOGGER.error("cannot read " + file, e);
                    return null;
                }
            default:
                Log.LOGGER.warn("no reader for " + name() + " files: " + session.getFile());
                return null;
        }
    }

    /** Reads the file into a group put under the target (when it is a group), noted in the metadata; false when nothing was read. */
    @Override
    public boolean importFile(File file, SceneObject targetItem, StringListStore metadata, Matrix4Store matrixStore) {
        DocumentSession session = new DocumentSession(file);
        session.setReader(matrixStore);
        // Only an Archive target gives the session a stage and takes the group read.
        if (targetItem instanceof Archive)
            session.setStage(((Archive) targetItem).getDocument());
        Archive read = createDescriptor(session);
        if (read == null)
            return false;
        // Noted under the format's name before the group is added.
        metadata.add(name(), file.getName());
        if (targetItem instanceof Archive)
            ((Archive) targetItem).addNode(read);
        return true;
    }
}
