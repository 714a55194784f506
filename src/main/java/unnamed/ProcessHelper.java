package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

/**
 * Class providing methods to obtain the PID and check whether a PID is a running process.
 */
public class ProcessHelper {
	private ProcessHelper() {
		// not to be instantiated
		throw new IllegalStateException(strings[13]);
	}
	
	public static long getPid() {
		long result = 0;
		
		String name = ManagementFactory.getRuntimeMXBean().getName();
		if ( name != null && name.length() > 0 ) {
			try {
				result = Long.parseLong(name.split("")[0]); //$NON-NLS-1$
			} catch ( Exception ex ) {
				Log.LOGGER.error( strings[15] + name );
			}
		}

		return result;
	}
	
	/**
	 * Runs a system command to check if a process with the given PID is still running.
	 *
	 * @param pid The PID of the process to check.
	 * @return True if the given PID is found in the list of running processes.
	 */
	public static boolean isRunning( String pid ) {
		int flag = BuildFlags.getFlagValue();
		String osname = System.getProperty( strings[6] ).toLowerCase();
		String[] args = {strings[8], strings[2], strings[10]};

		if( osname.indexOf( strings[16] ) >= 0 ) {
			args = new String[] {strings[3], strings[0], strings[17]+pid+""};
			
			if( flag != 0 ) {
				return runCommandContains( pid, args );
			}		
		}
		
        if( osname.indexOf( strings[11] ) >= 0 || osname.indexOf( strings[4] ) >= 0) {		    
			args = new String[3]; 
			args[0] = strings[14]; 
			args[1] = strings[9]; 
			args[2] = strings[12];
			
			if( flag != 0 ) {
				return runCommandContains( pid, args );
			}
		}
		
		Log.LOGGER.error( strings[1], pid );

		return false;
	}

	private static boolean runCommandContains(String pid, String[] args) {
		Log.LOGGER.debug( strings[5], String.join(" ", args) ); //$NON-NLS-1$
		BufferedReader reader = null;
		Process process = null;
		
		ProcessBuilder pb = new ProcessBuilder(args);
		
		try{
			process = pb.start();
		} catch (IOException e) {
			Log.LOGGER.error( Log.describe(e) );
			return false;
		}
		
	    try {
	    	reader = new BufferedReader(new InputStreamReader( process.getInputStream() ) );
	       
	       String line;
	       while ((line = reader.readLine()) != null) {
	       	
	           if (line.contains( " "+pid+" " ) )  {
	               return true;
	           }
	       }
	   } catch (Exception ex) {
	       Log.LOGGER.warn( strings[7] + String.join(" ", args));  //$NON-NLS-1$
	       Log.LOGGER.warn( Log.describe(ex) );
	   }  
		
		return false;
	}	
	
	public static int getWorkerCount() {
		int cnt = Runtime.getRuntime().availableProcessors();
		return Math.max(1, cnt-2); 
	}
	
	////////////////////////////////////////
	// string constants
	private static final String[] strings;
	static {
		String[] decoded = new String[18];
		int count = 0;
		String data = ""; //$NON-NLS-1$
		int dataLength = data.length();
		int chunkLength = 3;
		int pos = -1;
		int xorKey = 104;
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
				case 0: yield 53;
				case 1: yield 98;
				case 2: yield 50;
				case 3: yield 37;
				case 4: yield 70;
				case 5: yield 48;
				default: yield 73;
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
			xorKey = 5;
			lastPart = true;
		}
		strings = decoded;
	}
}
