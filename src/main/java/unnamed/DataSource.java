package unnamed;

/**
 * Something that can be placed into a scene or listed as a source of one: a scene object, a group
 * of objects ({@link Archive}) or a 3D view. Callers test for the kind they handle and cast.
 */
public interface DataSource {

	/** The name the source is listed under. */
	String getName();

	/** The settings the source is placed with (its transform properties); null when it has none of its own. */
	default ConfigStore getConfig() {
		return null;
	}

	/** The title the source is shown with: its name unless it has one of its own. */
	default String getTitle() {
		return getName();
	}

	/** A text describing the source to the user: its title unless it has one of its own. */
	default String getDescription() {
		return getTitle();
	}

	/** The name shown for the source in lists and dialogs: its title. */
	default String getDisplayName() {
		return getTitle();
	}

	/** The id the source is known by in the session; by default one made from its identity. */
	default long getId() {
		// Identity hash codes can coincide for different objects, so this default id need not be
		// unique.
		return System.identityHashCode(this);
	}

	/** The named property of the source, from its settings; null when it has none. */
	default Object getProperty(String key) {
		ConfigStore config = getConfig();
		return config == null ? null : config.get(key);
	}

	/** Sets the named property in the source's settings (sources without settings of their own keep none). */
	default void setProperty(String key, String value, boolean notify) {
		ConfigStore config = getConfig();
		// Without settings of its own the value is dropped; this default ignores notify.
		if (config != null)
			config.set(key, value);
	}

	/** The transform the source is placed with; the identity for a source that is not placed itself. */
	default app.math.Matrix4 getMatrix() {
		return new app.math.Matrix4();
	}

	/** The offset from the base position to where the source is placed (the translation of its transform). */
	default app.math.PointD3 resolvePosition(app.math.PointD3 base) {
		app.math.Matrix4 m = getMatrix();
		// The translation column of the transform. With the identity default and base (1, 2, 3),
		// the result is (-1, -2, -3).
		app.math.PointD3 p = new app.math.PointD3(m.m03, m.m13, m.m23);
		if (base != null)
			p.sub(base);
		return p;
	}

	/**
	 * Moves the source to the position (in its parent's coordinates); tells whether it moved. A
	 * source that is not placed in the scene itself (a view) does not move.
	 */
	default boolean setPosition(app.math.PointD3 position) {
		return false;
	}

	/**
	 * Places the source with the transform: its rotation from the matrix when {@code rotate}, its
	 * scale when {@code scale}, its position too unless {@code centred} (then it stays where it is).
	 * The transform properties of the state go into the source's settings; {@code notify} tells
	 * whether listeners hear of the change. A source not placed in the scene itself (a view) only
	 * keeps the state.
	 */
	default void applyTransform(app.math.Matrix4Store matrix, ConfigStore state, boolean centred, boolean rotate,
			boolean scale, boolean notify) {
		ConfigStore config = getConfig();
		// Copied before the matrix step, so even sources that are not scene objects keep the
		// state; skipped when the state is the settings themselves.
		if (state != null && config != null && state != config)
			config.putAll(state);
		// Only scene objects are moved; other sources keep just the state.
		if (matrix == null || !(this instanceof SceneObject))
			return;
		SceneObject object = (SceneObject) this;
		app.math.Matrix4Store current = new app.math.Matrix4Store(object.copyLocalMatrix());
		org.jogamp.vecmath.Matrix3d rotationNow = new org.jogamp.vecmath.Matrix3d();
		org.jogamp.vecmath.Matrix3d rotationNew = new org.jogamp.vecmath.Matrix3d();
		// Rotation, scale and position are taken apart from both transforms, then each one is
		// picked by its flag.
		current.get(rotationNow);
		matrix.get(rotationNew);
		double scaleNow = current.getScale();
		double scaleNew = matrix.getScale();
		org.jogamp.vecmath.Vector3d position = new org.jogamp.vecmath.Vector3d();
		(centred ? current : matrix).get(position);
		app.math.Matrix4Store next = new app.math.Matrix4Store();
		next.set(rotate ? rotationNew : rotationNow, position, scale ? scaleNew : scaleNow);
		// The recombined transform is applied as the MATRIX property, so notify decides whether
		// listeners hear of it.
		object.applyProperty(AxisKey.MATRIX, next, notify);
	}

	/** The box around the source in the scene; empty for a source that is not placed in it itself (a view). */
	default BoundingBox2 getBoundingBox() {
		return new BoundingBox2();
	}
}
