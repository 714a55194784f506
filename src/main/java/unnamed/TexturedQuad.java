/*
 * Shows one tile as a textured quad: geometry and corners come from the factory for a tile
 * coordinate, texture slot 0 holds the factory's root layer and slot 1 holds an overlay chosen by
 * visibility. setVisibility maps the visibility to a texture resource and applyState loads it
 * asynchronously. When the load completes, applyStateWithTexture switches the active flag, sets or
 * clears the overlay and starts the fade-in inherited from FadingShape. The methods that change
 * this state are synchronized on the instance. As a texture listener, the quad matches requests
 * only while its group is live.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.Objects;

import app.image.Listener;
import app.image.Buffer2;
import app.image.TextureResource;
import app.math.PointD3;
import app.math.Vec3d;

import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.QuadArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Texture;
import org.jogamp.vecmath.Matrix4d;

public class TexturedQuad extends FadingShape implements Listener<Texture>
{
    /**
     * The resource meaning "hidden"; it is compared by identity to decide whether a style makes
     * the quad active.
     */
    private static final TextureResource hiddenStyle;
    private static final int TEXTURE_SLOT_OVERLAY = 1;
    private static final int TEXTURE_SLOT_BASE = 0;
    /**
     * Built from the identity matrix with the angle vector (0, π/2, 0).
     */
    static final Matrix4d rotation;
    static final int FACE_0 = 0;
    static final int FACE_1 = 1;
    static final int FACE_2 = 2;
    static final int FACE_3 = 3;
    static final int FACE_4 = 4;
    static final int FACE_5 = 5;
    /**
     * Filled in by the factory's buildQuad; it always holds four entries.
     */
    private final PointD3[] corners;
    /**
     * The midpoint of corners 0 and 2 as filled by buildQuad.
     */
    private final PointD3 center;
    private static final String[] STRINGS = strings();
    private final TextureResource baseStyle;
    
    // Decodes the string table from two packed parts, each with its own XOR base.
    private static String[] strings() {
        final String[] result = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        int segmentLength = 18;
        int index = -1;
        int xorBase = 32;
        boolean secondPart = false;
        java.util.Arrays.fill(result, "");
        if (packed.length() > 0)
        while (true) {
            index++;
            final char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int key;
                switch (pos % 7) {
                    case 0:
                        key = 113;
                        break;
                    case 1:
                        key = 53;
                        break;
                    case 2:
                        key = 78;
                        break;
                    case 3:
                        key = 89;
                        break;
                    case 4:
                        key = 19;
                        break;
                    case 5:
                        key = 117;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (xorBase ^ key));
            }
            result[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            // When the first part ends, the loop switches once to the second part with its own
            // length and XOR base. count is not reset, so the second part's strings follow the
            // first part's.
            if (secondPart) {
                return result;
            }
            packed = "";
            packedLength = "".length();
            segmentLength = 15;
            index = -1;
            xorBase = 106;
            secondPart = true;
        }
        return result;
    }
    
    public PointD3[] getCorners() {
        // Returns the internal array itself, so a caller that changes it changes this quad's
        // stored corners.
        return this.corners;
    }
    
    public PointD3 getCenter() {
        return this.center;
    }
    
    @Override
    public boolean equals(final Object o) {
        return super.equals(o);
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    TexturedQuad(@NotNull final TileQuadFactory factory, final int tileX, final int tileY) {
        super(TexturedQuad.STRINGS[3], factory.palette);
        this.corners = new PointD3[4];
        final QuadArray quadArray = factory.buildQuad(tileX, tileY, this.corners);
        // Needs buildQuad to have filled the corners first, so this must follow the factory call.
        this.center = Geometry2.midpoint(this.corners[0], this.corners[2]).toPointD3();
        final Shape3D shape3D = new Shape3D(quadArray);
        // The base slot binds the root layer with this quad as its listener.
        this.builder.setAttribute(this.appearance, TEXTURE_SLOT_BASE, factory.getRootLayer().bindTo(this));
        this.baseStyle = factory.getLayer(tileX, tileY);
        this.entry.setValue(0.0f);
        final PolygonAttributes polygonAttributes = new PolygonAttributes();
        // A cull face of 0 is Java 3D's CULL_NONE, so both sides of the quad are drawn.
        polygonAttributes.setCullFace(0);
        this.appearance.setPolygonAttributes(polygonAttributes);
        shape3D.setAppearance(this.appearance);
        this.group.addChild(shape3D);
        // Starts from the hidden style. With active already false this changes no state once the
        // load completes.
        this.applyState(TexturedQuad.hiddenStyle);
    }
    
    @Override
    public final void setVisibility(@NotNull final Visibility visibility) {
        final TextureResource style;
        switch (visibility) {
            case HIDDEN: {
                style = TexturedQuad.hiddenStyle;
                break;
            }
            case SHOWN: {
                style = this.baseStyle;
                break;
            }
            case DEBUG: {
                style = ScaleDefaults.debugStyle;
                break;
            }
            default: {
                // Any visibility value not listed above fails here, and its name is added to the
                // message.
                throw new IllegalArgumentException(String.valueOf(new StringBuilder(TexturedQuad.STRINGS[0]).append(visibility)));
            }
        }
        this.applyState(style);
    }
    
    private synchronized void applyState(@NotNull final TextureResource textureResource) {
        // The lock covers only the scheduling. The callback runs once the load completes and takes
        // the lock again inside applyStateWithTexture.
        textureResource.withListener(this).loadAsync().thenAccept(texture -> this.applyStateWithTexture(textureResource, texture));
    }
    
    private synchronized void applyStateWithTexture(final TextureResource style, final Texture texture) {
        final int computeCode = TileQuadFactory.computeCode();
        // A null style or texture throws NullPointerException before any state changes.
        Objects.requireNonNull(style);
        final boolean b = computeCode != 0;
        Objects.requireNonNull(texture);
        final boolean b2 = style != TexturedQuad.hiddenStyle;
        // State changes only when the quad switches between hidden and non-hidden. For example,
        // going from SHOWN to DEBUG keeps active true, so the overlay stays as it is.
        if (b2 != this.active) {
            this.active = b2;
            if (this.active) {
                this.builder.setAttribute(this.appearance, TEXTURE_SLOT_OVERLAY, style);
                this.startFade();
                if (b) {
                    return;
                }
            }
            // Going hidden clears the overlay and resets the fade to invisible, with startTime 0
            // so no fade is running.
            this.builder.setAttribute(this.appearance, TEXTURE_SLOT_OVERLAY, null);
            this.startTime = 0L;
            this.entry.setValue(0.0f);
        }
    }
    
    @Override
    public synchronized void finish() {
        // Only marks the quad as ended; the group and the appearance are left in place.
        this.ended = true;
    }
    
    @Override
    public void setColor(final float first, final float second, final float third, final float fourth, final float fifth) {
        // The five values are written, in order, to shader attributes 2, 5, 6, 1 and 4 of the
        // string table.
        this.builder.setAttributeValue(this.appearance, TexturedQuad.STRINGS[2], first, false);
        this.builder.setAttributeValue(this.appearance, TexturedQuad.STRINGS[5], second, false);
        this.builder.setAttributeValue(this.appearance, TexturedQuad.STRINGS[6], third, false);
        this.builder.setAttributeValue(this.appearance, TexturedQuad.STRINGS[1], fourth, false);
        this.builder.setAttributeValue(this.appearance, TexturedQuad.STRINGS[4], fifth, false);
    }
    
    static {
        // Both fields are set once when the class loads, before any quad is built.
        hiddenStyle = TextureResource.getDefault();
        rotation = MatrixUtil.makeRotation(MatrixUtil.identityMatrix(), new Vec3d(0.0, Math.PI / 2, 0.0));
    }
    
    @Override
    public boolean matches(final Buffer2<? extends Texture> request) {
        // The request is not checked; the quad matches exactly while its group is attached to a
        // live scene graph.
        return this.group.isLive();
    }
}
