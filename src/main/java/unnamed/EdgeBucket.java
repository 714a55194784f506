package unnamed;

import java.util.ArrayList;
import java.util.List;

/** The fillets proposed at the ends of one curve of a chain. */
public class EdgeBucket {

	/**
	 * The reference is final, but the list stays open for adding and removing.
	 */
	public final List<Candidate> candidates = new ArrayList<>();
}
