package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.concurrent.atomic.AtomicInteger;

import org.jogamp.java3d.loaders.IncorrectFormatException;

/**
 * The file iterator is 'pulling' lines from the file using the buffered
 * reader.
 */
class FileLineIterator implements Iterator<Point2> {
    
    boolean found;
    final FileLineSource owner;
    private final VertexSink cursor;
    private final BufferedReader reader;  
    private final AtomicInteger counter;
    private final int limit;

    /* After each record read, limit - 1 further lines are skipped
       without parsing.
    */
    FileLineIterator(final FileLineSource owner, final VertexSink engine,
                         final BufferedReader reader,
                         final AtomicInteger counter, final int limit) {
        this.owner = owner;
        this.cursor = engine;
        this.reader = reader;
        this.counter = counter;
        this.limit = limit;
        this.found = false;
    }
        
    @Override
    public Point2 next() {
        if (found) {
            return new LineRecordImpl(cursor);
        }
        throw new NoSuchElementException(strings[0] + owner.file + strings[1]);
    }
        
    @Override
    public boolean hasNext() {
        int c = 1;
        boolean eof;
        try {
            found = RecordParser.readNext(reader, cursor, counter.get() == 1);
            eof = !found;
            while (c < limit && !eof) {
                eof = reader.readLine() == null;
                c++;
            }
            if (!found || eof) {
                reader.close();
            }
            return found;
         } catch (IncorrectFormatException | IOException | 
                  ArrayIndexOutOfBoundsException wrongLineFormat) {
            throw new LoadException((FileSource) null, wrongLineFormat.getMessage(),
                                    owner.file, counter.get());
        }
    }
    
    private static final String[] strings;

    // Decodes the message strings of this class
    static {
        String[] decoded = new String[2];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0005';
        int pos = -1;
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
                        mask = 3;
                        break;
                    case 1:
                        mask = 7;
                        break;
                    case 2:
                        mask = 70;
                        break;
                    case 3:
                        mask = 123;
                        break;
                    case 4:
                        mask = 89;
                        break;
                    case 5:
                        mask = 115;
                        break;
                    default:
                        mask = 53;
                        break;
                }
                chars[index] = (char) (chars[index] ^ (72 ^ mask));
                index++;
            } while (index < chars.length);
            decoded[count++] = new String(chars).intern();
            if ((pos += chunkLength) >= packedLength) {
                break;
            }
            chunkLength = packed.charAt(pos);
        }
        strings = decoded;
    }
}
