package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * Iterate by line over a file.
 */
final class FileLineSource implements LineSource {
    
    private final int endOffset;
    private final int startOffset;
    final File file;
    
    @Override
    public long getLineCount() {
        return (long) (endOffset - startOffset);
    }

    @Override
    public String describe() {
        return strings[4] + file;
    }

    @Override
    public CompletableFuture<Boolean> prepareAsync() {
        return CompletableFuture.completedFuture(true);
    }
    
    @Override
    public Stream<Point2> sampleLines(final int step) {
        final AtomicInteger counter = new AtomicInteger(0);
        try {
            return (new BufferedReader(new FileReader(file))).lines()
            // Skip the lines before the data
            .skip(startOffset).filter(line -> counter.incrementAndGet() % step == 0)
            .map(line -> RecordParser.parseLine(line, counter.get() == 1));
       } catch (ArrayIndexOutOfBoundsException | FileNotFoundException ioFailure) {
            Log.LOGGER.error(strings[5] + file);
            Log.LOGGER.error(strings[0] + counter.get());
            Log.LOGGER.error(Log.stackTraceOf(ioFailure));
        } catch (Exception severeException) {
            Log.LOGGER.error(Log.stackTraceOf(severeException));
        }          
        return Stream.empty();
    }
     
    @Override
    public Iterator<Point2> linesIterator(final int chunk) {
        int j;
        /* The buffered reader is closed by the iterator once it has no
           further lines to report.
        */
        BufferedReader reader = null;
        
        final AtomicInteger counter = new AtomicInteger();
        try {
            reader = new BufferedReader(new FileReader(file));
            counter.set(1);
            for (j = 0; j < startOffset; j++) {
                counter.getAndIncrement();
                reader.readLine();
            }
            final VertexSink cursor = new LineCursor();
            return new FileLineIterator(this, cursor, reader, counter, chunk);
        } catch (FileNotFoundException badFile) {
            Log.LOGGER.error(strings[2] + file);
        } catch (IOException oddFile) {
            // Clean up 1st
            try {
                reader.close();
            } catch (IOException ignored) { }
            // then report
            Log.LOGGER.error(strings[6] + startOffset + strings[1] + file);
        }
        return new ArrayList<Point2>().iterator();
    }
    
    @Override
    public Iterator<Point2> iterator(final int flags) {
        return linesIterator(1);
    }

    @Override
    public boolean isSplittable() {
        return true;
    }
       
    FileLineSource(final Settings settings, final File file) throws IOException {
        int en, st;
        // -1 means the file's lines could not be counted
        en = RecordParser.countLines(file, settings);
        if (en == -1) {
            throw new IOException(strings[3] + file);
        }
        st = RecordParser.startLine(settings);
        endOffset = en;
        startOffset = st;
        this.file = file;
    }

    @Override
    public boolean isSeekable() {
        return true;
    }
    
    private static final String[] strings;

    // Decodes the message strings of this class
    static {
        String[] decoded = new String[7];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\b';
        int pos = -1;
        int salt = 59;
        boolean secondPart = false;
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + chunkLength).toCharArray();
            int index = 0;
            do {
                int mask;
                switch (index % 7) {
                    case 0:
                        mask = 7;
                        break;
                    case 1:
                        mask = 64;
                        break;
                    case 2:
                        mask = 124;
                        break;
                    case 3:
                        mask = 67;
                        break;
                    case 4:
                        mask = 108;
                        break;
                    case 5:
                        mask = 89;
                        break;
                    default:
                        mask = 12;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (salt ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) < packedLength) {
                chunkLength = packed.charAt(pos);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = '!';
            pos = -1;
            salt = 105;
            secondPart = true;
        }
        strings = decoded;
    }
}
