package app.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 * The bytes of a loaded resource, which can be read any number of times, with the format they
 * are in.
 */
public interface AssetStream {

    /** A new stream over the bytes; the caller closes it. */
    InputStream openStream() throws IOException;

    /** The format of the bytes. */
    FileExtension getDescriptor();

    /**
     * Same as getDescriptor.
     */
    default FileExtension getExtension() {
        return getDescriptor();
    }

    /** A stream to read the size header of an image from; the whole bytes unless a source knows better. */
    default InputStream openSizeStream() throws IOException {
        // Sources may override this to give fewer bytes; the default is the whole content.
        return openStream();
    }

    default InputStream getInputStream() throws IOException {
        return openStream();
    }

    default InputStream open() throws IOException {
        return openStream();
    }

    /** Bytes held in memory. */
    static AssetStream fromBytes(final byte[] data, final FileExtension format) {
        return new AssetStream() {
            @Override
            public InputStream openStream() {
                // Every call gives a new stream over the same array, which is not copied, so later
                // changes to it show in later streams.
                return new ByteArrayInputStream(data);
            }

            @Override
            public FileExtension getDescriptor() {
                return format;
            }
        };
    }
}
