package unnamed;

import org.jetbrains.annotations.Nullable;

import app.math.Matrix4Store;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BiConsumer;

import org.jogamp.vecmath.Point3d;

/**
 * Reads a pipe data file into a tree of nodes. A file is a list of lines, each a keyword and its
 * values: {@code NEW <type> <name>} opens a component (a child node), {@code END} closes it,
 * {@code POS} and {@code ORI} give its position and orientation, any other keyword becomes a property
 * of the open component. Subclasses read further keywords.
 */
public class AbstractPipeParser {

    @Nullable
    protected final ParserContext context;
    /** The root of the tree read. */
    protected Sprite rootNode = new Sprite();
    /** Whether the lines of a referenced block are skipped. */
    protected boolean skipping;
    /** The depth of the open component; messages about unknown keywords are logged below the top. */
    protected int level;

    private BiConsumer<Long, Long> progressListener;
    private Matrix4Store transform;
    private int total;
    private int processed;

    public AbstractPipeParser(@Nullable ParserContext context) {
        this.context = context;
    }

    /** Sets the transform the positions read are moved by; none when null. */
    public void configure(@Nullable Matrix4Store transform) {
        this.transform = transform;
    }

    /** Sets the listener told of the bytes read and the bytes in all. */
    public void configure(@Nullable BiConsumer<Long, Long> progressListener) {
        this.progressListener = progressListener;
    }

