package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Objects;

/**
 * A node that places a texture in a file: it refers to the texture and stores the path of the texture's
 * folder, so the file can find the texture's pictures again.
 */
public class Locator extends FileNode {

    /** The path a locator stores; it can be corrected after loading, e.g. when the files were moved. */
    public static final class PathHolder {
        @Nullable
        private Path path;

        @Nullable
        public Path get() {
            return path;
        }

        public void set(@Nullable Path path) {
            this.path = path;
        }
    }

    @NotNull
    private final BaseTexture texture;
    private final PathHolder path = new PathHolder();

    public Locator(@NotNull BaseTexture texture) {
        super();
        this.texture = Objects.requireNonNull(texture);
        // The path is taken from the texture once, at creation; later changes to the texture's
        // root path do not reach this locator.
        path.set(texture.getRootPath());
    }

    public Locator(@NotNull Locator source) {
        super(source);
        this.texture = source.texture;
        // The copy gets its own holder, so correcting one locator's path leaves the other's as it
        // is.
        this.path.set(source.path.get());
    }

    @Override
    public Locator copy() {
        return new Locator(this);
    }

    @Override
    public @NotNull NodeType getType() {
        return NodeType.LOCATOR;
    }

    @Override
    public BindingFactory getStore() {
        return texture;
    }

    @NotNull
    public BaseTexture getTexture() {
        return texture;
    }

    /** The item the texture belongs to. */
    public Item getConfig() {
        return texture.getConfig();
    }

    @Nullable
    public Path getPath() {
        return path.get();
    }

    @NotNull
    public PathHolder getPathHolder() {
        return path;
    }

    /** The tree node holding the locator; a new node is made for a locator that is in no tree yet. */
    @NotNull
    public HierarchyNode getRoot() {
        if (getOwner() == null) HierarchyNode.create().setPayload(this);
        return getOwner();
    }

    @Override
    public boolean writeData(DataOutputStream out) throws IOException {
        Path p = path.get();
        // A null path is written as an empty string, which shouldWrite reads back as null.
        out.writeUTF(p == null ? "" : p.toString());
        return true;
    }

    @Override
    public boolean shouldWrite(ByteReader in) throws IOException {
        String text = in.readUTF();
        // An empty string means no path, matching what writeData writes for a null path.
        path.set(text.isEmpty() ? null : Paths.get(text));
        return true;
    }
}
