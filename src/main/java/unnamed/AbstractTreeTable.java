package unnamed;

public abstract class AbstractTreeTable extends org.jdesktop.swingx.JXTreeTable {
}
