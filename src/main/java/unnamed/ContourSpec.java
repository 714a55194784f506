/*
 * Holds the inputs of one contour-tracing job: a 3D point list, a level range, an export profile,
 * 2D anchors, the physical width of the traced image, and two input/output path pairs. Each pair
 * is stored by its own setter and later opened as an ImageSource, so a setter must run before its
 * image accessor.
 */
package unnamed;

import app.image.ImageSource;
import app.math.PointF2;
import app.math.PointD3;

import java.nio.file.Path;
import java.util.List;

public class ContourSpec {
	
	public List<PointD3> points = null;
	
	public double minLevel = 0.0;
	
	public double maxLevel = 0.0;
	
	public ExportProfile profile = null;
	
	public List<PointF2> anchors = null;
	
	private Path contourLevels = null;
	
	private Path contourOutput = null;
	
	private Path annotationInput = null;
	
	private Path  annotationOutput = null;
	
	
	
	public void setLevelPaths(Path input, Path output) {
		this.contourLevels = input;
		this.contourOutput = output;
	}
	
	public void setAnnotationPaths(Path input, Path output) {
		this.annotationInput = input;
		this.annotationOutput = output;
	}
	
	/**
	 * Until setLevelPaths has been called, both arguments passed here are still null.
	 */
	public ImageSource levelImage() {
		return ImageSource.open(this.contourLevels, this.contourOutput);
	}
	
	/**
	 * Pairs with setAnnotationPaths the same way levelImage pairs with setLevelPaths.
	 */
	public ImageSource annotationImage() {
		return ImageSource.open(this.annotationInput, this.annotationOutput);
	}
	

	/** The width (model units) that the traced image spans. */
	public double physicalWidth = 0.0;
}
