package unnamed;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** A buffered binary file that scene objects write their records to, in big-endian order. */
public class BinaryOutput extends DataOutputStream {

	/** Opens (creating or emptying) the file. */
	public BinaryOutput(File file) throws IOException {
		// FileOutputStream empties an existing file; written bytes stay in the buffer until flush
		// or close.
		super(new BufferedOutputStream(new FileOutputStream(file)));
	}
}
