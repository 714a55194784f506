/*
 * A concrete FileNode whose type is held in a field instead of being fixed by a subclass. A null
 * type becomes UNDEFINED, so getType never returns null. The copy constructor copies both the
 * range bounds and the type.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypedFileNode extends FileNode {

    @NotNull NodeType type;

    //--//
    public TypedFileNode(@Nullable NodeType type) {
        this(type, 0, 0);
    }

    public TypedFileNode(@Nullable NodeType type, long start, long end) {
        super(start, end);

        // Goes through setType so that a null type is stored as UNDEFINED.
        this.setType(type);
    }

    public TypedFileNode(NodeType nt, @NotNull Span r) {
        this(nt, r.getStart(), r.getEnd());
    }

    public TypedFileNode(TypedFileNode fn) {
        super(fn);

        // Copied directly, because the source's type is already non-null.
        this.type = fn.type;
    }

    @Override
    public TypedFileNode copy() {
        return new TypedFileNode(this);
    }

    public boolean setType(@Nullable NodeType type) {
        this.type = type != null ? type : NodeType.UNDEFINED;
        return true;
    }

    @Override
    @NotNull
    public NodeType getType() {
        return this.type;
    }

    public int getIndex() {
        return 0;
    }

}
