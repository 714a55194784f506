package unnamed;

import java.awt.GridLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import app.math.Approximable;
import app.math.PointD3;
import app.math.Vec3d;

import org.jogamp.vecmath.Tuple3d;

/**
 * Three fields for editing a point or a vector, under an optional title. An edit is taken when a
 * field is left or Enter is pressed; the listeners then get the new value. Actions can be set to
 * run when editing starts (a field gains the focus) and when it ends. While an edit is under way
 * ({@link #onActivate()} to {@link #endEditing(boolean)}) the value may be picked in the scene
 * ({@link #handleSelection(SceneNode)}) and typed values wait.
 */
public class VectorInputPanel extends JPanel {

	private final JTextField[] fields = new JTextField[3];
	private final Model type;
	private final List<Consumer<Approximable>> listeners = new ArrayList<>();
	private final List<Observer> observers = new ArrayList<>();
	private final NumberFormat format = NumberFormat.getNumberInstance();
	protected AccessMode state;
	/** The number of fields (the components of the value). */
	protected final int dimension = 3;
	/** The layout of subclasses that place the fields themselves. */
	protected MigLayoutProvider layoutBuilder;
	/** The row of editing tools under the fields, null if none. */
	protected JPanel panel;
	private Runnable preAction, postAction;
	protected PointD3 point = new PointD3();
	private PointD3 saved;
	private boolean editing;

	/**
	 * @param title the title shown above the fields (shown if {@code showTitle}), any value
	 * @param showTitle whether the title is shown
	 * @param type the kind of value edited (a position, a direction...)
	 * @param access whether the fields can be edited
	 * @param extra a panel shown under the fields (tools for the value), none if null
	 */
	public VectorInputPanel(Object title, boolean showTitle, Model type, AccessMode access, JPanel extra) {
		this.type = type;
		// No access mode means editable.
		this.state = access == null ? AccessMode.ENABLED : access;
		this.panel = extra;
		// buildLayout and addEditButton can be overridden and run from this constructor, before a
		// subclass's own fields are initialised.
		buildLayout();
		// A value such as 1.23456789 shows as 1.234568. The format is the default locale's, for
		// showing and for parsing.
		format.setMaximumFractionDigits(6);
		if (showTitle && title != null)
			add(new JLabel(title.toString()));
		JPanel row = new JPanel(new GridLayout(1, 3, 2, 0));
		for (int i = 0; i < 3; i++) {
			JTextField f = new JTextField(8);
			f.addActionListener(e -> commit());
			f.addFocusListener(new FocusAdapter() {
				@Override
				public void focusGained(FocusEvent e) {
					if (preAction != null)
						preAction.run();
				}

				@Override
				public void focusLost(FocusEvent e) {
					// The value is taken before the post action runs, so that action sees the new
					// value.
					commit();
					if (postAction != null)
						postAction.run();
				}
			});
			fields[i] = f;
			row.add(f);
		}
		add(row);
		addEditButton();
		// Fills the fields with the origin.
		setPoint(point);
		updateEnabled();
	}

	/** Shows the value; null shows the origin. */
	public void setPoint(Approximable value) {
		// The value is taken as a new point. Showing a value tells no listener.
		point = value == null ? new PointD3() : new PointD3(value.toPoint3d());
		fields[0].setText(format.format(point.x));
		fields[1].setText(format.format(point.y));
		fields[2].setText(format.format(point.z));
	}

	public PointD3 getPoint() {
		// A new point each time, so callers cannot change the panel's value.
		return new PointD3(point);
	}

	public Vec3d getVector() {
		return new Vec3d(point);
	}

	public void addListener(Consumer<Approximable> listener) {
		listeners.add(listener);
	}

	/** Tells the observer (with the key as argument) of each edit taken. */
	public void addObserver(Key key, Observer observer) {
		// The observer gets the key as its argument, whatever fireEdited passes.
		observers.add((o, arg) -> observer.update(o, key));
	}

