package unnamed;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * The entry at the foot of a menu: a checkable action whose check mark follows a rule (read each
 * time it is shown), with a hint and its place in the row.
 */
public class FooterItem extends MenuAction {

	private final LocalizedText hint;
	private final BooleanSupplier checkedRule;
	private Alignment align = Alignment.DEFAULT;

	private FooterItem(LocalizedText text, LocalizedText hint, Runnable action, BooleanSupplier checkedRule) {
		// The rule is read once here for the starting state; isChecked reads it again each time.
		super(text, checkedRule != null && checkedRule.getAsBoolean(), null, action);
		this.hint = hint;
		this.checkedRule = checkedRule;
	}

	/** An entry of the text and hint that passes itself to the action when chosen. */
	public static FooterItem create(LocalizedText text, LocalizedText hint, Consumer<Object> action, BooleanSupplier checkedRule) {
		// The one-element array lets the lambda refer to the item before it exists. self[0] is set
		// before the action can run.
		FooterItem[] self = new FooterItem[1];
		self[0] = new FooterItem(text, hint, () -> action.accept(self[0]), checkedRule);
		return self[0];
	}

	public FooterItem withAlign(Alignment align) {
		// A null alignment falls back to DEFAULT.
		this.align = align == null ? Alignment.DEFAULT : align;
		return this;
	}

	public Alignment getAlign() {
		return align;
	}

	public LocalizedText getHint() {
		return hint;
	}

	/** Checked as the rule says now; as last set when there is no rule. */
	@Override
	public boolean isChecked() {
		return checkedRule != null ? checkedRule.getAsBoolean() : super.isChecked();
	}
}
