package unnamed;

import java.awt.Color;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Parsing of the plain values found in settings, palettes and text files, with defaults for bad input. */
public final class Defaults {

	private static final String FILE_PREFIX = "file:";

	private Defaults() {
	}

	/** The number written in the text (integer or decimal); throws NumberFormatException if there is none. */
	public static Number parseNumber(String text) {
		if (text == null)
			throw new NumberFormatException("null");
		String s = text.trim();
		try {
			return Long.valueOf(s);
		} catch (NumberFormatException e) {
			// A comma counts as a decimal point, so "1,5" gives 1.5. A whole number stays a Long,
			// so "42" gives 42L.
			return Double.valueOf(s.replace(',', '.'));
		}
	}

	public static Number parseNumber(String text, double defaultValue) {
		try {
			return parseNumber(text);
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	public static Number parse(String text) {
		return parseNumber(text);
	}

	public static double parseDouble(String text, double defaultValue) {
		return parseNumber(text, defaultValue).doubleValue();
	}

	public static double parseOrDefault(String text, double defaultValue) {
		return parseDouble(text, defaultValue);
	}

	public static int toInteger(String text, int defaultValue) {
		Number n = parseNumber(text, Double.NaN);
		double d = n.doubleValue();
		// Only whole values fit: "3.0" gives 3, while "3.5" or text that is no number gives the
		// default.
		return Double.isNaN(d) || d != Math.rint(d) ? defaultValue : n.intValue();
	}

	/**
	 * The key=value pairs of a parameter text, in their order. Pairs are split by ';', ',' or line
	 * breaks; a text "file:PATH" reads the pairs from that file.
	 */
	public static Map<String, String> parseParams(String text) throws FileNotFoundException {
		Map<String, String> params = new LinkedHashMap<>();
		if (text == null)
			return params;
		// The prefix must start the text exactly; with leading blanks the text is read as pairs.
		if (text.startsWith(FILE_PREFIX)) {
			File file = new File(text.substring(FILE_PREFIX.length()));
			if (!file.isFile())
				throw new FileNotFoundException(file.getPath());
			try {
				text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
			} catch (IOException e) {
				// Read errors are reported as FileNotFoundException, the only checked exception
				// declared.
				throw new FileNotFoundException(file.getPath() + ": " + e.getMessage());
			}
		}
		// A run of separators counts as one, so empty pairs drop out; values cannot contain ';' or
		// ','.
		for (String pair : text.split("[;,\\r\\n]+")) {
			int eq = pair.indexOf('=');
			// Pairs without '=', or starting with it, are skipped. A repeated name replaces the
			// earlier value but keeps its place.
			if (eq > 0)
				params.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return params;
	}

	/** A colour from "#RRGGBB", "0xRRGGBB", "r g b [a]" / "r,g,b[,a]", or the name of a java.awt.Color constant. */
	public static Color parseColor(String text) {
		if (text == null || text.isBlank())
			return null;
		String s = text.trim();
		String[] parts = s.split("[\\s,;]+");
		// With three or more parts, each is read as a decimal component. A part that is no number
		// throws NumberFormatException, and a value outside 0-255 makes Color throw
		// IllegalArgumentException.
		if (parts.length >= 3) {
			int r = Integer.parseInt(parts[0]), g = Integer.parseInt(parts[1]), b = Integer.parseInt(parts[2]);
			return parts.length > 3 ? new Color(r, g, b, Integer.parseInt(parts[3])) : new Color(r, g, b);
		}
		try {
			// Color.decode takes "#RRGGBB", "0x..." and decimal forms. Otherwise the text is
			// looked up as a constant name, e.g. "red" gives Color.RED.
			return Color.decode(s);
		} catch (NumberFormatException e) {
			try {
				Field field = Color.class.getField(s.toUpperCase(Locale.ROOT));
				return (Color) field.get(null);
			} catch (ReflectiveOperationException | ClassCastException ex) {
				// An unknown name ends in NumberFormatException, like other bad input.
				throw new NumberFormatException(s);
			}
		}
	}

	/**
	 * A tokenizer for line-based text formats: every run of non-blank characters is a word (numbers too),
	 * line ends are tokens, '#' starts a comment and '"' quotes.
	 */
	public static ReaderStreamTokenizer createTokenizer(Reader reader) {
		ReaderStreamTokenizer st = new ReaderStreamTokenizer(reader);
		st.resetSyntax();
		// Bytes 33-255 are word characters, so digits form words and TT_NUMBER never comes back.
		st.wordChars(33, 255);
		st.whitespaceChars(0, ' ');
		// Must come after wordChars, which would otherwise keep '#' and '"' as word characters.
		st.commentChar('#');
		st.quoteChar('"');
		// Line ends come back as TT_EOL, which readWords uses to stop at the end of a line.
		st.eolIsSignificant(true);
		return st;
	}

	/** The words up to the end of the current line (or of the text). */
	public static List<String> readWords(StreamTokenizer st) throws IOException {
		List<String> words = new ArrayList<>();
		if (st == null)
			return words;
		while (true) {
			int token = st.nextToken();
			if (token == StreamTokenizer.TT_EOL || token == StreamTokenizer.TT_EOF)
				break;
			// A quoted string comes back with '"' as its token and its text in sval.
			if (token == StreamTokenizer.TT_WORD || token == '"')
				words.add(st.sval);
			else if (token == StreamTokenizer.TT_NUMBER)
				words.add(String.valueOf(st.nval));
			else
				words.add(String.valueOf((char) token));
		}
		return words;
	}
}