	public void setPreAction(Runnable action) {
		preAction = action;
	}

	public void setPostAction(Runnable action) {
		postAction = action;
	}

	/** Lays the panel out: one row each for the title, the fields and the tools. */
	protected void buildLayout() {
		setLayout(new GridLayout(0, 1));
	}

	/** Adds the row of editing tools under the fields; subclasses put their buttons in it. */
	protected void addEditButton() {
		if (panel != null)
			add(panel);
	}

	/** Whether typed values wait, as the value is being picked. */
	public boolean isLocked() {
		return editing;
	}

	/** Starts an edit by picking: the current value is kept to go back to. */
	protected void onActivate() {
		// Keeps the value from before the pick, to go back to when the edit is cancelled.
		saved = new PointD3(point);
		editing = true;
		if (preAction != null)
			preAction.run();
		updateEnabled();
	}

	/** Ends the edit; the picked value stays if asked, else the value from before comes back. */
	protected void endEditing(boolean keep) {
		// A second call does nothing, so the post action runs once per edit.
		if (!editing)
			return;
		editing = false;
		if (!keep && saved != null)
			setAxisValue(type, saved, true);
		saved = null;
		if (postAction != null)
			postAction.run();
		updateEnabled();
	}

	protected void cancelEdit(boolean keep) {
		endEditing(keep);
	}

	/** Ends the edit keeping what was picked. */
	protected void deactivate() {
		endEditing(true);
	}

	/** Shows the value as one of the kind (a direction is made of unit length) and, if asked, tells the listeners. */
	protected void setAxisValue(Model kind, Tuple3d value, boolean notify) {
		PointD3 p = new PointD3(value);
		// A zero vector is left as it is, so there is no division by zero. (3, 0, 4) becomes (0.6,
		// 0, 0.8).
		if (kind == Model.DIRECTION3 && p.distance(new PointD3()) > 0)
			p.scale(1 / p.distance(new PointD3()));
		setPoint(p);
		if (notify)
			fireEdited();
	}

	/** Takes the point of the selected node as the value. */
	protected boolean handleSelection(SceneNode selection) {
		// Returns false and leaves the value unchanged when the node has no shape to take.
		if (selection == null || selection.getTarget() == null || selection.getTarget().getShape() == null)
			return false;
		setAxisValue(type, selection.getTarget().getShape(), true);
		return true;
	}

	/** A node under the pointer: a plain editor takes values on selection only, so it does not use it. */
	protected boolean handleTarget(SceneNode hovered) {
		return false;
	}

	/** Takes the access mode the value now has; the fields follow it on {@link #updateEnabled()}. */
	public void setAccessMode(AccessMode access) {
		state = access == null ? AccessMode.ENABLED : access;
	}

	/** Makes the fields editable, read-only, disabled or hidden as the access mode says. */
	public void updateEnabled() {
		setVisible(state != AccessMode.HIDDEN);
		for (JTextField f : fields) {
			f.setEnabled(state != AccessMode.DISABLED);
			// While picking, the fields stay enabled but read-only.
			f.setEditable(state == AccessMode.ENABLED && !editing);
		}
	}

	/** Takes the fields' values; a field that does not hold a number is put back. */
	private void commit() {
		// While the value is being picked, typed text is not taken.
		if (isLocked())
			return;
		double[] c = new double[3];
		try {
			for (int i = 0; i < 3; i++)
				c[i] = format.parse(fields[i].getText().trim()).doubleValue();
		} catch (ParseException e) {
			// One bad field puts the old text back in all three.
			setPoint(point);
			return;
		}
		PointD3 value = new PointD3(c[0], c[1], c[2]);
		// An equal value fires nothing, so leaving a field unchanged tells no one.
		if (value.equals(point))
			return;
		point = value;
		fireEdited();
	}

	private void fireEdited() {
		for (Consumer<Approximable> l : listeners)
			l.accept(new PointD3(point));
		for (Observer o : observers)
			o.update(null, null);
	}
}