    /** Reads the file; the tree read is then {@link #getRoot()}. */
    public void load(File file) throws IOException {
        rootNode = new Sprite();
        total = 0;
        processed = 0;
        long length = file.length();
        URL url = file.toURI().toURL();
        // ISO-8859-1 maps every byte to one character, so no byte in the file can fail to decode.
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.ISO_8859_1)) {
            StreamTokenizer tokenizer = createTokenizer(reader);
            // The loop expects the first token to be read already; the parse methods leave the
            // tokenizer on the next one.
            skipToken(tokenizer);
            while (tokenizer.ttype != StreamTokenizer.TT_EOF) {
                if (tokenizer.ttype == StreamTokenizer.TT_WORD) {
                    parse(tokenizer, url);
                } else {
                    skipToken(tokenizer);
                }
                total = tokenizer.lineno();
                if (progressListener != null) {
                    // This is based on lines, not bytes. It only approaches the length: after 9
                    // lines it reports 9/10 of it.
                    progressListener.accept(Math.min(length, (long) total * length / Math.max(1, total + 1)), length);
                }
            }
            total = tokenizer.lineno();
        }
        if (progressListener != null) {
            // The full length is reported at the end, because the line-based estimate never
            // reaches it.
            progressListener.accept(length, length);
        }
        if (context != null) {
            context.info(file.getName() + ": " + processed + " / " + total);
        }
    }

    /** A tokenizer that reads words up to white space and tells the ends of lines. */
    protected StreamTokenizer createTokenizer(Reader reader) {
        StreamTokenizer tokenizer = new StreamTokenizer(reader);
        tokenizer.resetSyntax();
        // After resetSyntax() there are no number, quote or comment rules, so numbers come back as
        // words in sval.
        tokenizer.wordChars(33, 255);
        tokenizer.whitespaceChars(0, 32);
        // End-of-line tokens are needed so that readUntil() stops at the end of a statement.
        tokenizer.eolIsSignificant(true);
        return tokenizer;
    }

    /** Reads the statement at the tokenizer. Returns a measure of the work done. */
    public int parse(StreamTokenizer tokenizer, URL dataURL) throws IOException {
        return parseKeyword(rootNode, tokenizer);
    }

    /** Reads the statements of a component up to its end. */
    protected int parseKeyword(Sprite parentNode, StreamTokenizer tokenizer) throws IOException {
        while (tokenizer.ttype != StreamTokenizer.TT_EOF) {
            String keywordName = tokenizer.sval;
            // Keywords outside BlockKeyword map to NULL and become properties in the default
            // branch.
            switch (toBlockKeyword(keywordName)) {
                case NEW:
                    parseAssignment(parentNode, tokenizer);
                    break;
                case END:
                    parseBlock(parentNode, tokenizer);
                    // END closes the component and returns to parseAssignment(). The tokenizer is
                    // left at the end of the line, which the parent's loop then skips.
                    return 5;
                case INPUT:
                    parseReference(parentNode, tokenizer);
                    break;
                case POS:
                    addValue(parentNode, readUntil(tokenizer, " "));
                    break;
                case ORI:
                    assignValue(parentNode, readUntil(tokenizer, " "));
                    break;
                default:
                    String value = readUntil(tokenizer, " ");
                    if (parentNode != null && keywordName != null) {
                        parentNode.putProperty(keywordName, value);
                    }
                    break;
            }
            // Moves to the next keyword and passes over blank lines.
            skipToken(tokenizer);
        }
        return 5;
    }

    /** Reads {@code NEW <type> <name>}: opens the named component and reads it. */
    protected boolean parseAssignment(Sprite parentNode, StreamTokenizer tokenizer) throws IOException {
        tokenizer.nextToken();
        String type = tokenizer.sval;
        tokenizer.nextToken();
        // With no name on the line, the type is used as the name.
        String name = tokenizer.ttype == StreamTokenizer.TT_WORD ? tokenizer.sval : type;
        // A second NEW with the same name reuses the existing child, so its properties are merged
        // into one node.
        Sprite component = ensureChild(parentNode, name);
        component.putProperty(BlockKeyword.NEW.name(), type);
        skipToken(tokenizer);
        level++;
        try {
            parseKeyword(component, tokenizer);
        } finally {
            // Restored in finally, so an IOException does not leave the depth raised.
            level--;
        }
        return true;
    }

    /** Reads a reference to another block; this parser skips it. */
    protected void parseReference(Sprite parentNode, StreamTokenizer tokenizer) throws IOException {
        readUntil(tokenizer, " ");
    }

    /** Ends the block of a component: the rest of the line is its closing remark. */
    protected void parseBlock(Node3 node, StreamTokenizer tokenizer) throws IOException {
        String remark = readUntil(tokenizer, " ");
        if (node != null && !remark.isEmpty()) {
            node.putProperty(BlockKeyword.END.name(), remark);
        }
    }

    /** The rest of the line, its words joined by the separator. */
    protected String readUntil(StreamTokenizer tokenizer, String separator) throws IOException {
        StringBuilder text = new StringBuilder();
        // Stops at the end of the line or at EOF and leaves the tokenizer on that token; an empty
        // line gives "".
        while (tokenizer.nextToken() != StreamTokenizer.TT_EOL && tokenizer.ttype != StreamTokenizer.TT_EOF) {
            if (text.length() > 0) {
                text.append(separator);
            }
            text.append(tokenizer.ttype == StreamTokenizer.TT_WORD ? tokenizer.sval : String.valueOf(tokenizer.nval));
        }
        return text.toString();
    }

    /** Moves to the next word, over the ends of lines. */
    protected void skipToken(StreamTokenizer tokenizer) throws IOException {
        do {
            tokenizer.nextToken();
        } while (tokenizer.ttype == StreamTokenizer.TT_EOL);
    }

    /** Stores a position ({@code x y z}), moved by the transform when one is set. */
    protected void addValue(Sprite node, String value) {
        if (node == null) {
            return;
        }
        String[] parts = value.trim().split("\\s+");
        // Only three or more values are moved. Shorter values, and values that fail to parse, are
        // stored as written.
        if (transform != null && parts.length >= 3) {
            try {
                Point3d p = new Point3d(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), Double.parseDouble(parts[2]));
                transform.transform(p);
                value = p.x + " " + p.y + " " + p.z;
            } catch (NumberFormatException e) {
                Log.LOGGER.warn("Position not read: " + value);
            }
        }
        node.putProperty(BlockKeyword.POS.name(), value);
    }

    /** Stores an orientation as given. */
    protected void assignValue(Sprite node, String value) {
        if (node != null) {
            node.putProperty(BlockKeyword.ORI.name(), value);
        }
    }

    /** The child of the given name, made when there is none. */
    protected Sprite ensureChild(Sprite parentNode, String name) {
        Sprite parent = parentNode != null ? parentNode : rootNode;
        Node3 found = parent.findChild(name, false);
        // Only a Sprite child is reused; another node with the same name gets a new Sprite beside
        // it.
        if (found instanceof Sprite) {
            return (Sprite) found;
        }
        Sprite child = new Sprite();
        child.setName(name);
        parent.addChild(child);
        // Counts only components that were made, not reused ones.
        processed++;
        return child;
    }

    protected static BlockKeyword toBlockKeyword(String name) {
        try {
            // valueOf() is case-sensitive, so "new" is not NEW. Null and unknown names both give
            // NULL.
            return name == null ? BlockKeyword.NULL : BlockKeyword.valueOf(name);
        } catch (IllegalArgumentException e) {
            return BlockKeyword.NULL;
        }
    }

    protected static ComponentType toComponentType(String name) {
        try {
            return name == null ? ComponentType.NULL : ComponentType.valueOf(name);
        } catch (IllegalArgumentException e) {
            return ComponentType.NULL;
        }
    }

    public Sprite getRoot() {
        return rootNode;
    }

    /** Names the root after the file read. */
    public void setBaseName(String baseName) {
        rootNode.setName(baseName);
    }

    /** The lines read. */
    public int getTotal() {
        return total;
    }

    /** The components read. */
    public int getProcessed() {
        return processed;
    }
}
