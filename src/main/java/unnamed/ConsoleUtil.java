package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.IOUtils;

/**
 *  Provides some utility methods for console access
 */
public class ConsoleUtil {

    private static final int maxRetries = 3;

    private static String answer = null;

    private static final String[] msgs = doConstructactor();

    /**
     * Decodes the message table. The answer is reset to an empty string first.
     */
    private static String[] doConstructactor() {
        String[] theMgs = new String[16];
        int j = 0;
        String s = "";
        int sl = s.length();
        int l = 25;
        int p = -1;
        setAnswer("");
        int k = 18;
        java.util.Arrays.fill(theMgs, "");
        if (sl == 0) return theMgs;
        String trs = s.substring(++p, p + l);
        // -1 while reading the first block, 0 while reading the second one
        int mode = -1;
        while (true) {
            char[] chars = trs.toCharArray();
            int len = chars.length;
            int i = 0;
            if (chars.length > 0)
            do {
                int l_mtk;
                switch (i % 7) {
                    case 0: l_mtk = 0x6b; break;
                    case 1: l_mtk = 0x10; break;
                    case 2: l_mtk = 0x12; break;
                    case 3: l_mtk = 0x38; break;
                    case 4: l_mtk = 0x2; break;
                    case 5: l_mtk = 0x4; break;
                    default: l_mtk = 0x1f; break;
                }
                chars[i] = (char) (chars[i] ^ (k ^ l_mtk));
                i++;
            } while (i < len);
            theMgs[j++] = new String(chars).intern();
            p += l;
            if (mode == 0) {
                if (p < sl) {
                    l = s.charAt(p);
                } else {
                    return theMgs;
                }
            } else {
                if (p < sl) {
                    l = s.charAt(p);
                    k = 18;
                    trs = s.substring(++p, p + l);
                    mode = -1;
                    continue;
                }
                s = "";
                sl = "".length();
                l = 3;
                p = -1;
            }
            k = 65;
            trs = s.substring(++p, p + l);
            mode = 0;
        }
    }

    /**
     * Asks a yes / no question.
     *
     * @param prompt                The prompt to be printed, followed by a hint on the default answer.
     * @param defaultAnswer         The default answer. To disable default answer, use null, otherwise use true/false.
     * @param outputPrintStream     The call makes use of this PrintSteam for output printing.
     * @param inputStream           The call makes use of this InputStream for input gathering.
     * @return                      Returns true, when answer was "yes", false, when answer was "no". An empty line returns the
     *                              default answer, if one is given.
     *                              If no yes / no answer is found, question will be asked again, up to given max-retry-counter (in 'maxRetries').
     */
    public static boolean askYesNo(String prompt, Boolean defaultAnswer, PrintStream outputPrintStream, InputStream inputStream) throws IOException {
        String defString = msgs[14]; // no default given
        if (defaultAnswer != null) {
            if (defaultAnswer) {
                defString = msgs[5];  // default is YES
            } else {
                defString = msgs[4];  // default is NO
            }
        }

        int lP = maxRetries;
        while (true) {
            if (lP <= 0) {
                outputPrintStream.println(msgs[7]);
                if (Counter.getCount() != 0) {
                    setAnswer("");
                }
                return false;
            }

            outputPrintStream.println(prompt + " " + defString + msgs[0]);

            String result = readLine(inputStream);

            String answerText = result.toLowerCase();
            switch (answerText.hashCode()) {
                case 0:
                    if (answerText.equals("") && defaultAnswer != null) {
                        return defaultAnswer;
                    }
                    break;
                case 110:
                    if (answerText.equals("")) {
                        return false;
                    }
                    break;
                case 111:
                    if (answerText.equals("")) {
                        return true;
                    }
                    break;
                case 121:
                    if (answerText.equals("")) {
                        return true;
                    }
                    break;
                case 3521:
                    if (answerText.equals(msgs[11])) {
                        return false;
                    }
                    break;
                case 109261:
                    if (answerText.equals(msgs[6])) {
                        return false;
                    }
                    break;
                case 110403:
                    if (answerText.equals(msgs[12])) {
                        return true;
                    }
                    break;
                case 119527:
                    if (answerText.equals(msgs[8])) {
                        return true;
                    }
                    break;
                default:
                    break;
            }

            outputPrintStream.println(msgs[10] + result + msgs[1]);
            if (defaultAnswer != null) {
                outputPrintStream.println(msgs[13] + (defaultAnswer ? msgs[9] : msgs[15]));
            }
            outputPrintStream.println(lP + msgs[3]);
            lP--;
        }
    }

