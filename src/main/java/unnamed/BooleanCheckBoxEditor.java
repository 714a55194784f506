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
		int debugLevel = DebugState.getDebugLevel();
		if (CollectionUtils.isEmpty(descriptor.items)) {
			boolean created = false;
			if (descriptor.count.intValue() > 0) {
				checkBox = descriptor.create();
				created = debugLevel != 0;
			}
			if (!created) {
				checkBox = new JCheckBox(
						descriptor.text != null ? descriptor.text.toString() : "");
				if (debugLevel == 0) {
					checkBox = descriptor.create();
				}
			}
		}
		else {
			checkBox = descriptor.create();
		}
		checkBox.addActionListener(this::onAction);
		checkBox.setEnabled(owner.getAccessMode() == AccessMode.ENABLED);
		return checkBox;
	}
	
	@Override
	public AbstractButton getComponent() {
		return (AbstractButton) super.getComponent();
	}
	
	@Override
	public void setValue(Boolean value) {
		checkBox.setSelected(value != null && value);
	}
	
	@Override
	protected Boolean readValue() {
		Object value = getRawValue();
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
			if (getOwner().getAccessMode() != AccessMode.ENABLED) {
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
		return descriptor == null || CollectionUtils.isEmpty(descriptor.tooltip)
				? super.getStringValue() : descriptor.tooltip.toString();
	}
	
	public ButtonFactory descriptor;
	private AbstractButton checkBox;
}
