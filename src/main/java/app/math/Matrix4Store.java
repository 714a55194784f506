/*
 * Wraps vecmath's 4x4 double matrix with copy and array constructors, plus a class-wide label
 * array behind static accessors that starts null on load.
 */
package app.math;

import org.jogamp.vecmath.Matrix4d;

public class Matrix4Store extends Matrix4d {
	private static final long serialVersionUID = 1L;
	private static String[] labels;
	static {
		if (getLabels() != null) {
			setLabels(new String[3]);
		}
	}

	public Matrix4Store() {
	}

	public Matrix4Store(Matrix4Store toCopy) {
		super(toCopy);
	}

	public Matrix4Store(Matrix4 m1) {
		super(m1);
	}

	/**
	 * Vecmath reads the first 16 entries of the array in row-major order.
	 */
	public Matrix4Store(double[] values) {
		super(values);
	}

	public static void setLabels(String[] labels) {
		Matrix4Store.labels = labels;
	}

	public static String[] getLabels() {
		return labels;
	}
}
