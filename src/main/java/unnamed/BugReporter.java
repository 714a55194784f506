/*
 * Builds a bug report from the current session's installation record and opens it in the desktop
 * browser as an encoded link. sendReport gathers the details into a text body, and openBrowser
 * puts the subject and body into a format template, URL-encoding each with encode. The static
 * block fills the shared strings table, which supplies every label, template and charset name, and
 * then sets reportTag from it. The status field is shared by all instances.
 */
package unnamed;

import java.awt.Desktop;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

/**
 * Helper class for automated reporting of bugs
 */
public class BugReporter {
	// never changes
    public static final String reportTag;
    /**
     * Set by the constructor and read by sendReport for the display-name line.
     */
    private AppContext2 context = null;
    private static String pending = ""; //$NON-NLS-1$
    private static String pendingNote = ""; //$NON-NLS-1$
    private static ReportStatus status = ReportStatus.UNDEFINED;
    public ConfigStore collector; 
    
    {
        // Runs before the constructor body, so each instance gets its own ConfigStore.
        collector = new ConfigStore();
    }

    public static ReportStatus getStatus() {
        return status;
    }
    
    /**
     * Short-circuits, so Context2.lookup is called only for a non-null project that is not open.
     */
    public static boolean isActive(Project2 prj) {
    	return prj != null && (prj.isOpen() || Context2.lookup(prj, false) != null);
    }
    
    /**
     * Creates a new BugReporter object.
     */
    public BugReporter( AppContext2 ctx ) {
    	context = ctx;
    }
    
    // builds a report from the installation details and opens it in the browser
    private boolean sendReport() {
        // These two lines sit outside the try, so anything they throw reaches the caller instead
        // of producing a false result.
        InstallRecord ir = Session2.current().find(InstallRecord.class);
        String installLocation = ir.getInstallLocation();
        String subj = strings[23];
        try {
            StringBuilder sb = new StringBuilder();
            
            // Each line of the body is a label from strings followed by a value and a newline; the
            // install directory appears twice.
            sb.append( strings[8] )
            .append( ir.getInstallDir() )
            .append( strings[6] )
            .append( "\n" )
            .append( strings[9] )
            .append( BuildInfo.getVersionLabel() )
            .append( strings[3] )
            .append( BuildInfo.getBuildDate() )
            .append( "\n\n" )
            .append( strings[22] )
            .append( strings[17] )
            .append( ir.getVersion() )
            .append( "\n" );
            
            sb.append(strings[14] )
            .append( ir.getFlagText( true ) )
            .append( "\n" );
            
            sb.append( strings[11] )
            .append( ir.getRegion() )
            .append( "\n" );
            
            sb.append(strings[24] )
            .append( ir.getFreeSpace() )
            .append( "\n" )
            .append( strings[21] )
            .append( ir.getUser() )
            .append( "\n" );
            
            sb.append( strings[19] )
            .append( ir.getHostName() )
            .append( "\n" );
            
            sb.append( strings[4] )
            .append( ir.getInstallDir() )
            .append( strings[15] )
            .append( ir.getBuildNumber() )
            .append( "\n" );
            
            sb.append( strings[7] )
            .append( ir.getTitle() )
            .append( strings[0] )
            .append( ir.getLocale() )
            .append( "\n" );

            sb.append( strings[10] )
            .append( context.getDisplayName() )
            .append( "\n" );
            
            sb.append( strings[20] )
            .append( status.getLabel() )
            .append( "\n" );

            sb.append( strings[16] )
            .append( "\n" )
            .append( strings[13] )
            .append( "\n" );
            
            // The boolean from openBrowser is ignored, so true only means no exception was thrown.
            openBrowser( installLocation, subj, sb.toString() ); 
        } catch( Exception ex ) {
        	Log.LOGGER.error(strings[5] + ex.getMessage()); //$NON-NLS-1$

            return false;
        }
        return true;
    }

    /**
     * Opens the browser with the given link, subject and message.
     *
     * @param link The URI.
     * @param subject The message subject line.
     * @param message The message body.
     * @return True if successfully launched browser with the specified parameters.
     * @throws IOException If an I/O error occurs.
     * @throws URISyntaxException If the resulting string is not a valid URI.
     */
    public static boolean openBrowser(String link, String subject, String message) throws IOException, URISyntaxException {
        String uri = String.format(strings[2], link, encode( subject ), encode( message ) );
        // Without desktop support, or without the BROWSE action, this returns false instead of
        // throwing.
        Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;

        if( desktop != null && desktop.isSupported( Desktop.Action.BROWSE ) ) {
            // A template result that is not a valid URI throws URISyntaxException here.
            Desktop.getDesktop().browse( new URI( uri ) );

            return true;
        }
        return false;
    }

    private static final String encode( String s ) {
        try {
			// The charset name comes from strings[1].
			return URLEncoder.encode( s, strings[1] ).replace( "", strings[12] );
		} catch (UnsupportedEncodingException e) {
			// Wraps the checked exception, so callers of openBrowser see it unchecked; sendReport
			// still catches it.
			throw new RuntimeException(e);
		}
    }

	////////////////////////////////////////
	// string constants
	private static final String[] strings;

	static {
		// Holds 25 slots, so a 26th chunk would throw ArrayIndexOutOfBoundsException.
		String[] decoded = new String[25];
		int count = 0;
		String data = ""; //$NON-NLS-1$
		int dataLength = data.length();
		int chunkLength = 5;
		int pos = -1;
		int xorKey = 56;
		boolean lastPart = false;
		// Any slot the loop does not reach stays an empty string instead of null.
		java.util.Arrays.fill(decoded, "");
		if (data.length() > 0)
		while (true) {
			pos++;
			// A length character pointing past the end makes substring throw
			// StringIndexOutOfBoundsException.
			char[] chars = data.substring(pos, pos + chunkLength).toCharArray();
			// every chunk is decoded at least once
			int index = 0;
			do {
				// Each character is XORed with the block key and with a value chosen by index % 7,
				// so index 7 reuses the index 0 value.
				chars[index] ^= xorKey ^ switch (index % 7) {
					case 0:
						yield 59;
					case 1:
						yield 54;
					case 2:
						yield 117;
					case 3:
						yield 109;
					case 4:
						yield 60;
					case 5:
						yield 10;
					default:
						yield 61;
				};
				index++;
			} while (chars.length > index);
			decoded[count++] = new String(chars).intern();
			// With the first length 5, the chunk covers positions 0 to 4 and pos becomes 5. The
			// character at 5 gives the next length, and the pos++ at the top of the loop moves to
			// 6.
			if ((pos += chunkLength) < dataLength) {
				chunkLength = data.charAt(pos);
				continue;
			}
			// lastPart makes the loop stop after the second block.
			if (lastPart) {
				break;
			}
			// the remaining strings follow in a second block with another key
			data = ""; //$NON-NLS-1$
			dataLength = data.length();
			chunkLength = 41;
			pos = -1;
			xorKey = 5;
			lastPart = true;
		}
		strings = decoded;
		reportTag = strings[18];
	}
}
