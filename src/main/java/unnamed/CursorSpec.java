package unnamed;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

public class CursorSpec {

	private String label = "";
	private Cursor cursor = null;
	private Dimension size = new Dimension();

	public static CursorSpec instance;

	public void setLabel(String p_label) {
		label = p_label;
	}

	public String getLabel() {
		return label;
	}

	public Cursor getCursor() {
		return cursor;
	}

	public CursorSpec(int p_type) {
		cursor = new Cursor(p_type);
	}

	private static Image loadImage(URL p_url) {
		try {
			return Toolkit.getDefaultToolkit().getImage(p_url);
		} catch (Exception exc) {
			Log.LOGGER.error(messages[1] + p_url + "");
			Log.LOGGER.error(Log.getStackTrace(exc));
		}
		return null;
	}

	public CursorSpec(URL url, Point cursorPosition, String p_label) {
		if (url != null) {

			BufferedImage imageBuf = null;

			try {
				imageBuf = ImageIO.read(url);
			} catch (IOException e) {
				e.printStackTrace();
			}

			cursor = Toolkit.getDefaultToolkit().createCustomCursor(imageBuf.getScaledInstance(32, 32, Image.SCALE_DEFAULT), cursorPosition, messages[2]);
			label = p_label;
		} else {
			Log.LOGGER.error(messages[3] + p_label + messages[0]);
		}
	}

	public CursorSpec(Image image, Point cursorPosition, String p_label) {
		if (image != null) {
			cursor = Toolkit.getDefaultToolkit().createCustomCursor(image.getScaledInstance(32, 32, Image.SCALE_DEFAULT), cursorPosition, messages[2]);
			label = p_label;
		} else {
			Log.LOGGER.error(messages[3] + p_label + messages[0]);
		}
	}

	private static String[] names;

	public static void setNames(String[] aNames) {
		names = aNames;
	}

	public static String[] getNames() {
		return names;
	}

	private static final String[] messages;
	
	static {
		String[] decoded = new String[4];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		setNames(new String[4]);
		char segmentLength = '\u0013';
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		outer:
		while (true) {
			int key = 49;
			String segment = data.substring(++position, position + segmentLength);
			int stage = -1;
			while (true) {
				char[] chars = segment.toCharArray();
				int index = 0;
				// every character is XORed with the key and a rotating seven-value table
				do {
					int salt;
					switch (index % 7) {
						case 0:
							salt = 20;
							break;
						case 1:
							salt = 40;
							break;
						case 2:
							salt = 101;
							break;
						case 3:
							salt = 79;
							break;
						case 4:
							salt = 29;
							break;
						case 5:
							salt = 86;
							break;
						default:
							salt = 21;
							break;
					}
					chars[index] = (char) (chars[index] ^ (key ^ salt));
					index++;
				} while (index < chars.length);
				decoded[count++] = new String(chars).intern();
				position += segmentLength;
				if (stage == 0) {
					if (position >= dataLength) {
						break outer;
					}
					segmentLength = data.charAt(position);
				} else {
					if (position < dataLength) {
						segmentLength = data.charAt(position);
						continue outer;
					}
					data = "";
					dataLength = "".length();
					segmentLength = '\u0006';
					position = -1;
				}
				key = 125;
				segment = data.substring(++position, position + segmentLength);
				stage = 0;
			}
		}
		messages = decoded;
		instance = new CursorSpec(0);
	}
}
