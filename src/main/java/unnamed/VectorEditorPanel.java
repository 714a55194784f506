package unnamed;

import app.math.PointD3;

import java.awt.Insets;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JToggleButton;
import javax.swing.SpinnerNumberModel;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;

import net.miginfocom.swing.MigLayout;

public class VectorEditorPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private static float step;

	private SpinnerNumberModel createModel() {
		SpinnerNumberModel model = new SpinnerNumberModel(Float.valueOf(0.0f), null, null, Float.valueOf(step));
		model.addChangeListener(this::onModelChanged);
		return model;
	}

	private String             title = "";
	private EmptyBorder      padding = new EmptyBorder(0, 5, 0, 0);
	private TitledBorder      border;
	private JSpinner        xSpinner;
	private JSpinner        ySpinner;
	private JSpinner        zSpinner;
	private JToggleButton toggleButton;
	private JPanel         innerPanel;
	private final List<Consumer<PointD3>> listeners;

	private static final String[] strings;

	static {
		String[] decoded = new String[19];
		int count = 0;
		String source = "";
		int sourceLength = source.length();
		char partLength = '\u0005';
		int position = -1;
		int key = 111;
		boolean lastSource = false;

		// each part is xor-ed with the key and a salt chosen by the character's position
		java.util.Arrays.fill(decoded, "");
		if (source.length() > 0)
		while (true) {
			position++;
			char[] chars = source.substring(position, position + partLength).toCharArray();
			int index = 0;
			do {
				int salt;
				switch (index % 7) {
					case 0:
						salt = 113;
						break;
					case 1:
						salt = 93;
						break;
					case 2:
						salt = 100;
						break;
					case 3:
						salt = 4;
						break;
					case 4:
						salt = 108;
						break;
					case 5:
						salt = 70;
						break;
					default:
						salt = 86;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ salt));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();

			if ((position += partLength) < sourceLength) {
				partLength = source.charAt(position);
				continue;
			}
			if (lastSource) {
				break;
			}
			source = "";
			sourceLength = source.length();
			partLength = '\u0002';
			position = -1;
			key = 60;
			lastSource = true;
		}

		strings = decoded;
		step = 0.5f;
	}

	public VectorEditorPanel(String title, boolean hasIcon) {
		int[] flags = ComponentHandler.getFlags();
		this.border = new TitledBorder(null, strings[0], 4, 2, null, null);
		this.listeners = new CopyOnWriteArrayList<Consumer<PointD3>>();
		this.setTitle(title);
		this.setLayout(new MigLayout(strings[18], strings[6], ""));
		this.innerPanel = new JPanel();
		this.innerPanel.setLayout(new MigLayout(strings[3], strings[7], strings[17]));
		this.add(this.innerPanel, strings[9]);
		JLabel label = new JLabel("");
		this.innerPanel.add(label, strings[10]);
		label.setBorder(new CompoundBorder(label.getBorder(), this.padding));
		this.xSpinner = new JSpinner();
		this.innerPanel.add(this.xSpinner, strings[11]);
		this.xSpinner.setModel(this.createModel());
		label = new JLabel("");
		label.setBorder(new CompoundBorder(label.getBorder(), this.padding));
		this.innerPanel.add(label, strings[12]);
		this.ySpinner = new JSpinner();
		this.innerPanel.add(this.ySpinner, strings[15]);
		this.ySpinner.setModel(this.createModel());
		label = new JLabel("");
		label.setBorder(new CompoundBorder(label.getBorder(), this.padding));
		this.innerPanel.add(label, strings[2]);
		this.zSpinner = new JSpinner();
		this.innerPanel.add(this.zSpinner, strings[13]);
		this.zSpinner.setModel(this.createModel());
		this.toggleButton = new JToggleButton("");
		if (hasIcon) {
			this.toggleButton.setToolTipText(strings[8]);
			int iSize = 16;
			String iconName = strings[1];
			URL iconUrl = ResourceLoader.getPrefixedUrl(
					new StringBuilder(String.valueOf(iconName)).append(strings[4]).toString());
			this.toggleButton.setIcon(EnvironmentUtil.loadIcon(iconUrl, iSize));
			iconUrl = ResourceLoader.getPrefixedUrl(
					new StringBuilder(String.valueOf(iconName)).append(strings[5]).toString());
			this.toggleButton.setSelectedIcon(EnvironmentUtil.loadIcon(iconUrl, iSize));
			iconUrl = ResourceLoader.getPrefixedUrl(
					new StringBuilder(String.valueOf(iconName)).append(strings[16]).toString());
			this.toggleButton.setRolloverIcon(EnvironmentUtil.loadIcon(iconUrl, iSize));
			this.toggleButton.setMargin(new Insets(-2, 0, -2, 0));
			this.innerPanel.add(this.toggleButton, strings[14]);
		}
		if (flags == null) {
			int instanceCount = Counter.getCount();
			instanceCount++;
			Counter.setCount(instanceCount);
		}
	}

	public boolean addListener(Consumer<PointD3> listener) {
		return this.listeners.add(listener);
	}

	public boolean removeListener(Consumer<PointD3> listener) {
		return this.listeners.remove(listener);
	}

	private void onModelChanged(ChangeEvent evt) {
		Iterator<Consumer<PointD3>> iterator = this.listeners.iterator();
		int[] flags = ComponentHandler.getFlags();

		boolean first;
		if (flags == null) {
			first = false;
		} else {
			first = true;
		}

		while (true) {
			if (first) {
				if (!iterator.hasNext()) {
					break;
				}

				first = false;
			} else {
				final Consumer<PointD3> listener = iterator.next();
				listener.accept(this.getVector());
				first = true;
			}
		}
	}

	public VectorEditorPanel(String title) {
		this(title, true);
	}

	private void setTitle(String newTitle) {
		int[] flags = ComponentHandler.getFlags();
		this.title = newTitle == null ? "" : newTitle;

		if (!this.title.equals("")) {
			this.border.setTitle(this.title);
			this.setBorder(this.border);
		} else {
			this.title = "";
			this.setBorder(null);

			if (flags == null) {
				this.border.setTitle(this.title);
				this.setBorder(this.border);
			}
		}

		this.revalidate();
	}

	private float readSpinner(JSpinner model) {
		if (model == null)
			return 0f;
		Number val = (Number) model.getValue();
		return val.floatValue();
	}

	public PointD3 getVector() {
		float vx = readSpinner(this.xSpinner);
		float vy = readSpinner(this.ySpinner);
		float vz = readSpinner(this.zSpinner);
		return new PointD3(vx, vy, vz);
	}

	public void setVector(PointD3 newPoint) {
		if (newPoint == null) {
			newPoint = new PointD3(0.0, 0.0, 0.0);
		}
		this.xSpinner.setValue(Double.valueOf(newPoint.getX()));
		this.ySpinner.setValue(Double.valueOf(newPoint.getY()));
		this.zSpinner.setValue(Double.valueOf(newPoint.getZ()));
	}
}
