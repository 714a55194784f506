package unnamed;

import java.awt.GraphicsEnvironment;
import java.io.Console;
import java.io.EOFException;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.function.Supplier;

import javax.swing.Icon;

public class ConsoleUi extends AbstractUi
{
    private boolean running;
    private volatile boolean asking;
    private BlockingQueue<String> inputQueue;
    private Thread[] workers;
    private static final String[] STRINGS;
    
    public static Supplier<ConsoleUi> fromArgs(final String[] array) {
        for (final String s : array) {
            if (ConsoleUi.STRINGS[11].equalsIgnoreCase(s)) {
                return ConsoleUi::new;
            }
            if (ConsoleUi.STRINGS[7].equalsIgnoreCase(s)) {
                return ConsoleUi::new;
            }
        }
        return null;
    }
    
    @Override
    public void showMessage(final LocalizedText localizedText, final LocalizedText localizedText2, final MessageLevel messageLevel, final Icon icon) {
        if (localizedText2 != null) {
            this.printLine(localizedText2.toString());
        }
        this.askYesNo(localizedText.toString());
    }
    
    private boolean askYesNo(final String s) {
        if (this.running) {
            synchronized (this.inputQueue) { this.asking = true; }
            this.printLine(s);
            try {
                this.inputQueue.take();
                return true;
            }
            catch (InterruptedException ex) {
                Thread.currentThread().interrupt();
                return false;
            }
            finally {
                this.asking = false;
            }
        }
        final Console console = System.console();
        if (console != null) {
            this.printLine(s);
            try {
                return console.reader().read() != -1;
            }
            catch (IOException ex) {
                Log.LOGGER.error(Log.describe(ex));
                return false;
            }
        }
        return ConsoleUtil.waitForKeyTo(System.in, s, System.out);
    }
    
    private String readLine(final String s) throws IOException {
        this.printLine(s);
        final Console console = System.console();
        if (console != null) {
            this.printLine(s);
            final StringBuilder sb = new StringBuilder();
            while (true) {
                final int read = console.reader().read();
                if (read != -1) {
                    final char c = (char)read;
                    if (c == '\n') {
                        return sb.toString().trim();
                    }
                    sb.append(c);
                }
                else {
                    throw new EOFException();
                }
                Thread.yield();
            }
        }
        return ConsoleUtil.readLine(System.in);
    }
    
    private void printLine(final String s) {
        if (System.console() == null) {
            System.out.println(s);
        }
        else {
            System.console().printf(ConsoleUi.STRINGS[32], s);
        }
    }
    
    private void printText(final String s) {
        if (System.console() == null) {
            System.out.print(s);
        }
        else {
            System.console().printf(ConsoleUi.STRINGS[21], s);
        }
    }
    
    @Override
    public boolean prepareDisplay() {
        System.setProperty(ConsoleUi.STRINGS[23], ConsoleUi.STRINGS[1]);
        GraphicsEnvironment.getLocalGraphicsEnvironment();
        GraphicsEnvironment.isHeadless();
        if (System.console() == null) {
            this.printLine(ConsoleUi.STRINGS[9]);
            return true;
        }
        this.printLine(ConsoleUi.STRINGS[22]);
        return true;
    }
    
    @Override
    public boolean confirm(final LocalizedText localizedText, final LocalizedText localizedText2, final MessageLevel messageLevel) {
        try {
            if (localizedText2 != null) {
                this.printLine(localizedText2.toString());
            }
            final String lowerCase;
            switch ((lowerCase = this.readLine(new LocalizedText(ConsoleUi.STRINGS[24], localizedText).toString()).toLowerCase()).hashCode()) {
                case 110403: {
                    return lowerCase.equals(ConsoleUi.STRINGS[4]);
                }
                case 119527: {
                    return lowerCase.equals(ConsoleUi.STRINGS[6]);
                }
                case 121: {
                    return lowerCase.equals("");
                }
                case 111: {
                    return lowerCase.equals("");
                }
                default: {
                    return false;
                }
            }
        }
        catch (IOException ex) {
            this.printLine(Log.describe(ex));
            return false;
        }
    }
    
    @Override
    public boolean isGraphical() {
        return false;
    }
    
    @Override
    protected ProgressListener3 createHandler(final AppContext2 appContext2, final String s, final InstallRecord installRecord) {
        return new ConsoleHandler(this);
    }
    
    @Override
    protected InstallRecord resolveSource(final AppContext2 appContext2, final ProfileStore profileStore, final InstallRecord installRecord) {
        String s = "";
        try {
            final List<Instance> sortedEntries = profileStore.sortedEntries();
            Path path = FileUtil.EMPTY_PATH;
            if (!CollectionUtils.isEmpty((Collection)sortedEntries)) {
                path = sortedEntries.get(0).getRootPath();
            }
            if (!CollectionUtils.isEmptyPath(path)) {
                s = this.readLine(new LocalizedText(ConsoleUi.STRINGS[17], path).toString());
            }
            else {
                s = this.readLine(new LocalizedText(ConsoleUi.STRINGS[15]).toString());
            }
            // An empty answer lists the known entries and lets the user pick one by number
            if ("".equalsIgnoreCase(s)) {
                int n = 1;
                final Iterator<Instance> iterator = sortedEntries.iterator();
                while (iterator.hasNext()) {
                    final Instance instance = iterator.next();
                    this.printLine(n++ + ConsoleUi.STRINGS[19] + instance.getRootPath());
                }
                final String answer = this.readLine(new LocalizedText(ConsoleUi.STRINGS[28]).toString());
                if (ColorUtils.isInteger(answer)) {
                    final int n2;
                    if ((n2 = Defaults.toInteger(answer, 1) - 1) >= 0 && n2 < sortedEntries.size()) {
                        s = sortedEntries.get(n2).getRootPath().toString();
                    }
                }
                else {
                    s = answer;
                }
            }
            if (CollectionUtils.isBlank(s)) {
                s = path.toString();
            }
            return InstallRecord.forPath(Paths.get(s), true);
        }
        catch (InvalidPathException ex) {
            this.printLine(ConsoleUi.STRINGS[2] + s + ConsoleUi.STRINGS[16]);
            return this.resolveSource(appContext2, profileStore, installRecord);
        }
        catch (IOException ex2) {
            return null;
        }
    }
    
