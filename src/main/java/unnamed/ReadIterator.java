/*
 * Adapts an ArchiveSource to an Iterator of Column2. hasNext asks the source whether columns
 * remain, and each next reads one column with the request object given at construction. A failed
 * read is reported on standard error with the source's context and becomes a null element instead
 * of an exception.
 */
package unnamed;

import java.io.IOException;
import java.nio.BufferUnderflowException;
import java.util.Iterator;

class ReadIterator implements Iterator<Column2>
{
	final ArchiveSource reader;
	private final Column2 request;
	
	ReadIterator(ArchiveSource reader, Column2 pos) {
		this.reader = reader;
		request = pos;
	}
	
	@Override
	public Column2 next() {
		try {
			// Every call passes the same request object, so any change from one column to the next
			// has to come from the reader.
			return reader.readColumn(request);
		} catch (BufferUnderflowException | IOException exc) {
			// The message puts the reader's context between two static strings, and the stack
			// trace follows it.
			System.err.println(
					new StringBuilder(M[1]).append(
					reader.context).append(M[0]).toString());
			exc.printStackTrace(System.err);
		}
		
		// Reached only after a failed read, so callers can get null while hasNext still returns
		// true.
		return null;
	}

	@Override
	public boolean hasNext() {
		return reader.hasMoreColumns();
	}
	
	@Override
	public void remove() {
		throw new UnsupportedOperationException();
	}
	
	private static final String[] M;
	
	// decodes the message strings
	static
	{
		String[] strings = new String[2];
		int i = 0;
		
		String sString = "";
		
		int c = -1;
		char z = 18;
		int r = sString.length();
		
		java.util.Arrays.fill(strings, "");
		if (sString.length() > 0)
		while (true)
		{
			++c;
			
			char[] chars = sString.substring(c, c + z).toCharArray();
			
			int t = 0;
			do
			{
				int v;
				
				switch (t % 7)
				{   
					case 0: v = 52; break;
					case 1: v = 40; break;
					case 2: v = 40; break;
					case 3: v = 36; break;
					case 4: v = 22; break;
					case 5: v = 116; break;
					default: v = 39; break;
				}
				
				chars[t] = (char)(chars[t] ^ (73 ^ v));
				++t;
			}
			while (t < chars.length);
				
			strings[i++] = new String(chars).intern();
			
			c += z;
			
			if (c < r)
				z = sString.charAt(c);
			else
				break;
		}
		
		M = strings;
	}
}
