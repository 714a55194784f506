package unnamed;

import app.math.Matrix4Store;

/**
 * Reads an archive to be searched: like {@link ArchiveLoader}, with the archive's transforms given
 * beforehand and the entries of each node put in order of their priority once read.
 */
public class SearchLoader extends ArchiveLoader {

	/**
	 * @param verbose       whether the reading is logged
	 * @param releaseArt    whether the art of the entries is released once read (a search needs none)
	 * @param forceLocalSeq whether sequences are numbered locally even when the source numbers them
	 * @param context       what times and reports the reading
	 */
	public SearchLoader(AppContext3 owner, Settings settings, boolean verbose, boolean releaseArt, boolean forceLocalSeq,
			ParserContext context) {
		super(owner, settings, null, context);
		setVerbose(verbose);
		// These options affect reading started after construction.
		options.releaseArt = releaseArt;
		options.forceLocalSeq = forceLocalSeq;
	}

	/** The transforms the archive is read with (see {@link #setSceneListener}). */
	public void setTransforms(Matrix4Store transforms) {
		setSceneListener(transforms);
	}

	/** The root of what was read, the entries of each node in order of priority. */
	@Override
	public Node3 getRoot() {
		Node3 root = super.getRoot();
		ValueComparator byPriority = new ValueComparator(this);
		root.visit(node -> {
			if (node.getEntries() != null) {
				// Entries are sorted in a copy and then set back, so the node's own list is never
				// sorted in place. The sort is stable, so entries of equal priority keep the order
				// they were read in. Each call sorts again.
				java.util.List<Feature> entries = new java.util.ArrayList<>(node.getEntries());
				entries.sort(byPriority);
				node.setEntries(entries);
			}
		});
		return root;
	}
}
