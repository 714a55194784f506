package unnamed;

import java.util.Objects;

import app.math.Matrix4Store;

/**
 * A reference to a coordinate space a locator's image can be shown in: its id and the transform
 * from that space to the locator's own coordinates (none for the locator's own space).
 */
public final class SpaceRef {

	private final String id;
	private final Matrix4Store transform;

	public SpaceRef(String id, Matrix4Store transform) {
		// The id must not be null, because equals and hashCode depend on it.
		this.id = Objects.requireNonNull(id);
		this.transform = transform;
	}

	public String getId() {
		return id;
	}

	/** The transform into the locator's coordinates, or null when the space is the locator's own. */
	public Matrix4Store getTransform() {
		return transform;
	}

	@Override
	public boolean equals(Object o) {
		// Only the id counts, so two refs with the same id and different transforms are equal.
		return o instanceof SpaceRef && id.equals(((SpaceRef) o).id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return id;
	}
}