    @Override
    public boolean hasPending() {
        return super.hasPending();
    }
    
    @Override
    public void onStart(final BackgroundTask backgroundTask) {
        super.onStart(backgroundTask);
        this.printLine(ConsoleUi.STRINGS[5]);
        this.startWorkers();
    }
    
    @Override
    public void onStop() {
        super.onStop();
        this.running = false;
        final Thread[] workers = this.workers;
        for (int length = workers.length, i = 0; i < length; ++i) {
            workers[i].interrupt();
        }
    }
    
    private void processCommands() {
        while (this.running) {
            final String poll;
            synchronized (this.inputQueue) { poll = this.asking ? null : this.inputQueue.poll(); }
            if (poll != null) {
                this.handleCommand(poll.trim());
            }
            Thread.yield();
        }
    }
    
    private void handleCommand(final String s) {
        if (ConsoleUi.STRINGS[14].equalsIgnoreCase(s)) {
            this.printLine(ConsoleUi.STRINGS[30] + BuildInfo.getVersionLabel());
            return;
        }
        if (ConsoleUi.STRINGS[8].equalsIgnoreCase(s)) {
            final Project2 project = Session2.getInstance().currentProject();
            this.printLine(ConsoleUi.STRINGS[29] + project.getName());
            this.printLine(ConsoleUi.STRINGS[20] + project.getLocation().toString());
            if (!project.isModified()) {
                return;
            }
            this.printLine(ConsoleUi.STRINGS[12]);
            return;
        }
        if (ConsoleUi.STRINGS[27].equalsIgnoreCase(s)) {
            if (this.hasPending()) {
                this.askYesNo(ConsoleUi.STRINGS[3]);
                return;
            }
            this.showNotice(LocalizedText.EMPTY, new LegacyMessage(ConsoleUi.STRINGS[0]), MessageLevel.ERROR, (Icon)null);
            System.exit(1);
            return;
        }
        if (ConsoleUi.STRINGS[31].equalsIgnoreCase(s)) {
            this.printLine(ConsoleUi.STRINGS[25]);
            return;
        }
        this.printLine(ConsoleUi.STRINGS[10] + s);
    }
    
    private void readInput() {
        while (this.running) {
            try {
                this.inputQueue.add(this.readLine(ConsoleUi.STRINGS[26]));
            }
            catch (EOFException ex) {
                return;
            }
            catch (IOException ex) {
                Log.LOGGER.error(Log.describe(ex));
            }
            Thread.yield();
        }
    }
    
    private void startWorkers() {
        this.inputQueue = new ArrayBlockingQueue<String>(100);
        this.workers = new Thread[2];
        this.workers[0] = new Thread(this::readInput);
        this.workers[1] = new Thread(this::processCommands);
        this.workers[0].setName(ConsoleUi.STRINGS[18]);
        this.workers[1].setName(ConsoleUi.STRINGS[13]);
        this.running = true;
        final Thread[] workers = this.workers;
        for (int length = workers.length, i = 0; i < length; ++i) {
            workers[i].start();
        }
    }
    
    // Decodes the packed string table: two blocks of length-prefixed parts, each XOR-masked with its own key
    static {
        final String[] strings = new String[33];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        char partLength = '\u0013';
        int offset = -1;
        int key = 57;
        boolean lastBlock = false;
        java.util.Arrays.fill(strings, "");
        if (packed.length() > 0)
        while (true) {
            offset++;
            final char[] charArray = packed.substring(offset, offset + partLength).toCharArray();
            int index = 0;
            do {
                final int mask;
                switch (index % 7) {
                    case 0: {
                        mask = 107;
                        break;
                    }
                    case 1: {
                        mask = 91;
                        break;
                    }
                    case 2: {
                        mask = 120;
                        break;
                    }
                    case 3: {
                        mask = 69;
                        break;
                    }
                    case 4: {
                        mask = 22;
                        break;
                    }
                    case 5: {
                        mask = 28;
                        break;
                    }
                    default: {
                        mask = 93;
                        break;
                    }
                }
                charArray[index] = (char)(charArray[index] ^ (key ^ mask));
                ++index;
            } while (index < charArray.length);
            strings[count++] = new String(charArray).intern();
            if ((offset += partLength) < packedLength) {
                partLength = packed.charAt(offset);
                continue;
            }
            if (lastBlock) {
                break;
            }
            packed = "";
            packedLength = packed.length();
            partLength = '\u0004';
            offset = -1;
            key = 67;
            lastBlock = true;
        }
        STRINGS = strings;
    }
}
