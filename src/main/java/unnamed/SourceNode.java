package unnamed;

/** A node of a tree that stands for an object of the scene: its source. */
public interface SourceNode {

	/** The object the node stands for. */
	DataSource getSource();
}
