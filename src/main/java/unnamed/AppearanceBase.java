package unnamed;

import org.jogamp.vecmath.Point2i;

import java.util.List;
import java.util.Observable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeSet;
import org.jogamp.java3d.ShaderAttributeValue;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.TextureUnitState;

import app.image.TextureResource;

/**
 * Makes the appearances of one kind of shape and keeps track of them, so that a change of the
 * settings they depend on ({@link #observable}) refreshes all of them. Textures are set from
 * {@link TextureResource}s into texture units; shader appearances also take named attributes.
 */
public abstract class AppearanceBase {

    /** Texture units a shader appearance gets. */
    protected static final int TEXTURE_UNITS = 4;

    /** The factory for plain textured appearances. */
    public static final AppearanceBase defaultFactory = new FlatAppearanceFactory("default");
    /** Attaches and binds textures of textured shapes. */
    public static final AppearanceBase textureHelper = new FlatAppearanceFactory("texture");

    protected final String name;
    /**
     * Copy-on-write so refresh can iterate while appearances are added or released, without
     * ConcurrentModificationException.
     */
    protected final List<Appearance> appearances = new CopyOnWriteArrayList<>();
    /** Notifies a change of the settings the appearances are built from. */
    public final Observable observable = new Observable() {
        @Override
        public void notifyObservers(final Object arg) {
            // Observable notifies only after setChanged; setting it on every call makes each
            // notifyObservers reach the observers.
            setChanged();
            super.notifyObservers(arg);
        }
    };

    protected AppearanceBase(final String name) {
        this.name = name;
        // Registered in the constructor, so the observer is in place before any notification; it
        // is given this factory.
        observable.addObserver(new OwnerObserver(this));
    }

    /** A factory for the shader appearances of the given shader name. */
    public static AppearanceBase create(final String name) {
        return new ShaderFactory(name);
    }

    public String getName() {
        return name;
    }

    protected abstract boolean isPlainAppearance(Appearance appearance);

    /** A new appearance for shapes drawn on the given canvas. */
    public abstract Appearance createAppearance(Canvas3D canvas);

    protected abstract AppearanceBase applyTexture(Appearance appearance, int unit, TextureResource texture);

    /** Prepares a new appearance; the base sets nothing beyond what {@link #createAppearance} did. */
    protected void initialize(final Appearance appearance) {
        // Java3D only allows capabilities to be set before an appearance is live or compiled, and
        // throws otherwise, so those appearances are skipped.
        if (!appearance.isLive() && !appearance.isCompiled()) {
            appearance.setCapability(Appearance.ALLOW_TEXTURE_WRITE);
        }
    }

    /** Sets the texture of a resource (null for none) into a texture unit of the appearance. */
    public AppearanceBase assignTexture(final Appearance appearance, final int unit, final TextureResource texture) {
        return applyTexture(appearance, unit, texture);
    }

    /** A new appearance for the canvas, as {@link #createAppearance}. */
    public Appearance attach(final Canvas3D canvas) {
        return createAppearance(canvas);
    }

    public AppearanceBase bind(final Appearance appearance, final int unit, final TextureResource texture) {
        return assignTexture(appearance, unit, texture);
    }

    /** The loaded texture of a resource, or null while it is not loaded or for no resource. */
    protected Texture resolveTexture(final Appearance appearance, final TextureResource texture) {
        // A resource not loaded yet gives null, which leaves the unit or appearance without a
        // texture until it is set again.
        return texture == null || !texture.isLoaded() ? null : texture.getValue();
    }

    /** Builds all appearances of this factory again, after the settings changed. */
    public void refresh() {
        for (final Appearance appearance : appearances) {
            // Every tracked appearance goes through initialize again; none is made anew.
            initialize(appearance);
        }
    }

    /** Forgets an appearance that is no longer used. */
    public void release(final Appearance appearance) {
        // Only appearances made by createShaderAppearance are tracked; a released one is no longer
        // refreshed.
        appearances.remove(appearance);
    }

    // shader appearances

