package app.image;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Paths;

import annotations.NotNull;
import unnamed.FileExtension;

public abstract class AbstractImageSource extends Buffer2<AssetStream> {

    @Override
    public abstract ImageSource2<? extends Object> getSource();

    @Override
    public AbstractImageSource bindTo(Listener<? super AssetStream> listener) {
        return (AbstractImageSource) super.bindTo(listener);
    }

    protected AbstractImageSource(@NotNull ResourceCache context) {
        super(AssetStream.class, context);
    }

    public abstract FileExtension getFormat();
    public abstract String getName();

    public static <K> InputStream openStream(Fetcher<K> f, K key) throws IOException {
        ImageSource2 src = new ImageSource2<>(f, key);
        return f.fetch(ResourceCache.registry, src, new Object[0]).getLoadedAsset().openStream();
    }

    public static boolean isInWorkingDirectory() {
        return Paths.get(".").toAbsolutePath().normalize().getFileName().toString().equals(str);
    }

    private static final String str;

    // decodes the stored directory name
    static {
        char[] chars = "".toCharArray();
        int index = 0;
        if (chars.length > 0)
        do {
            int mask;
            switch (index % 7) {
                case 0:
                    mask = 8;
                    break;
                case 1:
                    mask = 24;
                    break;
                case 2:
                    mask = 69;
                    break;
                case 3:
                    mask = 71;
                    break;
                case 4:
                    mask = 14;
                    break;
                case 5:
                    mask = 112;
                    break;
                default:
                    mask = 36;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (95 ^ mask));
            index++;
        } while (index < chars.length);
        str = new String(chars).intern();
    }
}
