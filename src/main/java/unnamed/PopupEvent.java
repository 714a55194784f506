package unnamed;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

/**
 * A popup trigger passed up the parent chain by {@link PopupTriggerForwarder}: the bindings of the
 * components it passed are collected on the way, so one popup can show the entries of all of them.
 */
public class PopupEvent extends MouseEvent {
	private static final long serialVersionUID = 1L;

	/** The bindings the event passed, innermost first. */
	final List<ComponentBinding> targets = new ArrayList<>();

	/**
	 * Copies every field of the trigger, so the popup opens where the original click was. The list
	 * of bindings starts empty.
	 */
	public PopupEvent(MouseEvent e) {
		super(e.getComponent(), e.getID(), e.getWhen(), e.getModifiersEx(), e.getX(), e.getY(),
				e.getXOnScreen(), e.getYOnScreen(), e.getClickCount(), e.isPopupTrigger(), e.getButton());
	}

	/**
	 * This is the live list, not a copy, so bindings added here are seen by everyone holding the
	 * event.
	 */
	public List<ComponentBinding> getBindings() {
		return targets;
	}
}
