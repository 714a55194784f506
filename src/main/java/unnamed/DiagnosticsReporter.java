/*
 * Writes a diagnostic report through Log.LOGGER after pointing file logging at the active
 * profile's directory, then returns the path of the log file. The report covers build details,
 * times, memory use, system properties, an environment variable, debug lines, the profile and an
 * optional install record. collectProcessOutput runs an external command that writes a report
 * file, then copies selected sections of that file into one string. Every label, property key,
 * command argument and marker is read by fixed index from a string table built once at class load.
 */
package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.image.Buffer2;

import org.apache.logging.log4j.Level;

/**
 * Static-only utility; the private constructor blocks instantiation.
 */
public class DiagnosticsReporter
{
   /**
    * Built during class initialization, before either public method can run; indexes used below go
    * up to 97, so they must stay within the 98 slots decodeStrings allocates.
    */
   private static final String[] strings = decodeStrings();
   
   private DiagnosticsReporter()
   {
   }
   
   /**
    * Returns the log file path even when reporting fails: any exception inside the try is logged
    * and swallowed, and the path held at that moment is returned.
    */
   public static Path writeDiagnostics(final ProfileStore profileStore, final AppContext2 appContext, final InstallRecord installRecord, final Level level)
   {
      // Read once; in this method it only decides, together with installRecord, whether the extra
      // line below is logged.
      final String[] flags = Buffer2.flags();
      // Starts at the default so the failure path still has a path to return if file logging setup
      // throws.
      Path logFile = FileUtil.DEFAULT_PATH;
      // This line and the three BuildInfo calls run outside the try, so exceptions here reach the
      // caller instead of being logged.
      final Path directory = profileStore.getProfile(appContext.getProfileId(), installRecord).getDirectory();
      final String name = BuildInfo.getName();
      final String version = BuildInfo.getVersion();
      final String buildId = BuildInfo.getBuildId();
      try
      {
         final Date date = new Date();
         final String timestamp = new SimpleDateFormat(DiagnosticsReporter.strings[14]).format(date).replace("", "").replace("", "");
         // Comes before every report line; on success its returned path replaces the default and
         // is what the caller gets back.
         logFile = Log.setupFileLogging(directory.resolve(DiagnosticsReporter.strings[84]), level);
         Log.LOGGER.info(DiagnosticsReporter.strings[36]);
         Log.LOGGER.info(DiagnosticsReporter.strings[42] + timestamp);
         Log.LOGGER.info(DiagnosticsReporter.strings[66] + name + DiagnosticsReporter.strings[34] + version);
         Log.LOGGER.info(DiagnosticsReporter.strings[10] + buildId);
         Log.LOGGER.info(DiagnosticsReporter.strings[50]);
         Log.LOGGER.info(DiagnosticsReporter.strings[81]);
         // Both times are passed through TimeUtil2.format before logging.
         final long startTime = TimeUtil2.getStartTime();
         Log.LOGGER.info(DiagnosticsReporter.strings[72] + TimeUtil2.format(startTime) + DiagnosticsReporter.strings[54]);
         final long currentTime = TimeUtil2.getCurrentTime();
         Log.LOGGER.info(DiagnosticsReporter.strings[44] + TimeUtil2.format(currentTime) + DiagnosticsReporter.strings[6]);
         // Byte counts are divided by 1048576 to give whole mebibytes, so 268435456 free bytes
         // logs as 256; a max of Long.MAX_VALUE means the JVM reports no limit, and a fixed table
         // entry is logged in its place.
         Log.LOGGER.info(DiagnosticsReporter.strings[48] + DiagnosticsReporter.strings[88] + Runtime.getRuntime().freeMemory() / 1048576L + DiagnosticsReporter.strings[11] + ((Runtime.getRuntime().maxMemory() == Long.MAX_VALUE) ? DiagnosticsReporter.strings[45] : Long.valueOf(Runtime.getRuntime().maxMemory() / 1048576L)) + DiagnosticsReporter.strings[23] + Runtime.getRuntime().totalMemory() / 1048576L);
         Log.LOGGER.info(DiagnosticsReporter.strings[24]);
         Log.LOGGER.info(DiagnosticsReporter.strings[77]);
         // Each of these lines pairs a label with a system property looked up by a key from the
         // table; a missing property concatenates as "null".
         Log.LOGGER.info(DiagnosticsReporter.strings[27] + System.getProperty(DiagnosticsReporter.strings[63]));
         Log.LOGGER.info(DiagnosticsReporter.strings[62] + System.getProperty(DiagnosticsReporter.strings[52]));
         Log.LOGGER.info(DiagnosticsReporter.strings[18] + System.getProperty(DiagnosticsReporter.strings[55]));
         Log.LOGGER.info(DiagnosticsReporter.strings[41] + System.getProperty(DiagnosticsReporter.strings[5]));
         Log.LOGGER.info(DiagnosticsReporter.strings[32] + System.getProperty(DiagnosticsReporter.strings[13]));
         Log.LOGGER.info(DiagnosticsReporter.strings[30] + System.getProperty(DiagnosticsReporter.strings[90]));
         Log.LOGGER.info(DiagnosticsReporter.strings[40] + System.getProperty(DiagnosticsReporter.strings[73]));
         Log.LOGGER.info(DiagnosticsReporter.strings[21] + System.getProperty(DiagnosticsReporter.strings[76]));
         Log.LOGGER.info(DiagnosticsReporter.strings[22] + System.getProperty(DiagnosticsReporter.strings[16]));
         Log.LOGGER.info(DiagnosticsReporter.strings[25] + System.getProperty(DiagnosticsReporter.strings[68]));
         // System.getenv returns null for an unset variable, which is logged as "null".
         Log.LOGGER.info(DiagnosticsReporter.strings[28] + System.getenv(DiagnosticsReporter.strings[57]));
         Log.LOGGER.info(DiagnosticsReporter.strings[7] + appContext.getProfileId());
         Log.LOGGER.info(DiagnosticsReporter.strings[24]);
         Log.LOGGER.info(DiagnosticsReporter.strings[65]);
         Log.LOGGER.info(DiagnosticsReporter.strings[92] + System.getProperty(DiagnosticsReporter.strings[38]));
         Log.LOGGER.info(DiagnosticsReporter.strings[46] + System.getProperty(DiagnosticsReporter.strings[97]));
         Log.LOGGER.info(DiagnosticsReporter.strings[78] + System.getProperty(DiagnosticsReporter.strings[3]));
         Log.LOGGER.info(DiagnosticsReporter.strings[0] + System.getProperty(DiagnosticsReporter.strings[58]));
         Log.LOGGER.info(DiagnosticsReporter.strings[85] + System.getProperty(DiagnosticsReporter.strings[4]));
         Log.LOGGER.info(DiagnosticsReporter.strings[87] + System.getProperty(DiagnosticsReporter.strings[53]));
         Log.LOGGER.info(DiagnosticsReporter.strings[89] + System.getProperty(DiagnosticsReporter.strings[79]));
         Log.LOGGER.info(DiagnosticsReporter.strings[39] + System.getProperty(DiagnosticsReporter.strings[8]));
         Log.LOGGER.info(DiagnosticsReporter.strings[96] + System.getProperty(DiagnosticsReporter.strings[83]));
         Log.LOGGER.info(DiagnosticsReporter.strings[80] + System.getProperty(DiagnosticsReporter.strings[86]));
         // disabled: the process report is never collected here
         if (false)
         {
            final String collectProcessOutput = collectProcessOutput();
            Log.LOGGER.info(DiagnosticsReporter.strings[24]);
            Log.LOGGER.info(DiagnosticsReporter.strings[19]);
            Log.LOGGER.info(DiagnosticsReporter.strings[35]);
            Log.LOGGER.info(collectProcessOutput);
            Log.LOGGER.info(DiagnosticsReporter.strings[24]);
         }
         // Extra lines appear only in debug mode.
         if (appContext.isDebug())
         {
            Log.LOGGER.info(DiagnosticsReporter.strings[24]);
            Log.LOGGER.info(DiagnosticsReporter.strings[15]);
            Log.LOGGER.info(DiagnosticsReporter.strings[49]);
            Log.LOGGER.info(DiagnosticsReporter.strings[82]);
         }
         // The profile path is resolved against the application's base directory, and the absolute
         // form is logged.
         final File profileFile = BuildFlags.resolveFile(appContext.getBaseDirectory(), profileStore.getProfilePath(installRecord));
         Log.LOGGER.info(DiagnosticsReporter.strings[24]);
         Log.LOGGER.info(DiagnosticsReporter.strings[47]);
         Log.LOGGER.info(DiagnosticsReporter.strings[91] + profileFile.getAbsolutePath());
         // The prefix depends on whether the profile store reports itself as custom.
         Log.LOGGER.info((profileStore.isCustom() ? DiagnosticsReporter.strings[31] : DiagnosticsReporter.strings[70]) + profileStore.getDisplayName() + DiagnosticsReporter.strings[56] + profileStore.getDescription() + "");
         // installRecord may be null; it was already passed to getProfile above, but its fields
         // are read only inside this guard.
         if (installRecord != null)
         {
            Log.LOGGER.info(DiagnosticsReporter.strings[60] + installRecord.getId());
            Log.LOGGER.info(DiagnosticsReporter.strings[67] + installRecord.getName());
            Log.LOGGER.info(DiagnosticsReporter.strings[74] + installRecord.getVersion());
            Log.LOGGER.info(DiagnosticsReporter.strings[93] + installRecord.getPath());
            Log.LOGGER.info(DiagnosticsReporter.strings[33] + installRecord.getType());
            Log.LOGGER.info(DiagnosticsReporter.strings[1] + installRecord.getSource());
            Log.LOGGER.info(DiagnosticsReporter.strings[9] + installRecord.getCreated());
            Log.LOGGER.info(DiagnosticsReporter.strings[2] + installRecord.getUpdated());
            Log.LOGGER.info(DiagnosticsReporter.strings[69] + installRecord.getState());
            Log.LOGGER.info(DiagnosticsReporter.strings[59] + installRecord.getChannel());
         }
         // Logged when there is no install record, or when flags were present.
         if (installRecord == null || flags != null)
         {
            Log.LOGGER.info(DiagnosticsReporter.strings[43]);
         }
         Log.LOGGER.info(DiagnosticsReporter.strings[24]);
         Log.LOGGER.info(DiagnosticsReporter.strings[51]);
         return logFile;
      }
      catch (Exception ex)
      {
         // The stack trace goes to the same logger, so it lands in the file if setup had
         // succeeded.
         Log.LOGGER.error(Log.stackTraceOf(ex));
         return logFile;
      }
   }
   
