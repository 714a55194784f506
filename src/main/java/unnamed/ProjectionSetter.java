package unnamed;

/** The steps a view's camera can take from its navigation buttons, in the camera's own frame. */
public enum ProjectionSetter {
	MOVE_LEFT(-1, 0, 0),
	MOVE_RIGHT(1, 0, 0),
	MOVE_UP(0, 1, 0),
	MOVE_DOWN(0, -1, 0),
	MOVE_FORWARD(0, 0, 1),
	MOVE_BACKWARD(0, 0, -1);

	/** The unit step: to the right, up, and forward (along the view direction). */
	public final int right, up, forward;

	ProjectionSetter(int right, int up, int forward) {
		this.right = right;
		this.up = up;
		this.forward = forward;
	}

	/** Moves the camera of the view one step: a tenth of the width the view shows. */
	public void applyTo(AudioDevice view) {
		Picture canvas = view.getCanvas();
		// A tenth of the canvas scale: a scale of 50 gives a step of 5.
		double step = canvas.getScale() / 10;
		// Right and up steps are applied together in one translate with the flag false.
		app.math.Matrix4Store m = Picture.translate(canvas.getMatrix(), right * step, up * step, false);
		// The forward step is a second translate with the flag true, made only when forward is
		// nonzero.
		if (forward != 0)
			m = Picture.translate(m, 0, forward * step, true);
		canvas.setMatrix(m, view, true);
	}
}
