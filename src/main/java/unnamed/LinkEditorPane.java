/*
 * Read-only HTML pane that turns hyperlink events into navigation for a DocumentView. Hovering a
 * marked link finds the matching filed item of the navigator's current node and records its index.
 * Activating a marked link sends a POV-window action for that item, and any other link is resolved
 * to a page and opened. A shared static flag changes the loop checks and whether both branches
 * run, and it flips after each event once Counter is non-zero.
 */
package unnamed;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.net.URL;
import java.util.Iterator;

import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.html.HTMLEditorKit;

@SuppressWarnings("serial")
public class LinkEditorPane extends JEditorPane implements HyperlinkListener,
		MouseListener, MouseMotionListener
{
	private DocumentView navigator = null;
	private HTMLEditorKit editorKit;
	/**
	 * Position of the hovered link's item in the current node's filed items, or -1 when none.
	 */
	private int hoveredIndex;

	public int getHoveredIndex()
	{
		return hoveredIndex;
	}
	public void setHoveredIndex(int hoveredIndex)
	{
		this.hoveredIndex = hoveredIndex;
	}
	public HTMLEditorKit getHtmlEditorKit()
	{
		return editorKit;
	}

	public LinkEditorPane(DocumentView navigator)
	{
		super();
		boolean flag = getFlag();
		editorKit = new HTMLEditorKit();
		hoveredIndex = -1;
		setEditorKit(editorKit);
		this.navigator = navigator;
		hoveredIndex = -1;
		addHyperlinkListener(this);
		addMouseMotionListener(this);
		addMouseListener(this);
		this.setEditable(false);
		setOpaque(true);
		if (flag)
			Counter.setCount(Counter.getCount() + 1);
	}

	@Override
	public void repaint(int x, int y, int width, int height)
	{
		// Any partial repaint request is widened to the component's full bounds.
		super.repaint(0, 0, getWidth(), getHeight());
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent e)
	{
		handleLink(e);
	}
	@Override
	public void mouseDragged(MouseEvent e)
	{}
	@Override
	public void mouseMoved(MouseEvent e)
	{}
	@Override
	public void mouseClicked(MouseEvent e)
	{}
	@Override
	public void mousePressed(MouseEvent e)
	{}
	@Override
	public void mouseReleased(MouseEvent e)
	{}
	@Override
	public void mouseEntered(MouseEvent e)
	{}

	@Override
	public void mouseExited(MouseEvent e)
	{}

	public void clearHover()
	{}

	public void handleLink(HyperlinkEvent e)
	{
		HyperlinkEvent.EventType type = e.getEventType();
		URL url = e.getURL();
		JEditorPane source = (JEditorPane) e.getSource();
		boolean flag = getFlag();
		String urlS = url.toString();
		String name = url.getFile().replace(strings[1], " ");
		if (name.startsWith(""))
			name = name.substring(1);
		BaseCalibration node = this.navigator.getNode();
		if (type == HyperlinkEvent.EventType.ENTERED)
		{
			if (urlS.contains(strings[2]) && node != null)
			{
				setHoveredIndex(-1);
				int index = 0;
				// Walks the filed items and counts their positions. An item whose label text
				// equals the link name sets the hovered index. With the flag set the loop does not
				// break, so the last match wins.
				Iterator<?> items = node.getFiledItems().iterator();
				// with the flag set the first item is read before any hasNext() check
				boolean skipCheck = flag;
				while (skipCheck || items.hasNext())
				{
					skipCheck = false;
					Item2 item = (Item2) items.next();
					if (item.getLabel().toString().equals(name))
					{
						setHoveredIndex(index);
						repaint();
						if (!flag) break;
					}
					index++;
				}
				clearHover();
			}
		}
		if (type == HyperlinkEvent.EventType.ACTIVATED)
		{
			// with the flag set the page is opened after the POV window as well
			boolean openPage = true;
			// A marked link opens a POV window for the hovered item instead of a page. With no
			// node or no hovered item nothing opens, and with the flag set the page lookup still
			// follows.
			if (urlS.contains(strings[0]))
			{
				openPage = false;
				if (node != null && getHoveredIndex() != -1)
				{
					navigator.getWorkspace().dispatch(ActionType.CREATE_POV_WINDOW,
							node.getFiledItems().get(getHoveredIndex()));
					repaint();
					openPage = flag;
				}
			}
			if (openPage)
			{
				String rel = "";
				// Builds a relative path from the split name parts, leaving out the last part,
				// then looks it up in AppContext4 and opens it through the navigator.
				String[] nNames = name.replace("", "").split("");
				int nameIter = 0;
				boolean skipCheck = flag;
				for (; skipCheck || nameIter < nNames.length - 1; nameIter++)
				{
					skipCheck = false;
					if (nameIter == 0)
						rel = nNames[nameIter];
					if (nameIter != 0 || flag)
						rel = rel + "" + nNames[nameIter];
				}
				BaseCalibration page = AppContext4.getInstance().lookup(rel);
				this.navigator.openNode(page, null, null, true);
			}
		}
		if (type == HyperlinkEvent.EventType.EXITED)
		{
			// Leaving a link clears the tooltip and, if an item was highlighted, resets the index
			// and repaints.
			source.setToolTipText(null);
			if (getHoveredIndex() != -1)
			{
				setHoveredIndex(-1);
				repaint();
			}
		}
		// Once Counter is non-zero, each event flips the shared flag, so the next event takes the
		// opposite branches.
		if (Counter.getCount() != 0)
			setFlag(!flag);
	}
	private static final String[] strings;
	/**
	 * Shared by every instance and read at the start of construction and of each link event.
	 */
	private static boolean enabledFlag;

	public static void setFlag(boolean enabledFlag)
	{
		LinkEditorPane.enabledFlag = enabledFlag;
	}
	public static boolean getFlag()
	{
		return enabledFlag;
	}
	public static boolean testFlag()
	{
		if (getFlag() == false) return true;
		else return false;
	}
	// decodes the string table
	static {
		String[] decoded = new String[3];
		int count = 0;
		// The shared flag starts false when the class loads.
		setFlag(false);
		String data = "";
		int dataLength = data.length();
		int partLength = 4;
		int offset = -1;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true)
		{
			// Each part starts one past the previous end, its length read from the char at that
			// end. Each char is XORed with 96 and a key picked by its position mod 7.
			char[] chars = data.substring(++offset, offset + partLength).toCharArray();
			int index = 0;
			do
			{
				int key;
				switch (index % 7)
				{
				case 0:
					key = 110;
					break;

				case 1:
					key = 101;
					break;

				case 2:
					key = 103;
					break;

				case 3:
					key = 77;
					break;

				case 4:
					key = 69;
					break;

				case 5:
					key = 106;
					break;

				default:
					key = 34;
					break;
				}
				chars[index] = (char) (chars[index] ^ (96 ^ key));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			if ((offset += partLength) >= dataLength)
				break;
			partLength = data.charAt(offset);
		}
		strings = decoded;
	}
}
