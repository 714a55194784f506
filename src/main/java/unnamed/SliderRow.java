/*
 * Swing notification row that lays out a label header, an action button, a wrapping text area and
 * a ProgressPanel in a MigLayout panel, adding a details button on the first addDetail. Text,
 * label and progress changes ask the ReporterFactory controller to refresh, and the same
 * controller supplies the button's listener and handles unregister. The row also keeps a list of
 * string items, a stored value and a timestamp for measuring elapsed time. Captions and layout
 * constraints come from the static strings table.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EtchedBorder;

import net.miginfocom.swing.MigLayout;

public class SliderRow implements ParserContext, NotificationRow
{
	/**
	 * Longest label setLabelText accepts unchanged.
	 */
	public static final int MAX_TEXT_LENGTH=65;
	private List<String> items=new ArrayList<>();
	/**
	 * Epoch milliseconds set by touch(), from which getElapsed measures.
	 */
	protected long timestamp;
	@NotNull
	private ReporterFactory controller;
	@Nullable
	private StringListStore detail;
	private JPanel panel=new JPanel();


	@NotNull
	private final ProgressPanel slider;
	private JTextArea textArea;
	private static final NotificationType rowType;
	/**
	 * Negative means unset; getValue reports any negative value as -1.
	 */
	private int value=-1;
	private JButton button;
	@Nullable
	private JButton detailButton;
	private JLabel label;
	private static final String[] strings;

	static {
		// Fills the 14-slot strings table from two encoded sources in turn, each with its own
		// starting chunk length and key; all slots are pre-filled first, and rowType is fixed to
		// PROGRESSBAR.
		String[] decoded = new String[14];
		int count = 0;
		String encoded = "";
		int encodedLength = encoded.length();
		char chunkLength = '\u001a';
		int offset = -1;
		int key = 112;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 118;
					break;
				case 1:
					mask = 11;
					break;
				case 2:
					mask = 48;
					break;
				case 3:
					mask = 29;
					break;
				case 4:
					mask = 34;
					break;
				case 5:
					mask = 100;
					break;
				default:
					mask = 127;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(offset);
				continue;
			}
			// After the first source ends, the loop restarts once on the second one; lastPart
			// makes the end of that second source stop the loop.
			if (lastPart) {
				break;
			}
			// switch over to the second encoded part
			encoded = "";
			encodedLength = encoded.length();
			chunkLength = '\u0019';
			offset = -1;
			key = 80;
			lastPart = true;
		}
		strings = decoded;
		rowType = NotificationType.PROGRESSBAR;
	}

	public ReporterFactory getController() {
		return controller;
	}
	@Nullable
	@Override
	public StringListStore getDetail()
	{
		return detail;
	}
	/**
	 * Controller must be non-null, because it supplies the button's listener for this row. The
	 * label and text area are created before they are added to the panel, and touch() at the end
	 * starts the elapsed-time clock.
	 */
	public SliderRow(ReporterFactory controller)
	{
		this.label= new JLabel(strings[1]);
		this.controller=controller;
		this.items.add(strings[5]);
				Box headerBox=Box.createHorizontalBox();
				headerBox.setBorder(new EtchedBorder(EtchedBorder.LOWERED,null,null));
				headerBox.add(label);
		panel.setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
		this.textArea=new JTextArea();
		textArea.setLineWrap(true);
		textArea.setMinimumSize(new Dimension(300, 0));
		textArea.setWrapStyleWord(true);
		textArea.setText(strings[7]);
		textArea.setOpaque(false);
		this.slider=new ProgressPanel();
		// Empty layout constraints; the column and row constraints come from strings.
		panel.setLayout(new MigLayout("", strings[0],strings[8]));

		panel.add(headerBox, strings[13]);
		this.button=new JButton();
		panel.add(button, strings[10]);
		button.addActionListener(controller.createListener(this));

		panel.add(this.textArea, strings[4]);
		panel.add(slider, strings[12]);
		touch();
	}
	@Override
	public void setValue(int value) { this.value=value; }
	@Override
	public int getValue() { return this.value < 0 ? -1 : this.value; }
	@Override
	public String getLabelText() { return this.label.getText(); }
	@Override
	public NotificationType getRowType() { return rowType; }
	@Override
	public void setText(@Nullable String text) {
		// Null text clears the area instead of failing.
		if(text==null) {
			text="";
		}
		textArea.setText(text);
		refreshLayout();
		}
	@Override
	public void setLabelText(String text) {
		// Anything longer than MAX_TEXT_LENGTH is cut to one char fewer, e.g. a 70-char label
		// becomes 64 chars, while a 65-char label stays whole.
		if(text.length()>MAX_TEXT_LENGTH) {
			text=text.substring(0, MAX_TEXT_LENGTH-1);
		}
		label.setText(text);
		refreshLayout();
	}
	@Override
	public boolean setProgress(@Nullable Float progress) {
		int[] flagArray = FlagUtil.getFlagArray();
		// Returns false only for null; any other value reaches the slider and triggers a
		// controller refresh.
		if (progress == null)
			return false; 
		// A negative value hides the slider only when FlagUtil has no flag array; with an array it
		// falls through to the else branch below, which shows the slider.
		if (progress < 0.0F && flagArray == null) {
			slider.setVisible(false);
			slider.setProgress(progress);
			refreshLayout();
			return true;
		} 
		// Values at or above 100 are clamped, e.g. 130 becomes 100, and the finished slider stays
		// visible only when a flag array exists.
		if (progress >= 100.0F) {
			progress = 100.0F;
			slider.setVisible(flagArray != null);
		} else {
			slider.setVisible(true);
		} 
		slider.setProgress(progress);
		refreshLayout();
		return true;
	}
	@Override
	public float getProgress() { return this.slider.getProgress(); }
	@Override
	public void reset() {
		// After the default reset the slider is hidden, and the details button is shown only when
		// stored details are non-empty.
		ParserContext.super.reset();
		slider.setVisible(false);
		if(this.detailButton!=null && getDetail()!=null) {
			this.detailButton.setVisible(!getDetail().isEmpty());
		}
	}
	@Override
	public JPanel render(DisplayMode displayMode) {
		int[] flagArray = FlagUtil.getFlagArray();
		// HOVER clears the button's text and icon; without a flag array it stops there, otherwise
		// it falls into LIST, which sets a 16-pixel icon. Modes without a case leave the button
		// unchanged.
		switch (displayMode) {
		case HOVER:
			getButton().setText("");
			getButton().setIcon(null);
			if (flagArray == null)
						break;
		case LIST:
			getButton().setText("");
			getButton().setIcon(IconLoader.loadIconFromDir(strings[3], strings[11], 16));
					break;
		}
		panel.setBorder(new CompoundBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED),
				BorderFactory.createEmptyBorder(1, 5, 0, 5)));
		
		
		panel.getPreferredSize();
		
		// The width is capped two pixels below the mode's width and the height at the preferred
		// height, e.g. a mode width of 300 gives a maximum width of 298.
		panel.setMaximumSize(new Dimension(displayMode.getWidth()-2,(int)panel.getPreferredSize().getHeight()));
		
		panel.setAlignmentX(0f);
		return panel;
	
	}

	@Override
	public void refreshLayout() {
		// Layout refresh is delegated to the controller rather than done on this panel.
		controller.refresh();
	}
	@Override
	public AbstractButton getButton() { return this.button; }
	@Override
	public List<String> getItems() { return this.items; }
	@Override
	public void addItem(String item) { items.add(item); }
	@Override
	public void addItems(String[] items) { Collections.addAll(this.items, items); }
	@Override
	public
	void removeItem(String item) {
		// List.remove drops only the first equal entry, so duplicates remain.
		items.remove(item);
	}

	@Override
	public
	void removeItems(String[] items) {
		FlagUtil.getFlagArray();
		for (String s : items) {

			// Each given string removes only one matching occurrence.
			this.items.remove(s);
		}
	}

	@Override
	public
	ProgressPanel getSlider() {
		return slider;
	}

	@Override
	public	void unregister() {
		this.controller.unregister(this);
	}
	@Override
	public void addDetail(String title, String content) {
		// A new store is created whenever none exists, including after clearDetail.
		if (this.detail == null) {
			this.detail = new StringListStore();
			ensureDetailButton();
		}
		this.detail.add(title, content);
		ensureDetailButton();

	}

	/**
	 * Returns true only when it creates and adds the button; once the button exists, every later
	 * call returns false. The listener reads the label text and details at click time, so the
	 * dialog shows their current contents.
	 */
	protected boolean ensureDetailButton() {
		if (this.detailButton != null) {
			return false;
		}
		this.detailButton = new JButton(strings[6]);
		panel.add(this.detailButton, strings[2]);

		this.detailButton.addActionListener(event -> {
			ReportDialog dlg=new ReportDialog(AbstractUi.getInstance().getMainFrame(), strings[9], SliderRow.this.label.getText(), SliderRow.this.detail.toText());
			dlg.setVisible(true);
		});
		return true;
	}

	@Override
	public
	void clearDetail() {
		// The button is hidden but kept, so a later addDetail does not add a second one.
		this.detail = null;
		if (this.detailButton != null) {
			this.detailButton.setVisible(false);
		}
	}
	@Override
	public final void touch() {
		// Final, so the call from the constructor cannot run subclass code.
		timestamp = System.currentTimeMillis();
	}

	@Override
	public long getTimestamp() {
		return timestamp;
	}

	@Override
	public long getElapsed() {
		// E.g. touched at 1000 and read at 1500, this gives 500.
		return System.currentTimeMillis() - timestamp;
	}

}
