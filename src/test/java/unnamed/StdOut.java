package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/** Runs a program's main and returns what it printed. */
final class StdOut
{
	interface Main
	{
		void run() throws Exception;
	}

	static String capture(Main main)
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		// Autoflush, so everything printed is in the buffer by the time it is read.
		System.setOut(new PrintStream(buffer, true));
		try
		{
			main.run();
		}
		catch (Exception e)
		{
			throw new AssertionError(e);
		}
		finally
		{
			// Restored even when main throws, so later output does not land in this buffer.
			System.setOut(old);
		}
		return buffer.toString();
	}
}
