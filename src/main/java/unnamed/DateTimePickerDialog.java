package unnamed;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

import net.miginfocom.swing.MigLayout;

import org.jdesktop.swingx.JXDatePicker;

public class DateTimePickerDialog extends JDialog {
	
	public static final int MODE_DATE = 0;
	public static final int MODE_TIME = 1;
	public static final int MODE_DATE_TIME = 2;
	
	private boolean confirmed;
	private Calendar calendar;
	
	private JSpinner hourSpinner;
	private JSpinner minuteSpinner;
	private JSpinner secondSpinner;
	private JXDatePicker datePicker;
	
	public DateTimePickerDialog(final int mode) {
		this(mode, new Date());
	}
	
	public DateTimePickerDialog(final int mode, final boolean visible) {
		this(mode, new Date(), visible);
	}
	
	public DateTimePickerDialog(final int mode, final Date date) {
		this(mode, date, true);
	}
	
	public DateTimePickerDialog(final int mode, final Date date, final boolean visible) {
		super();
		final int[] flags = FlowState.get();
		confirmed = false;
		// the title also depends on the flow flags
		titles: {
			if (mode == MODE_DATE) {
				setTitle(strings[18]);
				if (flags != null) {
					break titles;
				}
			}
			if (mode == MODE_TIME) {
				setTitle(strings[13]);
				if (flags == null) {
					setTitle(strings[15]);
				}
			} else {
				setTitle(strings[15]);
			}
		}
		setModal(true);
		final JPanel contentPanel = new JPanel();
		contentPanel.setLayout(new MigLayout("", strings[22], strings[11]));
		setContentPane(contentPanel);
		final JPanel dateTimePanel = new JPanel();
		contentPanel.add(dateTimePanel, strings[20]);
		new JButton(strings[9]);
		dateTimePanel.setLayout(new MigLayout("", strings[12], strings[3]));
		dateTimePanel.setBorder(new TitledBorder(new EtchedBorder(EtchedBorder.LOWERED, Color.DARK_GRAY, null)
			, strings[2], TitledBorder.CENTER, TitledBorder.TOP, null, null));
		calendar = Calendar.getInstance();
		calendar.setTime(date);
		
		final JPanel datePanel = new JPanel();
		datePicker = new JXDatePicker();
		datePicker.setDate(calendar.getTime());
		datePicker.setFormats(new DateFormat[]{new SimpleDateFormat(strings[16])});
		datePanel.add(datePicker);
		if (mode != MODE_TIME) {
			dateTimePanel.add(datePanel, strings[4]);
		}
		
		final JPanel timePanel = new JPanel();
		timePanel.setLayout(new FlowLayout(FlowLayout.CENTER));
		timePanel.add(new JLabel(strings[10]));
		final HourSpinnerModel hourModel = new HourSpinnerModel(this, calendar.get(Calendar.HOUR_OF_DAY));
		hourSpinner = new JSpinner(hourModel);
		timePanel.add(hourSpinner);
		timePanel.add(new JLabel(strings[5]));
		final MinuteSpinnerModel minuteModel = new MinuteSpinnerModel(this, calendar.get(Calendar.MINUTE));
		minuteSpinner = new JSpinner(minuteModel);
		timePanel.add(minuteSpinner);
		timePanel.add(new JLabel(strings[6]));
		final SecondSpinnerModel secondModel = new SecondSpinnerModel(this, calendar.get(Calendar.SECOND));
		secondSpinner = new JSpinner(secondModel);
		timePanel.add(secondSpinner);
		if (mode != MODE_DATE) {
			dateTimePanel.add(timePanel, strings[8]);
		}
		
		final JPanel buttonPanel = new JPanel();
		contentPanel.add(buttonPanel, strings[14]);
		{
			final JButton okButton = new JButton(strings[1]);
			okButton.addActionListener(e -> {
				confirmed = true;
				final Calendar tmp = Calendar.getInstance();
				tmp.setTime(datePicker.getDate());
				calendar.set(tmp.get(Calendar.YEAR), tmp.get(Calendar.MONTH), tmp.get(Calendar.DATE),
					((Number) hourSpinner.getValue()).intValue(),
					((Number) minuteSpinner.getValue()).intValue(),
					((Number) secondSpinner.getValue()).intValue()
				);
				dispose();
			});
			buttonPanel.setLayout(new MigLayout("", strings[7], strings[21]));
			buttonPanel.add(okButton, strings[19]);
		}
		
		final JButton cancelButton = new JButton(strings[0]);
		cancelButton.addActionListener(e -> {
			confirmed = false;
			dispose();
		});
		buttonPanel.add(cancelButton, strings[17]);
		
		pack();
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		setLocation((screenSize.width - getWidth()) / 2, (screenSize.height - getHeight()) / 2);
		setAlwaysOnTop(true);
		setVisible(visible);
		if (FlowCheck.pickerValue() != 0) {
			FlowState.set(new int[4]);
		}
	}
	
	public boolean isConfirmed() {
		return confirmed;
	}
	
	public Date getSelectedDate() {
		return calendar.getTime();
	}

	/** The picked date, live: setting its time shows that time in the pickers, and its time is the one picked. */
	public Date getDate() {
		return new Date(calendar.getTimeInMillis()) {
			private static final long serialVersionUID = 1L;

			@Override
			public void setTime(long time) {
				super.setTime(time);
				calendar.setTimeInMillis(time);
				datePicker.setDate(calendar.getTime());
				hourSpinner.setValue(calendar.get(Calendar.HOUR_OF_DAY));
				minuteSpinner.setValue(calendar.get(Calendar.MINUTE));
				secondSpinner.setValue(calendar.get(Calendar.SECOND));
			}

			@Override
			public long getTime() {
				return calendar.getTimeInMillis();
			}
		};
	}
	
	private static final String[] strings;
	
	// decodes the string table, read in chunks from two encoded parts
	static {
		int index = 0;
		final String[] values = new String[23];
		String encoded = "";
		int length = encoded.length();
		char chunkLength = '\u0006';
		int position = -1;
		int key = 80;
		boolean lastPart = false;
		java.util.Arrays.fill(values, "");
		if (encoded.length() > 0)
		while (true) {
			position++;
			final char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int charIndex = 0;
			do {
				final int mask;
				switch (charIndex % 7) {
				case 0:
					mask = 6;
					break;
				case 1:
					mask = 108;
					break;
				case 2:
					mask = 50;
					break;
				case 3:
					mask = 122;
					break;
				case 4:
					mask = 82;
					break;
				case 5:
					mask = 72;
					break;
				default:
					mask = 98;
					break;
				}
				chars[charIndex] = (char) (chars[charIndex] ^ (key ^ mask));
				charIndex++;
			} while (charIndex < chars.length);
			values[index++] = new String(chars).intern();
			if ((position += chunkLength) < length) {
				chunkLength = encoded.charAt(position);
				continue;
			}
			if (lastPart) {
				break;
			}
			encoded = "";
			length = encoded.length();
			chunkLength = '\u0006';
			position = -1;
			key = 1;
			lastPart = true;
		}
		strings = values;
	}
	
}
