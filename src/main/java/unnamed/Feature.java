package unnamed;

import java.util.ArrayList;
import java.util.List;

import app.math.Matrix4Store;

/**
 * A solid of a scene (box, sphere, mesh, prism, fillet arc ...) described by its parameters and placed by a
 * transform. Subclasses build the body of the solid in {@link #createBody}.
 */
public abstract class Feature {

	/** An action to run before the body of the feature is built */
	public interface Handler {
		void execute();
	}

	/** Guard of the string tables of the subclasses; unset in normal operation */
	private static String[] guard;

	/** Name of the kind of the feature */
	private final String typeName;
	/** Name given to this feature; null for the kind name */
	private String label;

	/** Where the feature places its body: the transform from the feature's frame to the scene */
	protected Matrix4Store annotations = new Matrix4Store();
	/** Properties read with the feature, kept on its body */
	public ObjectProperties properties = new ObjectProperties();
	/** Receives the messages of building the body; may be null */
	public StringListStore callback;
	/** Run before the body is built; may be null */
	public Handler handler;
	/** Order of the features: lower priorities first */
	public int priority;

	protected Feature(String typeName, StringListStore callback) {
		this.typeName = typeName;
		this.callback = callback;
		// A feature that is never placed sits at the scene's origin.
		this.annotations.setIdentity();
	}

	/**
	 * Builds the body of the feature.
	 *
	 * @param selectable whether the body can be selected (a node of the scene)
	 * @param ap         the application
	 * @param tpSettings settings of the scene
	 * @param createTris if the triangles of the body are made now
	 * @param force      if the body is built even when nothing changed
	 * @return the body, or null if it could not be built
	 */
	protected abstract Node4 createBody(boolean selectable, AppContext3 ap, Settings tpSettings, boolean createTris, boolean force);

	/**
	 * Builds the body of the feature, logging a failure; see {@link #createBody}.
	 */
	public Node4 materialize(boolean selectable, AppContext3 ap, Settings settings, boolean createTris, boolean force) {
		// A runtime failure of a subclass becomes a null body, so one bad feature does not stop
		// the others from being built.
		try {
			Node4 body = createBody(selectable, ap, settings, createTris, force);
			if (body == null) {
				// A null body is only logged, with the feature's name; the callback is not told.
				Log.LOGGER.warn(getName());
			}
			return body;
		} catch (RuntimeException ex) {
			Log.LOGGER.error(Log.stackTrace(ex));
			if (this.callback != null) {
				// The callback gets the message under the warning key, prefixed with the feature's
				// name.
				this.callback.add(StringListStore.warnKey, getName() + ": " + ex.getMessage());
			}
			return null;
		}
	}

	/**
	 * Builds the body of the feature and gathers its faces.
	 *
	 * @param createTris if the triangles of the body are made now
	 * @return the faces of the body; empty if it could not be built
	 */
	public List<Face> collectItems(boolean createTris) {
		List<Face> faces = new ArrayList<>();
		// The body is built with no application and no settings and cannot be selected, so
		// createBody must cope with null for both.
		Node4 body = materialize(false, null, null, createTris, false);
		// A single face is taken as it is; an archive gives the faces among its nodes; any other
		// body, or none, gives an empty list.
		if (body instanceof Face) {
			faces.add((Face) body);
		} else if (body instanceof Archive) {
			((Archive) body).forEachNode(node -> {
				if (node instanceof Face) {
					faces.add((Face) node);
				}
			});
		}
		return faces;
	}

	/** @return the label of the feature, or the name of its kind without one */
	public String getName() {
		return this.label != null ? this.label : this.typeName;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/** @param transform where the feature is placed in the scene */
	public void setTransform(Matrix4Store transform) {
		// The matrix is copied, so later changes to the argument do not move the feature.
		this.annotations = new Matrix4Store(transform);
	}

	/** @return where the feature is placed in the scene */
	public Matrix4Store getFrame() {
		// The live matrix: changing it moves the feature.
		return this.annotations;
	}

	protected static String[] getStrings() {
		return guard;
	}

	@Override
	public String toString() {
		return getName();
	}
}
