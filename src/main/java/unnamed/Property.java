/*
 * Wraps one shader attribute so callers can write its value either always or only on change, and
 * holds one static string shared by all callers.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttributeObject;

/**
   Wrapper class that wraps a ShaderAttributeObject from a ShaderAppearance.
*/
public class Property {

private ShaderAttributeObject attribute;

private ShaderAppearance shaderAppearance;
    private static String sharedValue;

public Property(@NotNull ShaderAttributeObject sao, ShaderAppearance sa) {
		this.attribute = sao;
		this.shaderAppearance = sa;
	}

	public boolean setIfChanged(Object value) {
		// Calls equals on the new value, so a null argument throws before the attribute is
		// touched.
		if(!value.equals(attribute.getValue())) {
			this.attribute.setValue(value);
			return true;
		}
		return false;
	}
	public void setValue(Object value) {
		this.attribute.setValue(value);
	}

    public static void setSharedValue(String value) {
        sharedValue = value;
    }

    public static String getSharedValue() {
        return sharedValue;
    }

    static {
        // Starts the shared value as an empty string rather than null.
        if (getSharedValue() == null) {
            setSharedValue("");
        }
    }
}
