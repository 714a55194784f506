/*
 * Flying variant of the movement controller: keys 33 and 34 (VK_PAGE_UP, VK_PAGE_DOWN) are bound
 * as directions along PRIMARY_AXIS and its negation.
 */
package unnamed;

import app.math.Matrix4Store;
import app.math.Vec3d;

public class FlyController extends MoveController {

    public FlyController(final AudioDevice audioDevice, final boolean autoRotate) {
        super(audioDevice, autoRotate);
        this.bindDirection(33, MoveController.PRIMARY_AXIS);
        this.bindDirection(34, MoveController.SECONDARY_AXIS);
    }

    @Override
    protected Vec3d computeAxis(final Matrix4Store transform) {
        final Vec3d axis = this.toAxis(transform);
        // A zero axis stays zero rather than being normalized, so there is no movement without
        // input, while any nonzero input becomes unit length.
        if (axis.lengthSquared() != 0.0D) axis.normalize();
        return axis;
    }
}
