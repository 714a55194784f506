/*
 * Zoom and pan controller. Plus and minus keys change the view's zoom distance directly in
 * handleKeyPress. computeVelocity turns either arrow-key direction input or a drag between two
 * world points into a translation applied to a camera transform. DRAG_BINDING both selects the
 * drag path and decides which selection events are accepted. On touch screens a touch zooms by a
 * factor from the context scale.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import app.input.KeyBinding;
import app.input.ModifierMask;

import app.math.Matrix4Store;
import app.math.PointD3;
import app.math.Vec2d;
import app.math.Vec3d;

import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class ZoomController extends InputController {

    private static final double ZOOM_STEP = 10.0D;
    /**
     * Each plus press multiplies the zoom distance by 1.05 and each minus press divides by it; for
     * example, 20 becomes 21 or about 19.05.
     */
    private static final double ZOOM_FACTOR = 1.05D;

    static final Set<Integer> ZOOM_KEYS;
    private static final String[] strings;
    @NotNull public static final KeyBinding DRAG_BINDING;

    static {
        // decodes the string table: one block of length-prefixed parts
        String[] decoded = new String[3];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        // Length of the first part; later lengths are read from data at pos.
        char partLength = '\u0011';
        int pos = -1;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            pos++;
            final char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0:
                        mask = 13;
                        break;
                    case 1:
                        mask = 116;
                        break;
                    case 2:
                        mask = 89;
                        break;
                    case 3:
                        mask = 17;
                        break;
                    case 4:
                        mask = 59;
                        break;
                    case 5:
                        mask = 80;
                        break;
                    default:
                        mask = 103;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (61 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            // The loop ends when all of data is consumed; there is a single block and a fixed seed
            // of 61.
            if ((pos += partLength) >= dataLength) {
                break;
            }
            partLength = data.charAt(pos);
        }
        strings = decoded;
        // Assigned here, after the string table, in the same static block.
        ZOOM_KEYS = ZoomController.createKeySet();
        // Uses masks 1024 and 2048, the values MoveController uses for its left-drag and
        // middle-drag bindings.
        DRAG_BINDING = new KeyBinding(strings[0], new LocalizedText(strings[2]), new ModifierMask(1024), new ModifierMask(2048));
    }

    @NotNull public static LocalizedText getDefaultKey() {
        return new LocalizedText(strings[1]);
    }
    public static List<KeyBinding> getBindings() {
        return CollectionUtils.asList(new KeyBinding[]{DRAG_BINDING});
    }
    static Set<Integer> createKeySet() {
        // Ten KeyEvent codes: the arrows, VK_ADD, VK_SUBTRACT, VK_PLUS, VK_MINUS, Shift and
        // Control.
        return new TreeSet<>(CollectionUtils.asList(new Integer[]{40, 37, 39, 38, 107, 109, 521, 45, 16, 17}));
    }

    ZoomController(final AudioDevice audioDevice) {
        super(audioDevice);
        // Vertical arrows map to UP and DOWN here, not FRONT and BACK as in MoveController; keypad
        // arrows duplicate each binding.
        this.bindDirection(38, Side.UP.vector());
        this.bindDirection(224, Side.UP.vector());
        this.bindDirection(40, Side.DOWN.vector());
        this.bindDirection(225, Side.DOWN.vector());
        this.bindDirection(37, Side.LEFT.lateralVector());
        this.bindDirection(226, Side.LEFT.lateralVector());
        this.bindDirection(39, Side.RIGHT.lateralVector());
        this.bindDirection(227, Side.RIGHT.lateralVector());
    }

    @Override
    protected boolean handleKeyPress(final KeyEvent e) {
        // The radius is read once, so both checks start from the same distance.
        final double radius = this.view.getZoomDistance();
        // VK_PLUS (521) and VK_ADD (107) zoom out by enlarging the radius around the input point.
        if (e.getKeyCode() == 521 || e.getKeyCode() == 107) {
            this.view.zoomAround(this.input.point, radius * ZOOM_FACTOR, false);
        }
        if (e.getKeyCode() == 45 || e.getKeyCode() == 109) {
            this.view.zoomAround(this.input.point, radius / ZOOM_FACTOR, false);
        }
        // Keys in ZOOM_KEYS report handled even when no zoom happened; other keys go to the base
        // handler.
        if (ZoomController.ZOOM_KEYS.contains(e.getKeyCode()) || super.handleKeyPress(e)) return true;
        return false;
    }

    @Override
    public boolean draw(final Graphics2D canvas, final Filter5 type, final AudioDevice audio) {
        return false;
    }

    @Override
    protected Matrix4Store computeVelocity(final Matrix4Store transform, final double duration) {
        final Vec2d delta = this.input.getRange();
        final Vec3d axis;
        final Matrix4Store cameraTransform;
        // Without a drag range or an active DRAG_BINDING, key direction is scaled by duration
        // times 10 and applied to the caller's transform; for example, a 0.1 second frame keeps
        // the unit axis.
        if (delta == null || !this.isActive(ZoomController.DRAG_BINDING)) {
            axis = this.toAxis(transform);
            axis.scale(duration * 10.0D);
            cameraTransform = transform;
        } else {
            final PointD3 selectionLocation = this.view.toWorld(this.input.point);
            // When there is no anchor, the current point is used for both ends, so the difference
            // is zero.
            axis = Geometry2.difference(this.input.anchor.map(this.view::toWorld).orElse(selectionLocation), selectionLocation);
            // The drag path applies to the transform field, not the caller's transform.
            cameraTransform = this.transform;
        }
        // A null base transform gives no movement.
        if (cameraTransform == null) return null;
        final Matrix4Store translationMatrix = ArrayUtils.identity();
        ArrayUtils.setTranslation(translationMatrix, axis);
        return ArrayUtils.multiply(new Matrix4Store[]{translationMatrix, cameraTransform});
    }

    @Override
    protected boolean handleTouch(final ItemSelection selection) {
        if (Feature2.TOUCH_SCREEN.isEnabled()) {
            // Only on touch screens: the zoom distance is divided by the context's scale of 4.0.
            this.view.zoomAround(null, this.view.getZoomDistance() / this.context.scale(4.0D), false);
            return selection.isHandled();
        } else return false;
    }

    @Override
    protected boolean acceptsEvent(final ItemSelection selection) {
        // Selection events are taken only while the drag binding is active.
        return this.isActive(ZoomController.DRAG_BINDING);
    }
}
