package app.image;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.FileExtension;
import unnamed.Log;

class ResourceStreamSource implements AssetStream {
    final ResourceHolder parent;
    private static final String errorMessage;

    // Decodes the error message with key 87.
    static {
        char[] chars = ""
                .toCharArray();
        int index = 0;

        if (chars.length > 0)
        do {
            char mask;
            switch (index % 7) {
                case 0:
                    mask = '\'';
                    break;
                case 1:
                    mask = 'D';
                    break;
                case 2:
                    mask = '\u0002';
                    break;
                case 3:
                    mask = ';';
                    break;
                case 4:
                    mask = 28;
                    break;
                case 5:
                    mask = '#';
                    break;
                default:
                    mask = '|';
            }

            chars[index] = (char) (chars[index] ^ 87 ^ mask);
            ++index;
        } while (index < chars.length);

        errorMessage = new String(chars).intern();
    }

    ResourceStreamSource(ResourceHolder parent) {
        this.parent = parent;
    }

    @Override
    public InputStream openStream() {
        InputStream is;
        try {
            is = this.parent.locator.openStream();
        } catch (IOException e) {
            Log.LOGGER.error(errorMessage);
            Log.LOGGER.error(Log.stackTraceOf(e));
            is = new ByteArrayInputStream(new byte[0]);
        }

        return is;
    }

    @Override
    public FileExtension getDescriptor() {
        return this.parent.describe();
    }
}
