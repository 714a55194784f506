package unnamed;

import java.io.DataInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads big-endian binary data (a {@link DataInputStream}) and keeps count of the bytes consumed,
 * so that readers of scene and node files can tell where in the stream they are.
 */
public class ByteReader extends DataInputStream {

    public ByteReader(InputStream in) {
        super(new CountingStream(in));
    }

    /** Number of bytes read or skipped since the reader was made. */
    public long position() {
        // Every read and skip of this reader passes through the counting stream, so this is the
        // number of bytes handed out so far.
        return ((CountingStream) this.in).count;
    }

    public long getPosition() {
        return position();
    }

    /** Skips {@code n} bytes, fewer only at the end of the stream; returns how many were skipped. */
    @Override
    public long skip(long n) throws IOException {
        long done = 0;
        // The underlying skip may return 0 before the end. Reading one byte tells a pause from the
        // end, and the loop stops only at the end.
        while (done < n) {
            long step = super.skip(n - done);
            if (step <= 0) {
                // This read goes through the counting stream too, so the skipped byte is counted.
                if (read() < 0) {
                    break;
                }
                step = 1;
            }
            done += step;
        }
        return done;
    }

    private static final class CountingStream extends FilterInputStream {
        long count;
        private long marked;

        CountingStream(InputStream in) {
            super(in);
        }

        @Override
        public int read() throws IOException {
            int b = super.read();
            if (b >= 0) {
                count++;
            }
            return b;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            int n = super.read(b, off, len);
            if (n > 0) {
                count += n;
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            long skipped = super.skip(n);
            if (skipped > 0) {
                count += skipped;
            }
            return skipped;
        }

        @Override
        public synchronized void mark(int readlimit) {
            super.mark(readlimit);
            // The count is saved with the mark so that reset puts the position back together with
            // the data.
            marked = count;
        }

        @Override
        public synchronized void reset() throws IOException {
            super.reset();
            count = marked;
        }
    }
}
