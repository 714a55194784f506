/*
 * Adds an optional Buffer2 handler to a file section, and reports the undefined node type instead
 * of the raw-file type; copies keep the file and span but start with no handler.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import app.image.Buffer2;

import java.io.File;

public class LabeledFileSection extends FileSection {
    public LabeledFileSection(@NotNull LabeledFileSection source) {
        super(source);
        // The handler is not shared with the source, so a copy needs its own set through
        // setHandler.
        this.handler = null;
    }

    @Override
    public LabeledFileSection copy() {
        return new LabeledFileSection(this);
    }

    @Nullable
    protected Buffer2<?> handler;

    public LabeledFileSection(@NotNull File file, long offset, long end) {
        super(file, offset, end);
    }

    @Override
    @NotNull
    public NodeType getType() {
        return NodeType.UNDEFINED;
    }

    @Nullable
    protected Buffer2<?> getHandler() {
        return this.handler;
    }

    protected boolean setHandler(Buffer2<?> handler) {
        this.handler = handler;
        // Always reports success; passing null clears the handler.
        return true;
    }
}
