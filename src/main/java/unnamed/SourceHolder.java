/*
 * Wraps a Marker2 that is set once in the constructor and has no setter.
 */
package unnamed;

public class SourceHolder {

	private Marker2 source;

	public SourceHolder(Marker2 source) {
		this.source = source;
	}

	public Marker2 getSource() {
		return source;
	}
}
