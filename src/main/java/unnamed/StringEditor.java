/*
 * Edits a string-like value through a Swing component chosen by the converter model: a text
 * component for plain, multiline and log strings, a file chooser field for path and hyperpath
 * values, and a label for anything else. createComponent builds that component and stores a
 * StringChannel in binding, which pushValue and getDefaultValue then use, so both need
 * createComponent to have run first. parseValue turns edited text into a Path or Browser by the
 * same converter, readValue turns the raw value back into text, and change events from the
 * component call refresh.
 */
package unnamed;

import java.awt.event.FocusListener;
import java.net.URI;
import java.nio.file.Path;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.text.JTextComponent;

public class StringEditor extends Result2<String> {
	
	/**
	 * Set by createComponent to an EditorBinding over the text component or to the
	 * FileChooserField itself; it stays null until then, and also for unsupported converters.
	 */
	StringChannel binding;
	boolean ready;

	public StringEditor(ComponentContext owner) { super(owner); }

	@Override
	protected void updateTooltip(TypedValue2 holder) {
		super.updateTooltip(holder);
		// After the superclass update, the current value is read back with get and handed to
		// accept.
		String value = get();
		accept(value);
	}
	
	@Override
	public void pushValue(String value) {
		binding.accept(value);
	}

	
	@Override
	Object parseValue(String value) {
		// PATH yields a Path through Browser, HYPERPATH yields the Browser itself typed for URI,
		// and the three string kinds return the text unchanged.
		Model converter = getConverter();
		converter: switch (converter) {
			case PATH:
				return new Browser(value, Path.class).toPath();
			case HYPERPATH:
				return new Browser(value, URI.class, true);
			case STRING:
			case STRING_MULTILINE:
			case STRING_LOG:
				return value;
			default:
				// An unknown converter is only logged, then falls through so the unparsed text is
				// still returned.
				Log.LOGGER.warn((new StringBuilder(messages[2])).append(getConverter()).toString());
		}
		return value;
	}
	

	@Override
	protected String readValue() {
		// A String raw value is returned as is, any other non-null value through toString, and
		// null stays null.
		Object val = getRawValue();
		boolean isString = val instanceof String;
		if (isString) {
			return (String) val;
		}
		else if (val!=null) {
			return val.toString();
		}
		return null;
	}

	/**
	 * Both listeners are shared by every component this editor builds.
	 */
	private FocusListener focusListener = new EditorFocusListener(this);
	KeyHandler changeListener = new EditorChangeListener(this);
	private static final String[] messages;

	@Override
	protected JComponent createComponent() {
		final int debug = LayoutSpec.getDebugLevel();
		JTextComponent tc;
		JComponent c = null;
		ComponentHandler probe;
		Model converter = getConverter();

		String stringValue;
		switch (converter) {
		case STRING:
		case STRING_MULTILINE:
		case STRING_LOG : 
			
			BaseWidget plot = this.getOwner();
			ComponentContext context;

			// Use the owner's text component when available, otherwise log and fall back to a plain text field
			resolve: {
				if (plot instanceof ComponentContext) {
					context = (ComponentContext) plot;
					tc = context.probe.getTextComponent();
					if (debug != 0)
						break resolve;
				}
				String errorMessage = plot.getLayout() + messages[3];
				Log.LOGGER.error(errorMessage);
				tc = new JTextField( messages[1] );
			}

			// Only ENABLED counts as editable here; READ_ONLY and any other mode take the
			// read-only branch.
			boolean state = getState() == AccessMode.ENABLED;

			border: {
				if (state) {
					tc.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					if (debug != 0)
						break border;
				}
				if ((getConverter() != Model.STRING)) { 
					tc.setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
					if (debug == 0)
						tc.setBorder(BorderFactory.createLineBorder(tc.getDisabledTextColor()));
				} else tc.setBorder(BorderFactory.createLineBorder(tc.getDisabledTextColor()));
				// In that branch the text stays enabled but cannot be edited.
				tc.setEditable(false); 
				tc.setEnabled(true);
			}

			// The listeners go on the text component itself, before the binding wraps it.
			tc.addFocusListener(focusListener);
			installListeners(tc);
			UiStyles.addTextChangeListener(tc, this::onChange, true);
			this.binding = new EditorBinding(this, tc);
			
			probe = null;
			// The probe is attached only when the owner is a ComponentContext with a non-null
			// probe.
			if (plot instanceof ComponentContext) 
					probe = ((ComponentContext) plot).probe;
			if (probe != null)
				probe.attach(tc);
			
			// Any non-ENABLED state ends up non-editable here, whichever path the border block
			// took.
			if (tc.isEditable() && getState() != AccessMode.ENABLED)
				 tc.setEditable(false);
			stringValue = getStringValue();
			tc.setToolTipText(stringValue);
			c = tc;
			// Multiline and log text is wrapped in a borderless scroll pane, so the returned
			// component is the pane rather than the text component.
			if(getConverter() == Model.STRING_MULTILINE || getConverter() == Model.STRING_LOG) {
				JScrollPane scrollPane = new JScrollPane(tc);
				scrollPane.setBorder(null);
				c = scrollPane;
			}
			break;
		case HYPERPATH:
		case PATH:
			Browser rv = ColorUtils.toBrowser(getRawValue());
			FileChooserField fc  = new FileChooserField(rv, getStringValue());
			
			access: {
				// READ_ONLY makes the field neither editable nor enabled; any other mode that is
				// not ENABLED disables it.
				if (getOwner().createModel() == AccessMode.READ_ONLY) {
					fc.setEditableAndEnabled(false);
					if (debug != 0)
						break access;
				}
				if (getOwner().createModel() != AccessMode.ENABLED)
					fc.setEnabled(false);
			}

			fc.addChangeListener(this::onChange);
			fc.addFocusListener(focusListener);
			installListeners(fc.textField);
			this.binding = fc;
			fc.setValue(rv);
			c = fc;
			break;
		default:
			// The converter name is appended to the label text, and binding is left unset for this
			// case.
			c = new JLabel(messages[0] + getConverter());
		}
	
		return c;
	}
	
	private void onChange(ChangeEvent e) {
		// Each change from the text or chooser re-runs the editor's refresh.
		refresh();
	}

	
	@Override
	public String getDefaultValue() {
		// Reads the live value from whichever binding createComponent installed.
		return binding.get();
	}
	static {
		// decode the message table
		String[] decoded = new String[4];
		int count = 0;
		String source = "";
		int sourceLength = "".length();
		char chunkLength = '\r';
		int position = -1;
		int key = 43;
		boolean secondPart = false;
		java.util.Arrays.fill(decoded, "");
		if (source.length() > 0)
		while (true) {
			position++;
			char[] chars = source.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 71;
						break;
					case 1:
						mask = 73;
						break;
					case 2:
						mask = 6;
						break;
					case 3:
						mask = 11;
						break;
					case 4:
						mask = 117;
						break;
					case 5:
						mask = 62;
						break;
					default:
						mask = 66;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < sourceLength) {
				chunkLength = source.charAt(position);
				continue;
			}
			if (secondPart)
				break;
			source = "";
			sourceLength = "".length();
			chunkLength = '1';
			position = -1;
			key = 36;
			secondPart = true;
		}
		// Assigned once; createComponent reads indexes 0, 1 and 3, and parseValue reads index 2.
		messages = decoded;
	}
}
