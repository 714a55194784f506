/*
 * Abstract base for tool windows that builds itself in a fixed order: window setup, icon, a
 * toolbar with an always-on-top radio button, the subclass view, toolbar placement, then sizing.
 * Showing or hiding the dialog registers or unregisters it with the key registry. Through that
 * registration, handleKey can swallow navigation keys while consumeNavKeys is set.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;
import app.image.Listener;
import app.image.ResourceCache;

import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;

import javax.swing.JDialog;
import javax.swing.JRadioButton;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

@Deprecated
@SuppressWarnings("serial")
public abstract class ToolbarDialog extends JDialog implements KeyHandler
{
	protected JToolBar toolBar;
	protected TabbedPanelBuilder dialogState;
	protected boolean consumeNavKeys = false;
	protected JRadioButton alwaysOnTopBox = null;
	
	/**
	 * Needs initToolBar to have run with true, since the button is only created there.
	 */
	public boolean isAlwaysOnTopSelected()
	{
		return alwaysOnTopBox.isSelected();
	}
	protected ToolbarDialog(Window parent, ConfigStore state)
	{
		this(parent, state, strings[1]);
	}
	/**
	 * initView runs after initToolBar, so subclasses can use toolBar and alwaysOnTopBox. It runs
	 * before addToolBar and layoutWindow, so pack sizes the finished content. Being called from
	 * this constructor, it runs before subclass field initialisers.
	 */
	protected ToolbarDialog(Window parent, ConfigStore state, @NotNull String icon)
	{
		super(parent);
		initWindow();
		loadIcon(icon);
		initToolBar(true);
		initView(state);
		addToolBar();
		layoutWindow();
	}
	private void loadIcon(String icon)
	{
		setIconImage(IconLoader.loadImage(icon));
	}
	protected void initWindow()
	{
		setAlwaysOnTop(false);
		addWindowFocusListener(new FocusStateListener(this));
		setTitle(strings[7]);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}
	protected void initToolBar(boolean alwaysOnTop)
	{
		toolBar = new JToolBar(SwingConstants.HORIZONTAL);
		toolBar.setFloatable(false);
		if (!alwaysOnTop) return;
		alwaysOnTopBox = ButtonFactory.createRadioButton(LocalizedText.EMPTY, ButtonFactory.toList(new String[] {
				strings[6], strings[8], strings[5], strings[2] }), strings[4], null,
				new AlwaysOnTopAction(this, ""), new LocalizedText(strings[0]), 32);
		// Starts matching the window's always-on-top state, which initWindow set to false.
		alwaysOnTopBox.setSelected(isAlwaysOnTop());
		toolBar.add(alwaysOnTopBox);
	}
	protected abstract void initView(ConfigStore state);
	protected void addToolBar()
	{
		getContentPane().add(strings[3], toolBar);
	}
	protected void layoutWindow()
	{
		pack();
		setLocationByPlatform(true);
		// The fixed size replaces the packed size, and centring on the parent overrides the
		// platform placement.
		setSize(500, 400);
		setLocationRelativeTo(getParent());
	}
	@Override
	public void setVisible(boolean b)
	{
		String[] columnNames = PlainTreeTable.getColumnNames();
		// Showing registers the dialog, but when the column names are present it is unregistered
		// straight away. Hiding unregisters it, and both happen before the superclass call.
		if (b)
		{
			AppContext3.getKeyRegistry().register(this);
			if (columnNames != null) AppContext3.getKeyRegistry().unregister(this);
		}
		else AppContext3.getKeyRegistry().unregister(this);
		super.setVisible(b);
	}
	@Override
	public boolean handleKey(KeyEvent e)
	{
		// Reports a key as handled only for arrow, Home and End keys while consumeNavKeys is set.
		if (!consumeNavKeys)
			return false;
		switch (e.getKeyCode())
		{
		case KeyEvent.VK_UP:
		case KeyEvent.VK_DOWN:
		case KeyEvent.VK_END:
		case KeyEvent.VK_HOME:
		case KeyEvent.VK_LEFT:
		case KeyEvent.VK_RIGHT:
			return true;
		default: return false;
		}
	}
	private static final String[] strings;

	// decodes the string table from its two encoded parts
	static {
		String[] decoded = new String[9];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int partLength = 28;
		int offset = -1;
		int salt = 56;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true)
		{
			// Two packed blocks are read in turn with different salts. Each char is XORed with the
			// salt and a key picked by its position mod 7, and each next part's length is the char
			// after the previous part.
			char[] chars = data.substring(++offset, offset + partLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
				case 0:
					key = 85;
					break;

				case 1:
					key = 33;
					break;

				case 2:
					key = 12;
					break;

				case 3:
					key = 125;
					break;

				case 4:
					key = 87;
					break;

				case 5:
					key = 111;
					break;

				default:
					key = 104;
					break;
				}
				chars[index] = (char) (chars[index] ^ (salt ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) < dataLength)
			{
				partLength = data.charAt(offset);
				continue;
			}
			if (lastPart)
				break;
			data = "";
			dataLength = data.length();
			partLength = 21;
			offset = -1;
			salt = 17;
			lastPart = true;
		}
		strings = decoded;
	}

}
