package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Class to support launching external/system commands.
 */
public class CommandRunner {

	/**
	 * Runs an executable file, then waits for its process to exit.
	 *
	 * @param executableFile The name of the file to run.
	 * @throws IOException If an I/O error occurs.
	 * @throws InterruptedException If the process is interrupted.
	 */
	public static void runExecutable(String executableFile) throws IOException, InterruptedException {
		File f = new File( executableFile );
		if( f.exists() ) {
			Process p = Runtime.getRuntime().exec( strings[4] + executableFile );

			p.waitFor();
		} else {
			throw new FileNotFoundException();
		}
	}

	/**
	 * Runs a command with two arguments, then waits for its process to exit.
	 *
	 * @param exe The name of the executable to run.
	 * @param arg1 The first argument to pass with the command.
	 * @param arg2 The second argument to pass with the command.
	 * @throws IOException If an I/O error occurs.
	 * @throws InterruptedException If the process is interrupted.
	 */
	public static void runCommand(String exe, String arg1, String arg2) throws IOException, InterruptedException {
		Process p = Runtime.getRuntime().exec( strings[3] + exe + strings[0] + arg1 + strings[5] + arg2 + strings[6] );

		p.waitFor();
	}

	/**
	 * Runs a command with one argument, collects the process's output
	 * and waits for the process to exit.
	 *
	 * @param exe The name of the executable to run.
	 * @param arg1 The argument to pass with the command.
	 * @return The last token in the Process's output.
	 * @throws IOException If an I/O error occurs.
	 * @throws InterruptedException If the process is interrupted.
	 */
	public static String runAndGetLastToken(String exe, String arg1) throws IOException, InterruptedException {
		Process p = Runtime.getRuntime().exec( strings[2] + exe + strings[1] + arg1 + "" );

		StringBuffer output = new StringBuffer();

		BufferedReader reader = new BufferedReader( new InputStreamReader( p.getInputStream() ) );

		String line;

		while( ( line = reader.readLine() ) != null ) {
			output.append( line );
		}

		String[] tokens = output.toString().split( strings[7] );
		
		p.waitFor();
		
		return tokens[tokens.length-1];
	}
	
	////////////////////////////////////////
	// string constants
	private static final String[] strings;
	static {
		String[] decoded = new String[8];
		int count = 0;
		String data = ""; //$NON-NLS-1$
		int dataLength = data.length();
		int chunkLength = 15;
		int pos = -1;
		int xorKey = 77;
		boolean lastPart = false;
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			// every chunk is decoded at least once
			int index = 0;
			do {
				chars[index] ^= xorKey ^ switch (index % 7) {
				case 0: yield 46;
				case 1: yield 71;
				case 2: yield 88;
				case 3: yield 94;
				case 4: yield 36;
				case 5: yield 59;
				default: yield 12;
				};
				index++;
			} while (chars.length > index);
			decoded[count++] = new String(chars).intern();
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			if (lastPart) {
				break;
			}
			// the remaining strings follow in a second block with another key
			data = ""; //$NON-NLS-1$
			dataLength = data.length();
			chunkLength = 3;
			pos = -1;
			xorKey = 101;
			lastPart = true;
		}
		strings = decoded;
	}
}
