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

/**
 * Three fields for editing a point or a vector, under an optional title. An edit is taken when a
 * field is left or Enter is pressed; the listeners then get the new value. Actions can be set to
 * run when editing starts (a field gains the focus) and when it ends.
 */
public class VectorInputPanel extends JPanel {

	private final JTextField[] fields = new JTextField[3];
	private final Model type;
	private final List<Consumer<Approximable>> listeners = new ArrayList<>();
	private final List<Observer> observers = new ArrayList<>();
	private final NumberFormat format = NumberFormat.getNumberInstance();
	private final AccessMode access;
	private Runnable preAction, postAction;
	private PointD3 point = new PointD3();

	/**
	 * @param title the title shown above the fields (shown if {@code showTitle}), any value
	 * @param showTitle whether the title is shown
	 * @param type the kind of value edited (a position, a direction...)
	 * @param access whether the fields can be edited
	 * @param extra a panel shown under the fields (tools for the value), none if null
	 */
	public VectorInputPanel(Object title, boolean showTitle, Model type, AccessMode access, JPanel extra) {
		super(new GridLayout((showTitle ? 2 : 1) + (extra != null ? 1 : 0), 1));
		this.type = type;
		this.access = access == null ? AccessMode.ENABLED : access;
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
					commit();
					if (postAction != null)
						postAction.run();
				}
			});
			fields[i] = f;
			row.add(f);
		}
		add(row);
		if (extra != null)
			add(extra);
		setPoint(point);
		updateEnabled();
	}

	/** Shows the value; null shows the origin. */
	public void setPoint(Approximable value) {
		point = value == null ? new PointD3() : new PointD3(value.toPoint3d());
		fields[0].setText(format.format(point.x));
		fields[1].setText(format.format(point.y));
		fields[2].setText(format.format(point.z));
	}

	public PointD3 getPoint() {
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
		observers.add((o, arg) -> observer.update(o, key));
	}

	public void setPreAction(Runnable action) {
		preAction = action;
	}

	public void setPostAction(Runnable action) {
		postAction = action;
	}

	/** Makes the fields editable, read-only, disabled or hidden as the access mode says. */
	public void updateEnabled() {
		setVisible(access != AccessMode.HIDDEN);
		for (JTextField f : fields) {
			f.setEnabled(access != AccessMode.DISABLED);
			f.setEditable(access == AccessMode.ENABLED);
		}
	}

	/** Takes the fields' values; a field that does not hold a number is put back. */
	private void commit() {
		double[] c = new double[3];
		try {
			for (int i = 0; i < 3; i++)
				c[i] = format.parse(fields[i].getText().trim()).doubleValue();
		} catch (ParseException e) {
			setPoint(point);
			return;
		}
		PointD3 value = new PointD3(c[0], c[1], c[2]);
		if (value.equals(point))
			return;
		point = value;
		for (Consumer<Approximable> l : listeners)
			l.accept(new PointD3(point));
		for (Observer o : observers)
			o.update(null, null);
	}
}