   /**
    * Returns the collected text, "" when no section marker is found, or null when starting the
    * process, waiting for it or reading the file fails.
    */
   public static String collectProcessOutput()
   {
      final String[] flags = Buffer2.flags();
      String output = "";
      // The process writes to this path, and the same path is read back below.
      final String reportFile = DiagnosticsReporter.strings[94];
      try
      {
         final ProcessBuilder builder = new ProcessBuilder(DiagnosticsReporter.strings[95], DiagnosticsReporter.strings[61], DiagnosticsReporter.strings[64], DiagnosticsReporter.strings[17], reportFile);
         System.out.println(DiagnosticsReporter.strings[26]);
         // Blocks until the process exits so the file is complete before reading starts.
         builder.start().waitFor();
      }
      catch (InterruptedException ex)
      {
         // Restores the interrupt flag so callers can still see the interruption.
         Thread.currentThread().interrupt();
         return null;
      }
      catch (IOException ex)
      {
         Log.LOGGER.debug(Log.stackTraceOf(ex));
         return null;
      }
      // try-with-resources closes the reader on every exit path.
      try (final BufferedReader bufferedReader = new BufferedReader(new FileReader(reportFile)))
      {
         System.out.println(String.format(DiagnosticsReporter.strings[20], reportFile));
         String header;
         while ((header = bufferedReader.readLine()) != null)
         {
            // A section starts at a line with this marker; the marker line and the one after it
            // are copied unchanged.
            if (header.trim().startsWith(DiagnosticsReporter.strings[12]))
            {
               output += header + "\n";
               output += bufferedReader.readLine() + "\n";
               String line = bufferedReader.readLine();
               // without flags the third line of the section is skipped
               boolean readNext = flags == null;
               // Runs until end of file or an end marker; lines starting with either excluded
               // prefix are dropped, and every other line is appended.
               while (true)
               {
                  if (readNext)
                  {
                     line = bufferedReader.readLine();
                     if (line == null || line.trim().startsWith(DiagnosticsReporter.strings[29]))
                     {
                        System.out.println(DiagnosticsReporter.strings[71]);
                        break;
                     }
                  }
                  if (!line.trim().startsWith(DiagnosticsReporter.strings[75]) && !line.trim().startsWith(DiagnosticsReporter.strings[37]))
                  {
                     output += line + "\n";
                  }
                  // After the first pass each iteration reads a fresh line, whether or not the
                  // third line was kept.
                  readNext = true;
               }
            }
         }
         // The outer loop resumes after each end marker, so several sections concatenate in file
         // order.
         return output;
      }
      catch (IOException ex)
      {
         Log.LOGGER.debug(Log.stackTraceOf(ex));
         return null;
      }
   }
   
