/*
 * Walking variant of the movement controller: keys 33 and 34 are bound as axes, and without them
 * vertical motion is dropped and horizontal motion normalized.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.Vec3d;

public class WalkController extends MoveController {

    public WalkController(final AudioDevice audioDevice, final boolean autoRotate) {
        super(audioDevice, autoRotate);
        this.bindAxis(33, MoveController.PRIMARY_AXIS);
        this.bindAxis(34, MoveController.SECONDARY_AXIS);
    }

    @Override
    protected Vec3d computeAxis(final Matrix4Store transform) {
        final Vec3d axis = this.toAxis(transform);
        // While key 33 or 34 is held, the raw axis is returned unchanged, keeping its vertical
        // part and length.
        if (this.modifiers.hasAny(new Integer[]{33, 34})) return axis;
        else {
            // Otherwise y is zeroed so movement stays horizontal, then renormalized; for example,
            // (3, 4, 0) becomes (0.6, 0, 0.8).
            axis.y = 0.0D;
            if (axis.lengthSquared() > 0.0D) axis.normalize();
            return axis;
        }
    }
}
