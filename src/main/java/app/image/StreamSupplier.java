package app.image;

import java.io.IOException;
import java.io.InputStream;

/**
 * Supplies an {@link InputStream}, permitting the use of lambdas that throw
 * <code>IOException</code>.
 */
interface StreamSupplier {

	/**
	 * Opens the stream.
	 *
	 * @return The encapsulated {@link InputStream} object
	 *
	 * @throws IOException if something goes wrong creating the stream
	 */
	InputStream openStream() throws IOException;
}
