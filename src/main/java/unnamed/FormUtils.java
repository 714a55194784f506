/*
 * Builds Swing form rows for editing the translation part of a Matrix4 and for check-box groups
 * with three limit fields, and copies values between those rows and Vector6 records. It also
 * formats durations and dates, writes form values to a DataOutputStream, and computes rotation
 * matrices in a frame set by two vectors. Every layout constraint, label and format comes from the
 * static `strings` table, which the static block fills at class load. That block also sets the
 * static flag to true. The row builder, the value writer and both matrix methods read the flag
 * through isFlag or isDisabled.
 */
package unnamed;

import app.math.Matrix4;
import app.math.PointF3;
import app.math.Vec3f;

import java.io.DataOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

// Fonctions utiles pour générer, manipuler et stocker des formulaires

public class FormUtils {
	/**
	 * Fixed-size table of 39 texts used by position for layout constraints, labels, separators and
	 * date formats; assigned once at the end of the static block.
	 */
	private static final String[] strings;
	private static final String EMPTY = "";
	private static final String NEWLINE = "\n";

	/** The records an attached object offers, if it holds records; else null. */
	public static RecordSource getRecordSource(DataSource attachment) {
		return attachment instanceof RecordSource ? (RecordSource) attachment : null;
	}

	/** The node of the scene an attached object is, if it is one; else null. */
	public static Node4 asNode(DataSource attachment) {
		return attachment instanceof Node4 ? (Node4) attachment : null;
	}

	/**
	 * Truncates toward zero, not rounding, through the int cast: 1.23456 gives 1234 / 1000f =
	 * 1.234 and -1.23456 gives -1.234; beyond about ±2147483.647 the cast clamps to the int
	 * limits.
	 */
	public static float truncateToThousandths(double x) {
		return ((int) (x * 1000)) / 1000f;
	}

	/**
	 * Same as the full overload with difference labels shown.
	 */
	public static ValueEditorPanel addMeasureRow(JPanel panel, String rowLabel, String labelPrefix, Matrix4 defaultValue, AtomicInteger row) {
		return addMeasureRow(panel, rowLabel, labelPrefix, defaultValue, row, true);
	}

