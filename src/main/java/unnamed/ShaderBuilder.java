package unnamed;

import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttribute;
import org.jogamp.java3d.ShaderAttributeValue;

/**
 * Makes the shader appearances of one named shader and sets their uniform parameters. Booleans
 * go to the shader as the integers 0 and 1.
 */
public class ShaderBuilder {

    private final AppearanceBase factory;

    private ShaderBuilder(AppearanceBase factory) {
        this.factory = factory;
    }

    /** The builder of the appearances of the shader with the given name. */
    public static ShaderBuilder load(String name) {
        return new ShaderBuilder(AppearanceBase.create(name));
    }

    public ShaderAppearance createAppearance(Canvas3D canvas) {
        return (ShaderAppearance) factory.createAppearance(canvas);
    }

    /** Adds a parameter of the given type to the appearance, starting at zero, and returns it for later changes. */
    public Property createProperty(ShaderAppearance appearance, String name, Class<?> type) {
        // Integer and Float parameters are made by the factory; other types get a value attribute
        // made here.
        if (type == Integer.class || type == Float.class) {
            return new Property(factory.addAttribute(appearance, name, type), appearance);
        }
        // A Boolean parameter starts as the Integer 0, the form setParameter writes for booleans.
        // Other types start at their no-argument constructor's value.
        return new Property(putValue(appearance, name, type == Boolean.class ? Integer.valueOf(0) : zeroOf(type)), appearance);
    }

    /** Sets a parameter of the appearance; one it lacks, or one of another type, is put in anew. */
    public void setParameter(ShaderAppearance appearance, String name, Object value) {
        // The value must not be null, as its class is read below.
        Object shaderValue = value instanceof Boolean ? Integer.valueOf(((Boolean) value) ? 1 : 0) : value;
        ShaderAttribute attribute = appearance.getShaderAttributeSet().get(name);
        // Only a value attribute of exactly the same class is changed in place; anything else
        // under the name is replaced by a new attribute.
        if (attribute instanceof ShaderAttributeValue
                && ((ShaderAttributeValue) attribute).getValueClass() == shaderValue.getClass()) {
            ((ShaderAttributeValue) attribute).setValue(shaderValue);
        } else {
            putValue(appearance, name, shaderValue);
        }
    }

    /** Builds the appearances of this shader again from the current settings. */
    public void refresh(ShaderAppearance appearance) {
        factory.refresh();
    }

    private static ShaderAttributeValue putValue(ShaderAppearance appearance, String name, Object value) {
        ShaderAttributeValue attribute = new ShaderAttributeValue(name, value);
        // Both capabilities are set before the attribute joins the set, so setParameter can later
        // change it in place.
        attribute.setCapability(ShaderAttributeValue.ALLOW_VALUE_WRITE);
        attribute.setCapability(ShaderAttributeValue.ALLOW_VALUE_READ);
        appearance.getShaderAttributeSet().put(attribute);
        return attribute;
    }

    private static Object zeroOf(Class<?> type) {
        try {
            // A vecmath vector, for example, starts at (0, 0, 0). A type that cannot be made this
            // way fails with IllegalArgumentException.
            return type.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No shader value of type " + type.getName(), e);
        }
    }
}
