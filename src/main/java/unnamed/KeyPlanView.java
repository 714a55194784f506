/*
 * Presents the children of a BaseCalibration as a key plan view. buildSnapshot builds a node for
 * this view through a DelegatingElement and appends each child's export to it. invoke maps certain
 * names to the title or the display name, and getMenuEntries asks the calibration's document for
 * entries. Most of the remaining overrides do nothing or return false, null or zero.
 */
package unnamed;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

/**
 * Key plan view over the elements of a {@link BaseCalibration}.
 */
public class KeyPlanView extends BaseProperty implements Exportable, ValueFunction {
	private String title;
	private static final String[] strings;
	// Decodes the string table.
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = 7;
		int position = -1;
		int key = 108;
		boolean lastBlock = false;
		// Every slot is filled first, so each entry is non-null even when no chunk is decoded.
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			// Each chunk starts one character after the current position; the length of the first
			// chunk is the preset chunkLength.
			char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
				case 0:
					mask = 104;
					break;
				case 1:
					mask = 17;
					break;
				case 2:
					mask = 6;
					break;
				case 3:
					mask = 38;
					break;
				case 4:
					mask = 87;
					break;
				case 5:
					mask = 51;
					break;
				default:
					mask = 127;
					break;
				}
				// Each character is XORed with the key combined with a mask that repeats every
				// seven positions.
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				// The character right after a chunk gives the length of the next chunk.
				chunkLength = data.charAt(position);
				continue;
			}
			if (lastBlock) {
				break;
			}
			// Once the first data string is used up, a second block with its own key and chunk
			// length is read, and lastBlock ends the loop after it.
			data = "";
			dataLength = data.length();
			chunkLength = 8;
			position = -1;
			key = 22;
			lastBlock = true;
		}
		strings = decoded;
	}
	private BaseCalibration context;
	
	public BaseCalibration getContext() {
		return context;
	}
	
	/**
	 * Context must not be null, because buildSnapshot calls it without a check.
	 */
	public KeyPlanView(String s, @NotNull BaseCalibration go) {
		context = go;
		title = s;
	}
	
	@Override
	public TreeNode buildSnapshot(boolean b) {
		TreeNode stnd = new DelegatingElement(null,this).buildSnapshot(false);
		// Each child is exported with false and added to the node in the order forEachChild gives
		// it.
		context.forEachChild((v) -> {
			stnd.addChild(v.export(false));
			return true;
		});
		// The node is counted only when the caller asks for it.
		if(b) {
			stnd.count();
		}
		return stnd;
	}
	
	@Override
	public Object invoke(String name, String... value) {
		// Distinct strings can share a hash code, so each case also checks equals; a mismatch
		// breaks out and falls through to the empty string.
		switch (name.hashCode()) {
		case -1480039529:
			if (!name.equals(strings[5])) break;
			return "";
		case -1299867273:
			if (!name.equals(strings[4])) break;
			return "";
		case -266666762:
			if (!name.equals(strings[6])) break;
			return getTitle();
		case -75308287:
			if (!name.equals(strings[0])) break;
			return getTitle();
		case 3373707:
			if (!name.equals(strings[2])) break;
			return getTitle();
		case 3480550:
			if (!name.equals(strings[7])) break;
			return "";
		case 3575610:
			if (!name.equals(strings[3])) break;
			return "";
		case 224519530:
			if (!name.equals(strings[1])) break;
			return getDisplayName();
		}
		return "";
	}
	
	@Override
	public Collection<MenuEntry> getMenuEntries(InputEvent2 me) {
		List<MenuEntry> mis = new ArrayList<>();
		// Entries come only for LevelLayerData components with a context; otherwise the list stays
		// empty, never null.
		if(me.component instanceof LevelLayerData && context!=null) {
			if(context.getDocument()!=null) {
				mis.addAll(context.getDocument().createMenuEntries(false,context));
			}
		}
		return mis;
	}
	
	@Override
	public String getTitle() {
		return title;
	}
	
	@Override
	protected boolean applyString(String n, boolean b) {
		return false;
	}
	
	@Override
	public long getTimestamp() {
		return 0;
	}
	
	@Override
	public String getDescription() {
		return null;
	}
	
	@Override
	public String getDescription2() {
		return ViewKind.KEYPLAN.name();
	}
	
	@Override
	public boolean isReadOnly() {
		return false;
	}
	
	@Override
	public String getKind() {
		return null;
	}
	
	@Override
	public void setProperty(String s, Object object, boolean bl) {
	}
	
	@Override
	public void setFlag(String s, boolean bl) {
	}
	
	@Override
	public Object getProperty(String name) {
		return null;
	}
	
	@Override
	public boolean isEnabled() {
		return false;
	}
	
	@Override
	protected Browser getStyle() {
		return null;
	}
	
	@Override
	public boolean setString(String n, boolean b) {
		return false;
	}
	
	@Override
	protected boolean applyDateFlag(Date date, boolean b) {
		return false;
	}
	
	@Override
	public boolean applyBoolean(boolean b, boolean b2) {
		return false;
	}
	
	@Override
	public void applyFlags(boolean b, boolean b2) {
	}
	
	@Override
	protected ObjectProperties getStore() {
		return null;
	}
	
	@Override
	public String getBaseName() {
		return null;
	}
}