	/**
	 * Adds a title plus X, Y and Z fields taken from m03, m13 and m23 of defaultValue, each
	 * optionally with a difference label on the next grid row, and returns the widgets in a
	 * ValueEditorPanel. The caller's row counter is shared across calls and always advances by
	 * two. A null default leaves the fields and the difference labels without text.
	 */
	public static ValueEditorPanel addMeasureRow(JPanel panel, String rowLabel, String labelPrefix, Matrix4 defaultValue, AtomicInteger row, boolean showDiff) {
		boolean ib = isDisabled();

		ValueEditorPanel potm = new ValueEditorPanel();

		potm.titleLabel = new JLabel(rowLabel + EMPTY);
		potm.prefix = labelPrefix;
		potm.showDiff = showDiff;

		// Valeur en X, Y et Z
		panel.add(potm.titleLabel, strings[18] + row.get() + strings[15]);
		// Kept on the editor as the reference matrix next to the prefix and the diff setting.
		potm.original = defaultValue;

		potm.xField = new JTextField();

		boolean ia = ib;
		potm.xField.setColumns(10);
		// The field shows the truncated value, and the parse below reads that text back. The
		// difference is therefore truncated minus exact: m03 = 1.2345 gives field 1.234, a
		// difference near -0.0005, and a truncated display of 0.0.
		potm.xField.setText(defaultValue != null ? truncateToThousandths(defaultValue.m03) + EMPTY : EMPTY);
		panel.add(potm.xField, strings[8] + row.get() + strings[35]);
		if (showDiff) {
			// Différence
			potm.xDiffLabel = new JLabel();
			if (defaultValue != null) {
				float newPotmXField = Float.parseFloat(potm.xField.getText());
				// The prefix strings[16] is added only when the difference is zero or positive,
				// since negative numbers already print their own minus sign; Y and Z use
				// strings[32] for the same purpose.
				potm.xDiffLabel.setText(EMPTY + labelPrefix + strings[28] + ((newPotmXField - defaultValue.m03) >= 0 ? strings[16] : EMPTY) + truncateToThousandths(newPotmXField - defaultValue.m03) + EMPTY);
			}
			// The difference label sits one row below its field, in the same column constraint.
			panel.add(potm.xDiffLabel, strings[8] + (row.get() + 1) + strings[15]);
		}

		potm.yField = new JTextField();
		potm.yField.setColumns(10);
		potm.yField.setText(defaultValue != null ? truncateToThousandths(defaultValue.m13) + EMPTY : EMPTY);
		panel.add(potm.yField, strings[22] + row.get() + strings[15]);
		if (showDiff) {
			// Différence
			potm.yDiffLabel = new JLabel();
			if (defaultValue != null) {
				float newPotmYField = Float.parseFloat(potm.yField.getText());
				potm.yDiffLabel.setText(EMPTY + labelPrefix + strings[27] + ((newPotmYField - defaultValue.m13) >= 0 ? strings[32] : EMPTY) + truncateToThousandths(newPotmYField - defaultValue.m13) + EMPTY);
			}
			panel.add(potm.yDiffLabel, strings[22] + (row.get() + 1) + strings[15]);
		}

		potm.zField = new JTextField();
		potm.zField.setColumns(10);
		potm.zField.setText(defaultValue != null ? truncateToThousandths(defaultValue.m23) + EMPTY : EMPTY);
		panel.add(potm.zField, strings[12] + row.get() + strings[15]);
		if (showDiff) {
			// Différence
			potm.zDiffLabel = new JLabel();
			if (defaultValue != null) {
				float newPotmZField = Float.parseFloat(potm.zField.getText());
				potm.zDiffLabel.setText(EMPTY + labelPrefix + strings[0] + ((newPotmZField - defaultValue.m23) >= 0 ? strings[32] : EMPTY) + truncateToThousandths(newPotmZField - defaultValue.m23) + EMPTY);
			}
			panel.add(potm.zDiffLabel, strings[12] + (row.get() + 1) + strings[15]);
		}

		// Met à la ligne
		row.set(row.get() + 2);

		// ib was read at entry as the negation of the flag, so ia here is the flag value seen at
		// entry, and that value is written back.
		if ( Counter.getState() == 0) {
			ia = !ib;
			setFlag(ia);
		}

		return potm;
	}

	/**
	 * Defaults: empty limit fields, both boxes ticked, and limit controls placed on the panel.
	 */
	public static CheckBoxGroup addCheckRow(JPanel panel, String label, int row) {
		return addCheckRow(panel, label, row, EMPTY, EMPTY, EMPTY, true, true);
	}

