package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.URL;

import javax.swing.table.DefaultTableModel;

class ColumnTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	final TableIndexMode owner;

	ColumnTableModel(TableIndexMode owner) {
		super();
		this.owner = owner;
	}

	void load() {
		try {
			URL url = ColumnTableModel.class.getResource(strings[0]);
			loadFromUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
			fillPlaceholders();
		}
	}

	private void loadFromUrl(URL url) {
		try (InputStream stream = url.openStream()) {
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(stream));
			String line = reader.readLine();
			String[] columnNames = line.split("\t");
			for (String columnName : columnNames) {
				addColumn(columnName);
			}
			while ((line = reader.readLine()) != null) {
				String[] cells = line.split("\t");
				addRow(cells);
			}
		} catch (Exception e) {
			Log.LOGGER.error(strings[4] + Log.describe(e));
			fillPlaceholders();
		}
	}

	private void fillPlaceholders() {
		int columnCount = 6;
		int rowCount = 10;
		for (int column = 0; column < columnCount; column++) {
			addColumn(strings[3] + (column + 1));
		}
		for (int row = 0; row <= rowCount; row++) {
			String[] cells = new String[columnCount];
			for (int column = 0; column < columnCount; column++) {
				cells[column] = strings[1] + row + strings[2] + (column + 1);
			}
			addRow(cells);
		}
	}

	private final static String[] strings;

	// Decodes the string table; each chunk is prefixed by its length
	static {
		String[] decoded = new String[5];
		int count = 0;
		String data = "";
		int dataLength = data.length();
		int chunkLength = '/';
		int position = -1;
		int key = 48;
		boolean lastBlock = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			position++;
			decoded[count++] = decode(data.substring(position, position + chunkLength), key);
			if ((position += chunkLength) < dataLength) {
				chunkLength = data.charAt(position);
			} else if (!lastBlock) {
				// the remaining strings are kept in a second block with its own key
				data = "";
				dataLength = data.length();
				chunkLength = '\u0007';
				position = -1;
				key = 47;
				lastBlock = true;
			} else {
				break;
			}
		}
		strings = decoded;
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int p = 0;
		do {
			char d = switch (p % 7) {
				case 0 -> '7';
				case 1 -> '7';
				case 2 -> '>';
				case 3 -> 'R';
				case 4 -> '\"';
				case 5 -> '(';
				default -> 'A';
			};
			chars[p] = (char) (chars[p] ^ (key ^ d));
			p++;
		} while (p < chars.length);
		return new String(chars).intern();
	}
}
