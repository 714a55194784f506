package unnamed;

import org.jogamp.java3d.ShaderAppearance;
import org.jogamp.java3d.ShaderAttributeObject;

/**
	Extends Property and always returns false when setIfChanged method is called.
	Use this as an explicit way to ensure a ShaderAttribute is not being set 
	when only reading it from a ShaderAppearance.
*/
@SuppressWarnings({"WeakerAccess", "unused"})
class ReadOnlyShaderAttributeWrapper extends Property {
    ReadOnlyShaderAttributeWrapper(ShaderAttributeObject sao, ShaderAppearance sa) {
        super(sao, sa);
    }

    /**
        No Operation, blocks attribute-value changes from outside code.
        Always returns false.
    */
    @Override
    public boolean setIfChanged(Object value) {
        return false;
    }

    /**
        No Operation, blocks attribute-value changes from outside code.
    */
    @Override
    public void setValue(Object value) { }
}
