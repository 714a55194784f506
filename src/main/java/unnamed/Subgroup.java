package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;

/**
 * A layer standing for a subgroup of the points of a scene: the filter mark that selects its points,
 * and what loading them found (the count of points, the models read and not yet placed).
 */
public class Subgroup extends LayerItem {

	/** The mark of the filter that isolates the subgroup's points. */
	public Marker filterId;
	/** How many points the last load found. */
	public long loadedCount;
	/** The models read by the load and not yet placed, or null. */
	public Object pendingModels;

	public Subgroup() {
		super();
	}

	/** Writes the subgroup to the file (replacing it, or after its content when not); false when it fails. */
	public boolean write(Path file, BackgroundTask task, boolean replace) {
		// With replace, the file is truncated; otherwise the writes go after its content. CREATE
		// makes the file when it is missing, in both cases.
		StandardOpenOption mode = replace ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND;
		try (OutputStream stream = Files.newOutputStream(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE, mode);
				DataOutputStream out = new DataOutputStream(new BufferedOutputStream(stream))) {
			// The append flag tells the saver whether it writes after existing content.
			save(new WriterOptions().setOutput(out).setAppend(!replace));
			// The buffer is flushed here, so a write error is caught below before true is
			// returned.
			out.flush();
			return true;
		} catch (IOException e) {
			// Only IOException is caught; the failure is logged and reported as false.
			Log.LOGGER.error("cannot write " + file, e);
			return false;
		}
	}

	/**
	 * The box that fits inside the shape: the cube inscribed in its radius, turned as the shape and
	 * centred on the point, kept the margin away from the surface; no larger than the size the
	 * chosen entry gives when it gives one. Null when the shape has no size or no room is left.
	 */
	public static Bounds2 fitBounds(double margin, BaseShape shape, app.math.PointD3 center, LeafItem choice) {
		if (shape == null || center == null || !shape.hasValidRadius())
			return null;
		// A cube inscribed in a sphere of radius r has a half-edge of r/√3. For r = 10 and a
		// margin of 1: half = 5.774 - 1 = 4.774.
		double half = shape.getSizeZ(false) / Math.sqrt(3) - margin;
		// The entry's value is a full edge, so it is halved. Values that are not numbers, or not
		// positive, leave the half unchanged.
		if (choice != null && choice.getValue() instanceof Number && ((Number) choice.getValue()).doubleValue() > 0)
			half = Math.min(half, ((Number) choice.getValue()).doubleValue() / 2);
		// Written as !(half > 0) so that NaN is rejected too.
		if (!(half > 0))
			return null;
		// The box takes the shape's orientation and is centred on the given point.
		ExportProfile placement = new ExportProfile(shape.getLocalMatrix());
		placement.setOrigin(center);
		return Bounds2.fromProfile(placement, shape.getOwnSettings(), half, half, half);
	}
}
