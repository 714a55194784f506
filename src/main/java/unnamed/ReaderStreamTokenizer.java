package unnamed;

import java.io.IOException;
import java.io.Reader;
import java.io.StreamTokenizer;

/** A StreamTokenizer that keeps the reader it reads from, so that the reader can be closed with it. */
public class ReaderStreamTokenizer extends StreamTokenizer {

	private final Reader reader;

	public ReaderStreamTokenizer(Reader reader) {
		super(reader);
		// StreamTokenizer gives no access to its reader, so the reader is kept here for closing.
		this.reader = reader;
	}

	public Reader getReader() {
		return reader;
	}

	public void closeReader() {
		try {
			reader.close();
		} catch (IOException e) {
			// A failed close is only logged and never thrown.
			Log.LOGGER.warn(e.toString());
		}
	}
}
