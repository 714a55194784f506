package unnamed;

import java.util.Objects;

import org.jogamp.java3d.ShaderAttributeValue;

/** A named shader attribute whose value the program changes while the shape is shown. */
public class ShaderAttributeWrapper extends ShaderAttributeValue {

    public ShaderAttributeWrapper(String name, Object value) {
        super(name, value);
        // Both capabilities are set before the attribute can go live, since the value is read and
        // changed after that.
        setCapability(ALLOW_VALUE_READ);
        setCapability(ALLOW_VALUE_WRITE);
    }

    /** Sets the value unless it is equal to the current one, sparing the renderer an update. */
    public void setIfChanged(Object value) {
        // Objects.equals also covers a null current or new value.
        if (!Objects.equals(getValue(), value)) {
            setValue(value);
        }
    }
}
