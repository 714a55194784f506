package unnamed;

import java.awt.Color;

import javax.swing.JComponent;
import javax.swing.JToolTip;

public class YellowToolTip extends JToolTip {

	private static final long serialVersionUID = 1L;

	public YellowToolTip(final JComponent component) {
		super();
		setComponent(component);
		setBackground(Color.YELLOW);
	}

	private static String formatRow(final String label, final String value, final String value_title) {
		return new StringBuilder(strings[40])
				.append(value_title)
				.append(strings[32])
				.append(label)
				.append(strings[42])
				.append(value)
				.append(strings[60])
				.append(strings[4])
				.toString();
	}

	public static String buildTooltip(final InstallRecord profile) {
		final StringBuilder sb = new StringBuilder();
		sb.append(strings[61]);
		sb.append(strings[17]);
		sb.append(strings[35]);
		sb.append(strings[20]);
		sb.append(strings[44]);
		sb.append(strings[27]);
		sb.append(strings[47]);
		sb.append(strings[63]);
		sb.append(strings[37]);
		sb.append(strings[62]);
		sb.append(strings[49]);
		sb.append(strings[16]);
		sb.append(strings[43]);
		sb.append(strings[59]);
		sb.append(formatRow(Strings2.lookup(strings[5]), new StringBuilder()
				.append(profile.getMajorValue())
				.append(strings[54])
				.append(profile.getMinorValue())
				.toString(), strings[15]));
		sb.append(formatRow(Strings2.lookup(strings[45]), profile.getDescription(), strings[53]));
		sb.append(formatRow(Strings2.lookup(strings[10]), new StringBuilder()
				.append(profile.getCurrentValue())
				.append(strings[28])
				.append(profile.getMaximumValue())
				.toString(), strings[15]));
		sb.append(formatRow(Strings2.lookup(strings[12]), String.valueOf(profile.getCount()),
				strings[38]));
		sb.append(formatRow(strings[13], new StringBuilder().append(profile.getRangeStart())
				.append(strings[24])
				.append(profile.getRangeEnd())
				.append(strings[30])
				.toString(), strings[15]));
		sb.append(formatRow(strings[22], profile.formatSummary(true), strings[38]));
		profile.getProperties().forEach((address, name) -> {
			sb.append(formatRow(new StringBuilder(strings[34]).append(address)
					.toString(), String.valueOf(name), strings[8]));
			sb.append(strings[50]);
		});
		sb.append(strings[9]);
		sb.append(strings[11]);
		sb.append(strings[41]);
		sb.append(strings[58]);
		sb.append(strings[56]);
		return sb.toString();
	}

	public static String buildStyle(final String id) {
		int[] flags = FileUtil.getFlags();
		String style = "";
		style += strings[39];
		style += strings[18];
		style += strings[48];
		style += strings[19];
		style += strings[3];
		style += strings[26];
		style += strings[1];
		style += strings[14];
		style += strings[36];
		style += strings[6];
		style += strings[25];
		style += strings[2];
		style += strings[0];
		style += strings[7];
		style += strings[46];
		style += strings[55];
		style += strings[29];
		style += strings[33];
		style += strings[21];
		style += strings[31];
		style += strings[57];
		style += strings[23];
		style += strings[52];
		style += strings[51];
		if (flags != null)
			Counter.setValue(Counter.getValue() + 1);
		return style;
	}

	private static final String[] strings;

	// Builds the string table at class load by XOR-decoding fixed-length chunks.
	static {
		String[] decoded = new String[64];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '+';
		int position = -1;
		java.util.Arrays.fill(decoded, "");
		decode: while (true) {
			if (encoded.length() == 0) { strings = decoded; break decode; }
			int key = 79;
			position++;
			String chunk = encoded.substring(position, position + chunkLength);
			int stage = -1;
			while (true) {
				int currentStage = stage;
				char[] chars = chunk.toCharArray();
				int charCount = chars.length;
				int index = 0;
				int limit = charCount;
				char[] buffer = chars;
				int chunkKey = key;
				int checkDone;
				if (charCount <= 1) {
					checkDone = 0;
				} else {
					checkDone = 1;
				}
				while (true) {
					if (checkDone != 0) {
						if (limit <= index) {
							String value = new String(buffer).intern();
							switch (currentStage) {
								case 0:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										break;
									}
									strings = decoded;
									break decode;
								default:
									decoded[count++] = value;
									if ((position += chunkLength) < encodedLength) {
										chunkLength = encoded.charAt(position);
										continue decode;
									}
									encoded = "";
									encodedLength = "".length();
									chunkLength = '\u0006';
									position = -1;
									break;
							}
							key = 117;
							position++;
							chunk = encoded.substring(position, position + chunkLength);
							stage = 0;
							break;
						}
						checkDone = 0;
						continue;
					}
					int xorKey = chunkKey;
					char[] target = buffer;
					int targetIndex = index;
					while (true) {
						char current = target[targetIndex];
						int mask;
						switch (index % 7) {
							case 0:
								mask = 94;
								break;
							case 1:
								mask = 85;
								break;
							case 2:
								mask = 96;
								break;
							case 3:
								mask = 108;
								break;
							case 4:
								mask = 13;
								break;
							case 5:
								mask = 32;
								break;
							default:
								mask = 84;
								break;
						}
						target[targetIndex] = (char) (current ^ (xorKey ^ mask));
						index++;
						if (chunkKey != 0) {
							checkDone = 1;
							break;
						}
						xorKey = chunkKey;
						target = buffer;
						targetIndex = chunkKey;
					}
				}
			}
		}
	}

}