    /** A shader appearance taking the attributes of a template appearance (may be null). */
    public ShaderAppearance createShaderAppearance(final Appearance template) {
        final ShaderAppearance appearance = new ShaderAppearance();
        if (template != null) {
            // Java3D keeps these components by reference, so the template and the new appearance
            // share them: a change to one shows in both.
            appearance.setMaterial(template.getMaterial());
            appearance.setColoringAttributes(template.getColoringAttributes());
            appearance.setTransparencyAttributes(template.getTransparencyAttributes());
            appearance.setPolygonAttributes(template.getPolygonAttributes());
            appearance.setRenderingAttributes(template.getRenderingAttributes());
            appearance.setLineAttributes(template.getLineAttributes());
            appearance.setPointAttributes(template.getPointAttributes());
        }
        // These capabilities must be set before the appearance goes live, so that shader
        // attributes and texture units can still be read and changed afterwards.
        appearance.setCapability(ShaderAppearance.ALLOW_SHADER_ATTRIBUTE_SET_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_READ);
        appearance.setCapability(Appearance.ALLOW_TEXTURE_UNIT_STATE_WRITE);
        final ShaderAttributeSet attributes = new ShaderAttributeSet();
        attributes.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_READ);
        attributes.setCapability(ShaderAttributeSet.ALLOW_ATTRIBUTES_WRITE);
        appearance.setShaderAttributeSet(attributes);
        // TEXTURE_UNITS (4) units, each with no texture and its own TextureAttributes.
        // ALLOW_STATE_WRITE lets setAttribute swap the texture later.
        final TextureUnitState[] units = new TextureUnitState[TEXTURE_UNITS];
        for (int i = 0; i < units.length; i++) {
            units[i] = new TextureUnitState(null, new TextureAttributes(), null);
            units[i].setCapability(TextureUnitState.ALLOW_STATE_WRITE);
        }
        appearance.setTextureUnitState(units);
        // Tracked so that refresh and release reach it.
        appearances.add(appearance);
        initialize(appearance);
        return appearance;
    }

    /** Adds a named shader attribute of the given type, starting at zero; returns it for later changes. */
    public ShaderAttributeWrapper addAttribute(final ShaderAppearance appearance, final String name, final Class<?> type) {
        // The zero of the type: Integer 0, a (0,0) Point2i, and Float 0 for any other type.
        final Object zero = type == Integer.class ? (Object) Integer.valueOf(0)
                : type == Point2i.class ? (Object) new Point2i() : (Object) Float.valueOf(0f);
        final ShaderAttributeWrapper value = new ShaderAttributeWrapper(name, zero);
        appearance.getShaderAttributeSet().put(value);
        return value;
    }

    /** Same as {@link #addAttribute}. */
    public ShaderAttributeWrapper attribute(final ShaderAppearance appearance, final String name, final Class<?> type) {
        return addAttribute(appearance, name, type);
    }

    /** Sets a float shader attribute; a missing one is added, and {@code replace} puts a new attribute in place of the old. */
    public void setAttributeValue(final ShaderAppearance appearance, final String name, final float value, final boolean replace) {
        final ShaderAttribute attribute = appearance.getShaderAttributeSet().get(name);
        // An existing value attribute is updated in place unless replace is set. Otherwise a new
        // Float attribute is put under the name, and the set replaces any attribute of that name.
        if (attribute instanceof ShaderAttributeValue && !replace) {
            ((ShaderAttributeValue) attribute).setValue(value);
        } else {
            addAttribute(appearance, name, Float.class).setValue(value);
        }
    }

    /** Sets the texture of a resource (null to clear) into a texture unit of the shader appearance. */
    public void setAttribute(final ShaderAppearance appearance, final int unit, final TextureResource texture) {
        final TextureUnitState state = appearance.getTextureUnitState(unit);
        // A unit without state is left alone.
        if (state != null) {
            state.setTexture(resolveTexture(appearance, texture));
        }
    }

    /** Makes the shader appearances of one shader. */
    private static final class ShaderFactory extends AppearanceBase {

        ShaderFactory(final String name) {
            super(name);
        }

        @Override
        protected boolean isPlainAppearance(final Appearance appearance) {
            // Anything that is not a ShaderAppearance counts as plain.
            return !(appearance instanceof ShaderAppearance);
        }

        @Override
        public Appearance createAppearance(final Canvas3D canvas) {
            final ShaderAppearance appearance = createShaderAppearance(null);
            // The user data links the appearance back to its factory and canvas.
            appearance.setUserData(new AppearanceUserData(this, canvas));
            return appearance;
        }

        @Override
        protected AppearanceBase applyTexture(final Appearance appearance, final int unit, final TextureResource texture) {
            // A shader appearance takes the texture in the given unit. A plain one takes it as its
            // single texture and ignores the unit; that needs ALLOW_TEXTURE_WRITE, which
            // initialize sets before it goes live.
            if (appearance instanceof ShaderAppearance) {
                setAttribute((ShaderAppearance) appearance, unit, texture);
            } else {
                appearance.setTexture(resolveTexture(appearance, texture));
            }
            return this;
        }
    }
}
