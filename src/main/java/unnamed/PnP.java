package unnamed;

import app.math.Matrix4;
import app.math.Vec3d;

import org.jogamp.vecmath.Tuple3d;

/** Places a 3D item: a position and an orientation, given as the matrix a Java 3D transform takes. */
public class PnP {

    private final ExportProfile frame = new ExportProfile();

    /**
     * Only the position changes; the orientation set by orient is kept.
     */
    public void setPosition(Tuple3d position) {
        frame.setPosition(position);
    }

    /** Turns the item's x axis along {@code first} and its y axis along {@code second}; see {@link ExportProfile#setAxes}. */
    public void orient(Vec3d first, Vec3d second, boolean normalize, boolean orthogonalize) {
        frame.setAxes(first, second, normalize, orthogonalize);
    }

    /** The local-to-world matrix of the placement. */
    public Matrix4 getMatrix() {
        // Each call builds a new matrix from the frame, so moving the item later does not change a
        // matrix already returned.
        return new Matrix4(frame.toMatrix());
    }
}
