package unnamed;

import annotations.NotNull2;
import annotations.Nullable2;

public class TypedFileNode extends FileNode {

    @NotNull2 NodeType type;

    //--//
    public TypedFileNode(@Nullable2 NodeType type) {
        this(type, 0, 0);
    }

    public TypedFileNode(@Nullable2 NodeType type, long start, long end) {
        super(start, end);

        this.setType(type);
    }

    public TypedFileNode(NodeType nt, @NotNull2 Span r) {
        this(nt, r.getStart(), r.getEnd());
    }

    public TypedFileNode(TypedFileNode fn) {
        super(fn);

        this.type = fn.type;
    }

    @Override
    public TypedFileNode copy() {
        return new TypedFileNode(this);
    }

    public boolean setType(@Nullable2 NodeType type) {
        this.type = type != null ? type : NodeType.UNDEFINED;
        return true;
    }

    @Override
    @NotNull2
    public NodeType getType() {
        return this.type;
    }

    public int getIndex() {
        return 0;
    }

}