    /**
     * Waits for user to hit the <ENTER> key before returning.
     */
    public static boolean waitForKey(InputStream inputStream, String msg) {
        return waitForKeyTo(inputStream, msg, System.out);
    }

    /**
     * Waits for user to hit the <ENTER> key before returning.
     */
    public static boolean waitForKeyTo(InputStream inputStream, String msg, PrintStream printStream) {
        printStream.printf(msg);
        try {
            char c = (char) inputStream.read();
            if (c == '\r') {
                inputStream.read();
            }
        } catch (IOException e) {
            Log.LOGGER.error(Log.format(e));
            return false;
        }
        return true;
    }

    /**
     * Reads a console line, terminated by <ENTER> key. This method does not print anything before it starts waiting for user input.
     * Returned String has always no ENTER any more and will be trimmed.
     * @param inputStream   Use given InputStream for input.
     * @return              A trimmed String from input.
     * @throws EOFException when the input ends before the line does.
     */
    public static String readLine(InputStream inputStream) throws IOException {
        StringBuilder lineBuilder = new StringBuilder();
        int inputChar;

        String retVal = getAnswer();

        do {
            if ((inputChar = inputStream.read()) != -1) {
                if (((char) inputChar) == '\n') {
                    String result = lineBuilder.toString();
                    result = result.trim();
                    if (retVal != null) {
                        return result;
                    }
                    int k = Counter.getCount();
                    k++;
                    Counter.setCount(k);
                    return result;
                }
                lineBuilder.append((char) inputChar);
            } else {
                throw new EOFException();
            }
            Thread.yield();
        } while (true);
    }

    /**
     * Runs an external command.
     * @param commands  Command and parameters to be executed.
     * @return          Exit code, or 999 when the command could not be run.
     */
    public static int runCommand(String ... commands) {
        return runProcess(null, commands);
    }

    /**
     * Runs an external command directly as application, i.e. without a shell.
     * @param stringWriter  If given, buffer output in given String to the caller. If null, the process inherits the I/O of this process.
     * @param commands      Command and parameters externally to be executed. Null entries are skipped.
     *
     * @return          Exit code, or 999 when the command could not be run.
     */
    public static int runProcess(StringWriter stringWriter, String ... commands) {
        List<String> commandList = new ArrayList<>(commands.length);
        for (String cmd : commands) {
            if (cmd != null) {
                commandList.add(cmd);
            }
        }
        try {
            ProcessBuilder pb = new ProcessBuilder().command(commandList);
            if (stringWriter == null) {
                pb.inheritIO();
            }
            Process p = pb.start();
            if (stringWriter != null) {
                String result = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
                stringWriter.append(result);
            }
            return p.waitFor();
        } catch (IOException e) {
            Log.LOGGER.error(Log.format(e));
        } catch (InterruptedException e) {
            Log.LOGGER.error(Log.format(e));
            Thread.currentThread().interrupt();
        }
        return 999;
    }

    /**
     * Executes a command and returns it`s exit code.
     *
     * @param command       The command including all parameters to be run as external call.
     * @param stringBuilder Will be filled with output from stdout.
     *
     * @return              The exit code of the command,
     *                      -2 when an exception happened before the command finished
     */
    @Deprecated
    public static int execCommand(String command, StringBuilder stringBuilder) {
        int exitCode = -2;
        try
        {
            Process callerProc = Runtime.getRuntime().exec(command);
            InputStream inputStream = callerProc.getInputStream();
            char c;
            while((c = (char) inputStream.read()) != 0xffff){
                stringBuilder.append(c);
            }
            inputStream.close();
            exitCode = callerProc.waitFor();
        }
        catch (Exception e)
        {
            Log.LOGGER.error(msgs[2] + e.getMessage() + "\n" + e.getStackTrace());
        }

        return exitCode;
    }

    /**
     * Sets the external answer.
     *
     * @param s any string.
     */
    public static void setAnswer(String s) {
        answer = s;
    }

    /**
     * Returns the external answer.
     *
     * @return      The answer or null.
     */
    public static String getAnswer() {
        return answer;
    }

}
