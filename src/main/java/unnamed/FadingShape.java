/*
 * Provides the base for a shape that fades in on a shared shader appearance: each instance owns a
 * TransformGroup, an appearance made from the config's default, and one float shader attribute
 * that the fade drives from 0 to 1. Subclasses decide visibility and colour. They call startFade
 * when the shape becomes active, which stamps the start time and registers the shape with the
 * config. Repeated updateFade calls then raise the attribute until the fade is over. Shapes are
 * ordered only by the sort key that callers set.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.vecmath.Tuple2i;

public abstract class FadingShape implements Comparable<FadingShape>
{
    /**
     * True only while a fade started by startFade has not yet reached full progress; updateFade
     * clears it.
     */
    protected boolean fading;
    /**
     * Must also be true for updateFade to advance the fade; subclasses set it when the shape is
     * shown.
     */
    protected boolean active;
    /**
     * Shared config, used for the default appearance and to register this shape as a tile when a
     * fade starts.
     */
    protected final Config4 context;
    private static final String[] STRINGS = strings();
    /**
     * An 800 ms fade: at 400 ms elapsed the attribute is 0.5.
     */
    protected static final float FADE_DURATION_MS = 800.0F;
    public final TransformGroup group;
    protected final ShaderAppearance appearance;
    /**
     * The float attribute that carries fade progress, 0 for invisible and 1 for fully shown.
     */
    protected final ShaderAttributeWrapper entry;
    protected AppearanceBase builder;
    protected boolean ended;
    /**
     * Is -1 until a fade starts, and is set to 0 when the shape is shown without fading.
     */
    protected long startTime;
    protected double sortKey;
    @NotNull
    protected Visibility visibility;
    
    @Override
    public final int compareTo(final FadingShape other) {
        // Double.compare gives NaN and -0.0 a fixed order, so sorting by sortKey stays consistent.
        return Double.compare(this.sortKey, other.sortKey);
    }
    
    @Override
    public boolean equals(final Object o) {
        // Equality is identity only, and hashCode keeps the identity-based hash to match.
        if (this == o) {
            return true;
        }
        return false;
    }
    
    @Override
    public int hashCode() {
        return super.hashCode();
    }
    
    /**
     * Builds the appearance and fade attribute at once, and starts the attribute at 0 so a new
     * shape is invisible until shown.
     */
    protected FadingShape(final String name, final Config4 config) {
        this.fading = false;
        this.startTime = -1L;
        this.active = false;
        this.visibility = Visibility.HIDDEN;
        this.context = config;
        this.builder = AppearanceBase.create(name);
        this.appearance = this.builder.createShaderAppearance(config.defaultAppearance);
        this.group = new TransformGroup();
        this.entry = this.builder.addAttribute(this.appearance, FadingShape.STRINGS[1], Float.class);
        this.entry.setValue(0.0f);
    }
    
    /**
     * Does nothing here; subclasses may override it to take these parameters.
     */
    public void applyParams(final Float first, final Float second, final Float third, final Float fourth, final Tuple2i position, final Float fifth) {
    }
    
    public abstract void setVisibility(@NotNull final Visibility visibility);
    
    public abstract void finish();
    
    public abstract void setColor(final float first, final float second, final float third, final float fourth, final float fifth);
    
    /** Sets the colour from the five values {@link #setColor} takes, in its order. */
    protected void applyDefaults(final float[] values) {
        // values needs at least five elements, or an ArrayIndexOutOfBoundsException is thrown.
        this.setColor(values[0], values[1], values[2], values[3], values[4]);
    }
    
    // Decodes the packed string table: each segment is XOR-masked, and the char after a segment gives the next segment's length.
    private static String[] strings() {
        // Slots are filled with empty strings first, so entries the loop never writes are not
        // null.
        final String[] result = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = "".length();
        int segmentLength = 29;
        int index = -1;
        java.util.Arrays.fill(result, "");
        if (packed.length() > 0)
        while (true) {
            index++;
            final char[] chars = packed.substring(index, index + segmentLength).toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                final int key;
                switch (pos % 7) {
                    case 0:
                        key = 122;
                        break;
                    case 1:
                        key = 77;
                        break;
                    case 2:
                        key = 16;
                        break;
                    case 3:
                        key = 70;
                        break;
                    case 4:
                        key = 71;
                        break;
                    case 5:
                        key = 57;
                        break;
                    default:
                        key = 65;
                        break;
                }
                chars[pos] = (char)(chars[pos] ^ (115 ^ key));
            }
            result[count++] = new String(chars).intern();
            if ((index += segmentLength) < packedLength) {
                segmentLength = packed.charAt(index);
                continue;
            }
            return result;
        }
        return result;
    }
    
    public final void setSortKey(final double sortKey) {
        // Only compareTo reads this key, so set it before sorting the shapes.
        this.sortKey = sortKey;
    }
    
    protected void startFade() {
        final int[] sharedIndices = SceneState.getSharedIndices();
        if (Config4.fadeEnabled) {
            this.startTime = System.currentTimeMillis();
            this.fading = true;
            this.entry.setValue(0.0f);
            this.context.addTile(this);
            if (sharedIndices == null) {
                return;
            }
        }
        // No fade: show fully opaque right away.
        this.startTime = 0L;
        this.entry.setValue(1.0f);
    }
    
    // Advances the fade-in; returns true once the fade is over or no fade is running.
    boolean updateFade(final long now) {
        // An inactive shape or one that is not fading counts as finished, so callers can drop it.
        if (this.fading && this.active) {
            // Example: with startTime 1000 and now 1400, progress is 400 / 800 = 0.5, the
            // attribute becomes 0.5 and false is returned. At now 1800 progress is 1.0, fading
            // ends and true is returned.
            final float progress = (now - this.startTime) / FADE_DURATION_MS;
            // Clamping keeps the attribute in 0..1 even if now is before startTime or past the
            // end.
            this.entry.setValue(MathUtil.clamp(progress, 0.0F, 1.0F));
            if (progress >= 1.0F) {
                this.fading = false;
                return true;
            }
            return false;
        }
        return true;
    }
    
    protected void configureTexture(@Nullable final Texture texture) {
        // A null texture is only logged, and the shape keeps whatever texture state it had.
        if (texture == null) {
            Log.LOGGER.debug(FadingShape.STRINGS[0]);
            return;
        }
        // Only textures not yet in a live scene graph are changed, since Java 3D rejects most
        // changes to live objects unless capability bits allow them.
        if (!texture.isLive()) {
            texture.setBoundaryModeS(4);
            texture.setBoundaryModeT(4);
            texture.setMagFilter(10);
            texture.setMinFilter(3);
        }
    }
}