	/**
	 * Creates a main check box, a secondary box, a label and three text fields. The label and
	 * fields start disabled whatever b and l are, and only the listeners below enable them. When l
	 * is false, the limit controls are built but never added to the panel.
	 */
	public static CheckBoxGroup addCheckRow(JPanel panel, String label, int row, String x, String y, String theta, boolean b, boolean l) {
		final CheckBoxGroup result = new CheckBoxGroup();

		result.label = label;

		result.primaryBox = new JCheckBox(label, false);
		result.primaryBox.setSelected(b);
		result.secondaryBox = new JCheckBox(strings[23], false);
		result.secondaryBox.setSelected(l);

		final JLabel limitsLabel = new JLabel(strings[17]);
		limitsLabel.setEnabled(false);
		result.firstField = new JTextField(x);

		// Alias of result used inside the listeners.
		final CheckBoxGroup crg = result;
		crg.firstField.setColumns(10);
		crg.firstField.setEnabled(false);
		crg.secondField = new JTextField(y);
		crg.secondField.setColumns(10);
		crg.secondField.setEnabled(false);
		crg.thirdField = new JTextField(theta);
		crg.thirdField.setColumns(10);
		crg.thirdField.setEnabled(false);
		//condition pour limiter
		result.secondaryBox.addActionListener(e -> {
			JCheckBox j = (JCheckBox) e.getSource();

			limitsLabel.setEnabled(j.isSelected());
			crg.firstField.setEnabled(j.isSelected());
			crg.secondField.setEnabled(j.isSelected());
			crg.thirdField.setEnabled(j.isSelected());
		});
		//activer/désactiver les checkbox
		result.primaryBox.addActionListener(e -> {
			JCheckBox j = (JCheckBox) e.getSource();

			result.secondaryBox.setEnabled(j.isSelected());
			result.secondaryBox.setSelected(false);
			if (!j.isSelected()) {
				limitsLabel.setEnabled(j.isSelected());

				result.firstField.setEnabled(j.isSelected());
				result.secondField.setEnabled(j.isSelected());
				result.thirdField.setEnabled(j.isSelected());
			}
		});

		panel.add(result.primaryBox, strings[2] + row + strings[19]);

		if (l) {
			panel.add(result.secondaryBox, strings[13] + row + strings[15]);
			panel.add(limitsLabel, strings[3] + row + strings[15]);

			panel.add(result.firstField, strings[25] + row + strings[15]);
			panel.add(result.secondField, strings[33] + row + strings[15]);
			panel.add(result.thirdField, strings[11] + row + strings[15]);
		}

		return result;
	}

	/**
	 * Does nothing if either argument is null. A field holding non-numeric text, an empty one
	 * included, makes parseFloat throw NumberFormatException before into is changed.
	 */
	public static void readRow(CheckBoxGroup from, Vector6 into) {
		if (from != null && into != null) {
			into.set(from.label, from.primaryBox.isSelected(), from.secondaryBox.isSelected(),
			Float.parseFloat(from.firstField.getText()), Float.parseFloat(from.secondField.getText()), Float.parseFloat(from.thirdField.getText()));
		}
	}

	/**
	 * Inverse of readRow; into must be non-null here. Numbers are written with plain float-to-text
	 * conversion, so readRow can parse them back.
	 */
	public static void writeRow(Vector6 v, CheckBoxGroup into) {
		into.primaryBox.setSelected(v.enabled);
		into.secondaryBox.setSelected(v.limited);
		into.firstField.setText((v.x + EMPTY));
		into.secondField.setText((v.y + EMPTY));
		into.thirdField.setText((v.theta + EMPTY));

		// Everything is disabled first and then re-enabled, so no earlier enable state survives.
		// The secondary box ends up enabled only when v.enabled is set, and the fields only when
		// v.enabled and v.limited are both set.
		into.secondaryBox.setEnabled(false);
		into.firstField.setEnabled(false);
		into.secondField.setEnabled(false);
		into.thirdField.setEnabled(false);

		if (v.enabled) {
			into.secondaryBox.setEnabled(true);
			if (v.limited) {
				into.firstField.setEnabled(true);
				into.secondField.setEnabled(true);
				into.thirdField.setEnabled(true);
			}
		}
	}

