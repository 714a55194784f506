/*
 * Edits a BoundingBox2 through two VectorEditorPanels, checkboxes and a text field laid out with
 * MigLayout, and can appear as a popup anchored to an owner component. Each edit builds a new box
 * and stores it through setModel, which hands every registered Consumer the result of
 * model.copy(). Toggling the checkbox repeats that notification without changing the box.
 * setVisible registers the panel with AppContext3, when one exists, on show and unregisters it on
 * hide.
 */
package unnamed;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;

import app.math.PointD3;
import app.math.Vec3d;
import net.miginfocom.swing.MigLayout;

public class SettingsPanel2 extends JPanel implements KeyHandler {

	private Component owner;
	private JPopupMenu popup;
	private BoundingBox2 model;
	/**
	 * A copy-on-write list, so notifyListeners iterates a snapshot and a listener may add or
	 * remove itself during a callback without disturbing the loop.
	 */
	private final List<Consumer<BoundingBox2>> listeners;
	private JCheckBox checkBox;
	private JTextField textField;

	/**
	 * Runs SettingsPanelDemo on the Swing event thread.
	 */
	public static void main(String[] args) {
		EventQueue.invokeLater(new SettingsPanelDemo());
	}

	public SettingsPanel2(Component owner, BoundingBox2 bounds, boolean checked) {
		this(owner, strings[9], bounds, checked);
	}

	public SettingsPanel2(Component owner, String borderTitle, BoundingBox2 bb, boolean checked) {
		super();
		String[] flags = ArchiveContext.current();
		model = new BoundingBox2();
		listeners = new CopyOnWriteArrayList<>();
		this.owner = owner;
		if (bb == null) {
			// With no box given, the default box is made to include the corners (-1,-1,-1) and
			// (1,1,1).
			model.include(-1, -1, -1);
			model.include(1, 1, 1);
			if (flags == null) {
				setModel(bb);
			}
		} else {
			setModel(bb);
		}

		setBorder(BorderFactory.createTitledBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), borderTitle));
		setLayout(new MigLayout("", strings[5], strings[4]));

		VectorEditorPanel minEditor = new VectorEditorPanel(strings[11]);
		minEditor.setVector(model.getMin());
		// Edits from the first editor go to applyRotation and those from the second to applyScale;
		// each replaces the model rather than changing it.
		minEditor.addListener(this::applyRotation);
		add(minEditor, strings[0]);

		VectorEditorPanel scale = new VectorEditorPanel(strings[2], false);
		scale.setVector(model.getCenter());
		scale.addListener(this::applyScale);
		add(scale, strings[8]);

		// This local disabled checkbox shadows the field of the same name; only the field is read
		// by isChecked and wired to notifications.
		JCheckBox checkBox = new JCheckBox(strings[3]);
		checkBox.setEnabled(false);
		add(checkBox, strings[12]);


		this.checkBox = new JCheckBox(strings[10], checked);
		add(this.checkBox, strings[1]);

		textField = new JTextField();
		textField.setText(strings[7]);
		add(textField, strings[6]);
		textField.setColumns(10);

		this.checkBox.addActionListener(this::onCheckBoxAction);
	}

	/**
	 * The swap and the notification run under the panel's lock, so two setModel calls can't
	 * interleave.
	 */
	private synchronized void setModel(BoundingBox2 model) {
		this.model = model;
		notifyListeners();
	}

	private void onCheckBoxAction(ActionEvent e) {
		notifyListeners();
	}

	private void notifyListeners() {
		String[] flags = ArchiveContext.current();
		Iterator<Consumer<BoundingBox2>> iterator = listeners.iterator();
		if (flags == null) {
			iterator.next().accept(model.copy());
		}
		while (iterator.hasNext()) {
			iterator.next().accept(model.copy());
		}
	}

	public boolean addListener(Consumer<BoundingBox2> e) {
		return listeners.add(e);
	}

	public boolean removeListener(Consumer<BoundingBox2> o) {
		return listeners.remove(o);
	}

	/**
	 * Builds a fresh box from two points, getOrigin() and getMax(), each passed through
	 * Geometry2.add with v, where v is getMin() combined with the edited vector.
	 */
	private void applyRotation(PointD3 e) {
		BoundingBox2 newModel = new BoundingBox2();
		Vec3d v = Geometry2.add(model.getMin(), e);
		PointD3 max2 = model.getMax();

		newModel.include(Geometry2.add(model.getOrigin(), v));
		newModel.include(Geometry2.add(max2, v));
		setModel(newModel);
	}

	/**
	 * Treats the edited vector as a size: half of it is added to and subtracted from the current
	 * minimum corner, so the new box is built around that corner.
	 */
	private void applyScale(PointD3 e) {
		BoundingBox2 bb = new BoundingBox2();
		PointD3 min = model.getMin();//min
		Vec3d s = new Vec3d(e);
		s.scale(0.5);

		PointD3 max = Geometry2.add(min, s);
		PointD3 min2 = Geometry2.subtract(min, s);
		bb.include(min2);
		bb.include(max);

		setModel(bb);
	}

	public boolean isChecked() {
		return checkBox.isSelected();
	}

	@Override
	public void setVisible(boolean e) {
		String[] flags = ArchiveContext.current();
		AppContext3 context = AppContext3.getInstance();
		if(e) {
			if(context != null) {
				context.register(this);
			}
			// getLocationOnScreen throws for a component that isn't showing, so without a visible
			// owner no popup is built, though the panel stays registered.
			if(owner == null || !owner.isVisible()) {
				return;
			}

			Point pos = owner.getLocationOnScreen();
			popup = new JPopupMenu();
			popup.add(this);
			popup.show(owner, pos.x + 5, pos.y + 5);
			popup.addPopupMenuListener(new SettingsPopupListener(this));
			if (flags != null) {
				return;
			}
		}
		// Hiding path: unregisters from AppContext3 and closes any popup.
		if(context != null) {
			context.unregister(this);
		}
		if(popup != null) {
			popup.setVisible(false);
		}
	}

	@Override
	public boolean handleKey(KeyEvent e) {
		// Escape returns false and every other key returns true.
		switch(e.getKeyCode()) {
			case KeyEvent.VK_ESCAPE:
				return false;
		}
		return true;
	}

	/**
	 * Interned strings for the border title, MigLayout constraints, component labels and the
	 * initial text field value, filled once at class load.
	 */
	private static final String[] strings;

	static {
		String[] decoded = new String[13];
		java.util.Arrays.fill(decoded, "");
		int count = decodeStrings(decoded, 0, "", '\r', 63);
		decodeStrings(decoded, count, "", '\u0012', 63);
		strings = decoded;
	}

	// Decodes length-prefixed segments of source, XOR'ing each char with the key and a position mask
	private static int decodeStrings(String[] out, int count, String source, int segmentLength, int key) {
		if (source.isEmpty()) {
			return count;
		}
		int length = source.length();
		int index = 0;
		while (true) {
			char[] chars = source.substring(index, index + segmentLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 86;
						break;
					case 2:
						mask = 124;
						break;
					case 3:
						mask = 40;
						break;
					case 4:
						mask = 30;
						break;
					case 5:
						mask = 21;
						break;
					default:
						mask = 8;
						break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			out[count++] = new String(chars).intern();
			index += segmentLength;
			if (index >= length) {
				return count;
			}
			segmentLength = source.charAt(index);
			index++;
		}
	}
}
