package unnamed;

/**
 * Three values found together: a point (or index), a vector (or distance) and the project (or
 * parameter) they belong to, as a search for the nearest element gives them back.
 */
public class NearestResult<P, V, S> {

	/**
	 * Any of the three may be null; the constructor checks none of them, and toString prints null
	 * for them.
	 */
	private final P point;
	private final V vector;
	private final S project;

	public NearestResult(P point, V vector, S project) {
		this.point = point;
		this.vector = vector;
		this.project = project;
	}

	public P getPoint() {
		return point;
	}

	public V getVector() {
		return vector;
	}

	public S getProject() {
		return project;
	}

	@Override
	public String toString() {
		return "(" + point + ", " + vector + ", " + project + ")";
	}
}
