/*
 * Binds a Boolean value to a check-box-style button built from a ButtonFactory descriptor.
 * createComponent builds the button and routes its action events to onAction, which refreshes the
 * binding. applyValue and readValue move the value between the stored raw value and the button's
 * selection, and getDefaultValue reports the current selection. createComponent must run before
 * the other methods, because they all use the button it stores.
 */
package unnamed;

import java.awt.event.ActionEvent;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;

public class BooleanCheckBoxEditor
		extends ComponentBinding<Boolean> {
	protected BooleanCheckBoxEditor(BaseWidget owner, ButtonFactory descriptor) {
		super(owner);
		this.descriptor = descriptor;
	}
	
	@Override
	protected AbstractButton createComponent() {
		int debugLevel = LayoutSpec.checkDebug();
		if (CollectionUtils.isEmpty(descriptor.icons)) {
			boolean created = false;
			if (descriptor.size > 0) {
				checkBox = descriptor.createButton();
				created = debugLevel != 0;
			}
			if (!created) {
				checkBox = new JCheckBox(
						descriptor.label != null ? descriptor.label.toString() : "");
				if (debugLevel == 0) {
					checkBox = descriptor.createButton();
				}
			}
		}
		else {
			checkBox = descriptor.createButton();
		}
		checkBox.addActionListener(this::onAction);
		checkBox.setEnabled(getState() == AccessMode.ENABLED);
		return checkBox;
	}
	
	@Override
	public AbstractButton getComponent() {
		return (AbstractButton) super.getComponent();
	}
	
	@Override
	protected void applyValue(Boolean value) {
		// A null value shows as unselected.
		checkBox.setSelected(value != null && value);
	}
	
	@Override
	protected Boolean readValue() {
		Object value = getRawValue();
		// Any raw value that is not a Boolean reads as null, which applyValue then shows as
		// unselected.
		return (value instanceof Boolean) ? ((Boolean) value) : null;
	}
	
	@Override
	@Deprecated
	protected void updateTooltip(TypedValue2 holder) {
		super.updateTooltip(holder);
		applyValue(readValue());
	}
	
	private void onAction(ActionEvent e) {
		if (e.getSource() == checkBox) {
			// A click made while the binding is not enabled is undone by clearing the selection
			// before the refresh.
			if (getState() != AccessMode.ENABLED) {
				checkBox.setSelected(false);
			}
			refresh();
		}
	}
	
	@Override
	public Boolean getDefaultValue() {
		return Boolean.valueOf(checkBox.isSelected());
	}
	
	@Override
	protected String getStringValue() {
		// The descriptor's description text, when present, takes precedence over the inherited
		// string value.
		return descriptor == null || CollectionUtils.isEmpty(descriptor.description)
				? super.getStringValue() : descriptor.description.toString();
	}
	
	public ButtonFactory descriptor;
	private AbstractButton checkBox;
}