	/**
	 * Splits s by repeated division and remainder by the length of one day, hour, minute, second
	 * and millisecond as given by TimeUnit2.durationOf. For example, s equal to one day plus three
	 * hours gives days 1 and hours 3. Each part that comes out zero is left out, so a zero
	 * duration yields no parts.
	 */
	public static String formatDuration(long s) {
		long days = (long)(s / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.DAY));
		long daysRemain = (long)(s % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.DAY));
		long hours = (long)(daysRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.HOURS));
		long hoursRemain = (long)(daysRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.HOURS));
		long minutes = (long)(hoursRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MINUTES));
		long minutesRemain = (long)(hoursRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MINUTES));
		long seconds = (long)(minutesRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.SECONDS));
		long secondsRemain = (long)(minutesRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.SECONDS));
		long milliseconds = (long)(secondsRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MILLISECONDS));
		long millisecondsRemain = (long)(secondsRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MILLISECONDS));

		String r = EMPTY;

		r += days != 0 ? days + strings[31] : EMPTY;
		r += hours != 0 ? hours + strings[26] : EMPTY;
		r += minutes != 0 ? minutes + strings[34] : EMPTY;
		r += seconds != 0 ? seconds + strings[6] : EMPTY;
		r += milliseconds != 0 ? milliseconds + strings[21] : EMPTY;

		return r;
	}

	// Plus grande unité non nulle de la durée, secondes par défaut
	public static TimeUnit2 largestUnit(long s) {
		TimeUnit2 result = TimeUnit2.SECONDS;
		boolean flag = false;

		long days = (long)(s / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.DAY));
		long daysRemain = (long)(s % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.DAY));
		if (days != 0) {
			flag = true;
			result = TimeUnit2.DAY;
		}

		long hours = (long)(daysRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.HOURS));
		long hoursRemain = (long)(daysRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.HOURS));
		if (hours != 0 && !flag) {
			flag = true;
			result = TimeUnit2.HOURS;
		}

		long minutes = (long)(hoursRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MINUTES));
		long minutesRemain = (long)(hoursRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MINUTES));
		if (minutes != 0 && !flag) {
			flag = true;
			result = TimeUnit2.MINUTES;
		}

		long seconds = (long)(minutesRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.SECONDS));
		long secondsRemain = (long)(minutesRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.SECONDS));
		if (seconds != 0 && !flag) {
			flag = true;
			result = TimeUnit2.SECONDS;
		}

		long milliseconds = (long)(secondsRemain / TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MILLISECONDS));
		long millisecondsRemain = (long)(secondsRemain % TimeUnit2.durationOf(Integer.valueOf(1), TimeUnit2.MILLISECONDS));
		if (milliseconds != 0 && !flag) {
			result = TimeUnit2.MILLISECONDS;
		}

		return result;
	}

	/**
	 * Tries two SimpleDateFormat patterns with the French locale in turn. If both fail, it takes
	 * the second space-separated token and splits it on strings[37] into day, month and year, with
	 * the year prefixed by strings[38]. In that fallback only the date fields of into change, and
	 * input without a space throws ArrayIndexOutOfBoundsException.
	 */
	public static void parseDate(String s, Calendar into) {

		SimpleDateFormat format = new SimpleDateFormat(strings[29], Locale.FRANCE);
		Date date = new Date();

		try {
			date = format.parse(s);
		} catch (ParseException e) {
			format = new SimpleDateFormat(strings[5], Locale.FRANCE);
			try {
				date = format.parse(s);
			} catch (ParseException e1) {
				String noTime = s.split(" ")[1];

				int year = Integer.parseInt(strings[38] + noTime.split(strings[37])[2]);
				// Calendar months count from 0, hence the minus one.
				int month = Integer.parseInt(noTime.split(strings[37])[1]) - 1;
				int day = Integer.parseInt(noTime.split(strings[37])[0]);

				into.set(year, month, day);

				month = into.get(Calendar.MONTH);
				day = into.get(Calendar.HOUR_OF_DAY);
				year = into.get(Calendar.YEAR);
				day = into.get(Calendar.DAY_OF_MONTH);

				return;
			}
		}
		// A successful parse replaces the whole instant held by into, time of day included.
		into.setTime(date);
	}

	// Formate la date puis l'heure
	public static String formatDateTime(Calendar c) {
		String r = EMPTY;
		int month = c.get(Calendar.MONTH) + 1;
		int year = c.get(Calendar.YEAR);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		r += day < 10 ? EMPTY : EMPTY;
		r += day + EMPTY;
		r += month < 10 ? EMPTY : EMPTY;
		r += month + EMPTY;
		r += year;
		r += hour < 10 ? strings[1] : " ";
		r += hour + EMPTY;
		r += minute < 10 ? EMPTY : EMPTY;
		r += minute;
		return r;
	}

	/**
	 * Inverts the name-to-position map into a TreeMap keyed by position, so the names come out in
	 * ascending position order on one newline-ended line. Two names with the same position keep
	 * only the one seen last in HashMap order. writeBytes writes the low byte of each char.
	 * Failures are logged at debug level, and true is returned either way.
	 */
	public static boolean writeValues(DataOutputStream into, HashMap<String, Integer> v) {
		boolean flag = isDisabled();
		TreeMap<Integer, String> map = new TreeMap<>();

		// range les noms selon leur position
		Iterator<Map.Entry<String, Integer>> entries = v.entrySet().iterator();
		for (boolean skipCheck = flag; skipCheck || entries.hasNext(); skipCheck = false) {
			Map.Entry<String, Integer> entry = entries.next();
			map.put(entry.getValue(), entry.getKey());
		}

		try {
			String s = EMPTY;

			Iterator<Map.Entry<Integer, String>> it = map.entrySet().iterator();
			for (boolean skipCheck = flag; skipCheck || it.hasNext(); skipCheck = false) {
				Map.Entry<Integer, String> entry = it.next();
				int o = entry.getKey();
				String w = entry.getValue();

				s += w;
				s += EMPTY;
			}

			into.writeBytes(s + NEWLINE);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}

		return true;
	}

	/**
	 * Writes one line made of five table texts and a newline; errors are only logged, and the
	 * method always returns true.
	 */
	public static boolean writeHeader(DataOutputStream into) {

		try {


			String name = EMPTY;
			name += strings[20];
			name += EMPTY;
			name += strings[4];
			name += EMPTY;
			name += strings[9];
			name += EMPTY;
			name += strings[7];
			name += EMPTY;
			name += strings[24];
			name += EMPTY;
			name += NEWLINE;
			into.writeBytes(name);
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
		}

		return true;
	}

	/** Writes the head of a map file: the number of named values, then each name and its value as text. */
	public static boolean writeMapHeader(DataOutputStream into, Map<String, Object> values) {
		try {
			// The count goes first so a reader knows how many pairs follow. writeUTF stores each
			// text with a length prefix, null values become "null" through String.valueOf, and any
			// failure returns false, unlike the two writers above.
			into.writeInt(values.size());
			for (Map.Entry<String, Object> entry : values.entrySet()) {
				into.writeUTF(entry.getKey());
				into.writeUTF(String.valueOf(entry.getValue()));
			}
		} catch (Exception e) {
			Log.LOGGER.debug(Log.describe(e));
			return false;
		}

		return true;
	}

	/**
	 * Returns null when config is null. For a Node4 or AudioDevice it builds a Matrix4 from the
	 * entry under strings[10]. Otherwise each entry value must be a ConfigStore, or the cast
	 * throws ClassCastException, and its strings[30] entry is used. An empty entry set returns
	 * null.
	 */
	public static Matrix4 findSettings(ConfigStore config, DataSource target) {
		Matrix4 result = null;

		if (config == null) {
			return null;
		}

		if (target instanceof Node4 || target instanceof AudioDevice) {
			result = new Matrix4((Matrix4)config.get(strings[10]));
		} else {
			Set<Map.Entry<String, Object>> set = config.entries();

			if (set.size() > 1) {
				// Several entries trigger a warning on standard error, and then only the first in
				// iteration order is used.
				System.err.println(strings[14]);
			}

			// The loop stops after the first entry, because result is no longer null.
			for (Iterator<Map.Entry<String, Object>> it = set.iterator(); result == null && it.hasNext(); ) {
				Map.Entry<String, Object> e = it.next();

				result = new Matrix4((Matrix4)((ConfigStore)e.getValue()).get(strings[30]));
			}
		}

		return result;
	}

	/**
	 * A Node4 is returned as is, an Archive gives its first node after a warning when it holds
	 * more than one, and any other source gives null.
	 */
	public static Node4 toNode(DataSource theSource) {
		Node4 target = null;

		if (theSource instanceof Node4) {
			target = (Node4) theSource;
		} else if (theSource instanceof Archive) {
			Archive a = (Archive) theSource;

			if (a.size() > 1) {
				System.err.println(strings[36]);
			}

			target = a.firstNode();
		}

		return target;
	}

	/**
	 * Shared switch read by computeRotation and, through isDisabled, by other methods; the static
	 * block sets it to true.
	 */
	private static boolean flag = false;

	/**
	 * Returns a rotation in the xy plane about (x2, y2), with z left as identity. With dx, dy as
	 * the offsets and L their length, the final angle has sin = dx/L and cos = dy/L. While t stays
	 * at or below cutoff = (L - dy)/d and the flag is set, the angle depends on t. Example: p1 =
	 * (0,0), p2 = (3,4), d = 1 gives L = 5 and cutoff 1. At t = 0 the root is 3, sin is 0 and cos
	 * is 1, so the result is the identity. At t = 1 the root is 0, sin is 0.6 and cos is 0.8,
	 * which matches the final angle.
	 */
	public static Matrix4 computeRotation(double x1, double y1, double x2, double y2, double d, double t) {
		float px1 = (float) x1;
		boolean oldF = isFlag();
		float py1 = (float) y1;
		boolean f = oldF;
		float px2 = (float) x2;
		float py2 = (float) y2;
		float dist = (float) d;

		float xDiff = px2 - px1;
		float yDiff = py2 - py1;
		float length = (float) Math.sqrt(xDiff * xDiff + yDiff * yDiff);
		float cutoff = (length - yDiff) / dist;
		float sinTheta, cosTheta;

		Matrix4 result = new Matrix4();

		result.setIdentity();

		// jusqu'au seuil, l'angle dépend de t
		if (t <= cutoff) {
			// The root is the other leg of a right triangle with hypotenuse L and leg dy + t·d.
			// When that leg is longer than L, as for some negative t, the square root gives NaN.
			// The next line also divides by dx, so dx must be non-zero.
			float root = (float) Math.sqrt(length * length - (yDiff + t * dist) * (yDiff + t * dist));
			sinTheta = (yDiff * (xDiff - root) + (float) t * dist * xDiff) / (length * length);
			cosTheta = (sinTheta * yDiff + root) / xDiff;
			// With the flag cleared, the t-dependent angle is dropped and the final angle is used
			// at every t.
			if (!f) {
				sinTheta = xDiff / length;
				cosTheta = yDiff / length;
			}
		} else {
			sinTheta = xDiff / length;
			cosTheta = yDiff / length;
		}

		result.m00 = cosTheta;
		result.m01 = -sinTheta;
		result.m10 = sinTheta;
		result.m11 = cosTheta;

		// translation
		result.m03 = px2 * (1 - cosTheta) + py2 * sinTheta;
		result.m13 = py2 * (1 - cosTheta) - px2 * sinTheta;

		return result;
	}

	/**
	 * The rows of changeFrame are i, j and their cross product. Both points are projected onto the
	 * first two rows, the rotation is computed in that plane, and the product of the inverse
	 * frame, the rotation and the frame is returned, multiplied in that call order.
	 */
	public static Matrix4 computeFrameTransform(PointF3 rp1, PointF3 rp2, Vec3f i, Vec3f j, double d, double t, boolean mirror) {
		Vec3f i2 = i;
		Vec3f j2 = j;
		Vec3f k2 = Geometry2.cross(i2, j2);

		Matrix4 changeFrame = new Matrix4();

		changeFrame.setIdentity();
		boolean b = isDisabled();

		changeFrame.m00 = i2.x;
		changeFrame.m01 = i2.y;
		changeFrame.m02 = i2.z;
		changeFrame.m10 = j2.x;
		changeFrame.m11 = j2.y;
		changeFrame.m12 = j2.z;
		changeFrame.m20 = k2.x;
		changeFrame.m21 = k2.y;
		changeFrame.m22 = k2.z;

		Matrix4 invChangeFrame = new Matrix4(changeFrame);
		invChangeFrame.invert();

		double frameX1 = (changeFrame.m00 * rp1.x + changeFrame.m01 * rp1.y + changeFrame.m02 * rp1.z);
		double frameY1 = (changeFrame.m10 * rp1.x + changeFrame.m11 * rp1.y + changeFrame.m12 * rp1.z);
		double frameX2 = (changeFrame.m00 * rp2.x + changeFrame.m01 * rp2.y + changeFrame.m02 * rp2.z);
		double frameY2 = (changeFrame.m10 * rp2.x + changeFrame.m11 * rp2.y + changeFrame.m12 * rp2.z);

		// With mirror set the parameter runs backwards as 1 - t.
		Matrix4 rotTransform = computeRotation(frameX1, frameY1, frameX2, frameY2, d, !mirror ? t : 1 - t);

		if (mirror) {
			// The mirrored rotation is right-multiplied by the inverse of the rotation at t = 1.
			// At t = 0 this pairs R(1) with its inverse and so gives the identity.
			Matrix4 rotTransform2 = computeRotation(frameX1, frameY1, frameX2, frameY2, d, 1);
			Matrix4 invRotTransform2 = new Matrix4(rotTransform2);

			invRotTransform2.invert();

			rotTransform.mul(invRotTransform2);
		}

		Matrix4 invRotationMatrix = new Matrix4();

		invRotationMatrix.setIdentity();
		invRotationMatrix.mul(invChangeFrame);
		invRotationMatrix.mul(rotTransform);
		invRotationMatrix.mul(changeFrame);

		// b was read from isDisabled before the matrix work; when it was true, the shared Counter
		// count goes up by one.
		if ( b) {
			int temp = Counter.getCount();
			 ++temp;
			Counter.setCount(temp);
		}

		return invRotationMatrix;
	}


	public static void setFlag(boolean in) {
		flag = in;
	}


	public static boolean isFlag() {
		return flag;
	}


	/**
	 * Negation of the flag; since class loading sets the flag to true, it returns false until
	 * setFlag(false) is called.
	 */
	public static boolean isDisabled() {
		return !isFlag();
	}

	// Décode la table des chaînes
	static {
		// Every slot is pre-filled, so no entry is left null if decoding stops early or is
		// skipped.
		String[] decoded = new String[39];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		// Set during class initialization, before any public method can read the flag.
		setFlag(true);
		int partLength = 3;
		int pos = -1;
		java.util.Arrays.fill(decoded, "");
		// With no data the decoding loop is skipped and the pre-filled table is used as is.
		if (data.length() > 0)
		loop:
		while (true) {
			int key = 51;
			String part = data.substring(++pos, pos + partLength);
			int phase = -1;
			while (true) {
				char[] chars = part.toCharArray();
				int j = 0;
				do {
					int mask;
					switch (j % 7) {
						case 0:
							mask = 35;
							break;
						case 1:
							mask = 39;
							break;
						case 2:
							mask = 94;
							break;
						case 3:
							mask = 30;
							break;
						case 4:
							mask = 62;
							break;
						case 5:
							mask = 71;
							break;
						default:
							mask = 113;
							break;
					}
					// Each char is XORed with the current key combined with a mask that cycles
					// through seven values by position.
					chars[j] = (char) (chars[j] ^ (key ^ mask));
					j++;
				} while (j < chars.length);
				String s = new String(chars).intern();

				switch (phase) {
					case 0:
						decoded[count++] = s;
						if ((pos += partLength) < dataLength) {
							// The char right after a piece gives the length of the next piece.
							partLength = data.charAt(pos);
							break;
						}
						break loop;

					default:
						decoded[count++] = s;
						if ((pos += partLength) < dataLength) {
							partLength = data.charAt(pos);
							continue loop;
						}
						data = "";
						dataLength = data.length();
						partLength = 2;
						pos = -1;
						break;
				}
				// Pieces after the first source use a different key and phase 0, which ends the
				// loop once the data runs out.
				key = 77;
				part = data.substring(++pos, pos + partLength);
				phase = 0;
			}
		}
		// The final field is assigned only once the whole table has been built.
		strings = decoded;
	}
}
