package unnamed;

import java.nio.file.Path;

import app.math.Vec3d;

/**
 * What an export of a sheet writes and where: the folders and file name, the frame the page is
 * drawn in (in the world and in the project's coordinates), the page margins and what is drawn.
 */
public class SheetExport {

	public boolean exportEnabled;
	public Path outputDirectory, workDirectory;
	public String fileName = "";
	/**
	 * The draw flags start false; only detailLevel has a start value.
	 */
	public boolean drawBody, drawLabels, drawOutline, drawAxes, drawGrid;
	/** 0 the outline only, 1 with the edges, 2 with all details. */
	public int detailLevel = 2;

	private ExportProfile frame, projectedFrame;
	private double marginLeft, marginRight, marginTop, marginBottom;

	/** The form kept in the state under the key, made and entered on first use. */
	public static SheetExport of(PropertyMap state, String key) {
		// A value of another type under the key is overwritten by the new form.
		Object form = state.get(key);
		if (form instanceof SheetExport)
			return (SheetExport) form;
		SheetExport created = new SheetExport();
		state.put(key, created);
		return created;
	}

	public void setFrame(ExportProfile frame) {
		this.frame = frame;
	}

	public ExportProfile getFrame() {
		return frame;
	}

	/** Keeps the frame also in the project's coordinates (the world's when there is no project). */
	public void setProjectedFrame(ExportProfile frame, Project2 project) {
		if (frame == null || project == null) {
			// Without a project, the projected frame is a new profile made from the frame, not the
			// same object.
			projectedFrame = frame == null ? null : new ExportProfile(frame);
			return;
		}
		projectedFrame = new ExportProfile();
		// Only the origin and the x and y axes are carried into the project's coordinates.
		projectedFrame.setOrigin(project.transformPoint(frame.getOrigin(), false));
		projectedFrame.setAxes(project.transformVector(new Vec3d(frame.getAxisX()), false),
				project.transformVector(new Vec3d(frame.getAxisY()), false), true, true);
	}

	public ExportProfile getProjectedFrame() {
		return projectedFrame;
	}

	public void setMarginLeft(double margin) {
		marginLeft = margin;
	}

	public void setMarginRight(double margin) {
		marginRight = margin;
	}

	public void setMarginTop(double margin) {
		marginTop = margin;
	}

	public void setMarginBottom(double margin) {
		marginBottom = margin;
	}

	/** The margins left, right, top and bottom. */
	public double[] getMargins() {
		// A new array on each call, so changing it leaves the margins as they are.
		return new double[] { marginLeft, marginRight, marginTop, marginBottom };
	}
}
