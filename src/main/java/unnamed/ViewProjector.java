/*
 * Scores and filters nodes for a view. As a predicate, a node passes when intersect gives a
 * non-null result. create picks the implementation from the view's projection mode. Interface
 * fields are implicitly static, so the accumulator is one shared instance.
 */
package unnamed;

import app.math.Matrix4Store;

import java.util.function.Predicate;
import java.util.function.ToDoubleFunction;

public interface ViewProjector extends ToDoubleFunction<Node5>,Predicate<Node5> {
	
	static ErrorMetric defaultMode() {
		return ErrorMetric.HYBRID;
	}
	
	ErrorMetric mode();
	
	final Accumulator accumulator = new Accumulator(0.0);	
	public final double STEP_SIZE = 0.1;
	public final double MIN_STEP = STEP_SIZE / 2;
	public final double MAX_STEP = STEP_SIZE / 2;
	public final double ALPHA = 0.7999999999999999;
	public final boolean DEBUG = false;
	public final boolean VERBOSE = false;
	public final double MAX_RATIO = 1.10;
	
	public static double getAccumulated() {
		return accumulator.get();
	}

	public static void setAccumulated(double value) {
		accumulator.set(value);
	}
	
	
	
	
	/**
	 * Orthographic views get a TilePriority, which ignores settings and priority. Other views need
	 * a track and return null without one. Their priority is multiplied by the track-scaled width,
	 * so priority 2 with a scaled width of 3 gives 6, and only pictures attached to v are matched.
	 */
	public static ViewProjector create(Project2 renderer, Picture v, Encoding settings, double priority, ErrorMetric metric) {
		if (v.getProjectionMode() == ProjectionMode.ORTHOGRAPHIC) {
			return new TilePriority(renderer, v, metric);
		}
		final Track surface = v.getTrack(renderer);
		if (surface == null) {
			return null;
		}
		final double scaledWidth = surface.scaleWidth(v.getWidth());	

		return new SceneVisibilityGroup(surface, renderer, priority * scaledWidth, settings, metric, pv -> pv.isAttachedTo(v));
	}
	
	

	@Override
	public default boolean test(Node5 t) {
		return intersect(t) != null;
	}
	
	PriorityResult intersect(Node5 t);
	void setRendering(boolean isRendering);
	ViewProjector withTransform(Project2 root, Matrix4Store xFormInverse) ;
	Project2 getModel();
	ViewProjector withSettings(Encoding settings, ErrorMetric mPP);

	
}