   // Each encoded block holds length-prefixed parts, XOR-masked with a block key and a 7-value cycle
   private static String[] decodeStrings() {
      // Prefilled so slots that decoding does not reach still hold a non-null value.
      final String[] array = new String[98];
      int n = 0;
      String encoded = "";
      int length = encoded.length();
      // Length of the first part (31); later lengths come from the character that follows each
      // part.
      char c = '\u001f';
      int key = 127;
      int position = -1;
      java.util.Arrays.fill(array, "");
      // Decoding runs only when the first block has content; otherwise the prefilled array is
      // returned below.
      if (encoded.length() > 0)
      while (true) {
         // Arguments evaluate left to right: on the first pass ++position gives 0 and the end is 0
         // + 31, so characters 0 to 30 are taken.
         final char[] chars = encoded.substring(++position, position + c).toCharArray();
         int i = 0;
         do {
            // Each character is XORed with the block key combined with one of seven values chosen
            // by i % 7.
            chars[i] = (char)(chars[i] ^ (key ^ ((i % 7 != 0) ? ((i % 7 != 1) ? ((i % 7 != 2) ? ((i % 7 != 3) ? ((i % 7 != 4) ? ((i % 7 != 5) ? 114 : 55) : 72) : 37) : 116) : 87) : 113)));
            ++i;
         } while (i < chars.length);
         array[n++] = new String(chars).intern();
         // Moves position onto the length character after the part, 31 on the first pass; the next
         // ++position then skips it.
         position += c;
         if (position < length) {
            c = encoded.charAt(position);
            continue;
         }
         // Two blocks are decoded in turn: when the key-127 block runs out, the key-90 block
         // starts with a first part of length 20, and when that one runs out the table is
         // returned.
         if (key == 90) {
            return array;
         }
         encoded = "";
         length = encoded.length();
         c = '\u0014';
         key = 90;
         position = -1;
      }
      // Reached only when the guard above skips the loop.
      return array;
   }
}
