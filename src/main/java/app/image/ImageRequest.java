package app.image;

import java.awt.image.BufferedImage;
import java.util.Objects;

import annotations.CheckResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import unnamed.CollectionUtils;
import unnamed.ImageFormat;
import unnamed.Log;
import unnamed.ProjectionSource;

public class ImageRequest extends Key {
    @NotNull final ImageSource2<?> source;
    @NotNull final AccessMode mode;
    @Nullable final IntTuple4 transform;
    final boolean shared;
    private static final String[] strings;

    static {
        // Decodes the string table: two blocks of length-prefixed, XOR-masked segments.
        String[] decoded = new String[8];
        int count = 0;
        String data = "";
        int dataLength = data.length();
        char segmentLength = '\u0005';
        int key = 46;
        boolean secondBlock = false;
        int offset = -1;
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while (true) {
            offset++;
            char[] chars = data.substring(offset, offset + segmentLength).toCharArray();
            for (int j = 0; j < chars.length; j++) {
                int mask;
                switch (j % 7) {
                    case 0:
                        mask = 74;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 80;
                        break;
                    case 3:
                        mask = 112;
                        break;
                    case 4:
                        mask = 86;
                        break;
                    case 5:
                        mask = 71;
                        break;
                    default:
                        mask = 29;
                        break;
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
            }
            decoded[count++] = new String(chars).intern();
            if ((offset += segmentLength) < dataLength) {
                segmentLength = data.charAt(offset);
            } else if (!secondBlock) {
                data = "";
                dataLength = data.length();
                segmentLength = '\u000f';
                key = 66;
                offset = -1;
                secondBlock = true;
            } else {
                break;
            }
        }
        strings = decoded;
    }

    public boolean isShared() {
        return this.shared;
    }

    @CheckResult
    public ImageRequest copy() {
        return new ImageRequest(this.source, this.mode, this.transform, true);
    }

    public static <K> ImageRequest fromModel(@NotNull Fetcher<K> fetcher, @NotNull K model) {
        return fromModelWithPolicy(fetcher, model, AccessMode.ANY, null);
    }

    public static ImageRequest of(@NotNull ImageSource2 request) {
        return fromRequestWithPolicy(request, AccessMode.ANY);
    }

    /** The request of the image a locator points at, in the given layout, clipped to a region (null for the whole image). */
    public static ImageRequest of(@NotNull ImageSource2<?> request, @NotNull AccessMode policy, @Nullable IntTuple4 clip) {
        return fromRequestWithTransformation(request, policy, clip);
    }

    /** The request of the image the fetcher reads for the model, in any layout. */
    public static <K> ImageRequest of(@NotNull Fetcher<K> fetcher, @NotNull K model) {
        return fromModel(fetcher, model);
    }

    /** The request of the image the fetcher reads for the model, in the given layout, clipped to a region. */
    public static <K> ImageRequest of(@NotNull Fetcher<K> fetcher, @NotNull K model, @NotNull AccessMode policy, @Nullable IntTuple4 clip) {
        return fromModelWithPolicy(fetcher, model, policy, clip);
    }

    @NotNull
    public static ImageRequest fromRequestWithPolicy(@NotNull ImageSource2<?> request, @NotNull AccessMode policy) {
        return fromRequestWithTransformation(request, policy, null);
    }

    @NotNull
    public static ImageRequest fromRequestWithTransformation(@Nullable ImageSource2<?> request, @NotNull AccessMode policy, @Nullable IntTuple4 transform) {
        return build(request, policy, transform, false);
    }

    @NotNull
    public static ImageRequest build(@Nullable ImageSource2<?> request, @NotNull AccessMode policy, @Nullable IntTuple4 transform, boolean shared) {
        if (request == null) {
            Log.LOGGER.error(strings[3]);
            request = MemorySource.EMPTY_SUPPLIER;
        }

        if (request.isEmpty() && request != MemorySource.EMPTY_SUPPLIER) {
            if (request.attachment != null && !(request.attachment instanceof BufferedImage)) {
                throw new IllegalArgumentException(strings[1] + request.attachment);
            }

            return of((BufferedImage) request.attachment);
        } else if(request.isLocal()) {
            if (transform != null) {
                Log.LOGGER.warn(strings[5]);
            }
            return ((ProjectionSource) request).createStream(policy);
        }

        return new ImageRequest(request, policy, transform, shared);
    }

    @Override
    protected ImageRequest clone() {
        return new ImageRequest(this);
    }

    @NotNull
    public static <K> ImageRequest fromModelWithPolicy(@NotNull Fetcher<K> fetcher, @NotNull K model, @NotNull AccessMode policy, @Nullable IntTuple4 transform) {
        return fromRequestWithTransformation(new ImageSource2<>(fetcher, model), policy, transform);
    }

    @NotNull
    public static ImageRequest of(@NotNull BufferedImage image) {
        return new ImageRequest(image);
    }

    protected ImageRequest(@NotNull ImageSource2<?> request, AccessMode policy, IntTuple4 transform, boolean shared) {
        this.source = request.copy();
        this.mode = Objects.requireNonNull(policy, strings[4]);
        this.transform = transform;
        this.shared = shared;
    }

    protected ImageRequest(@NotNull ImageRequest other) {
        this(other.source, other.mode, other.transform, other.shared);
    }

    protected ImageRequest(@NotNull BufferedImage image) {
        this.mode = AccessMode.ANY;
        this.transform = null;
        this.shared = false;
        this.source = new ObjectSource(image);
    }

    @Override
    @NotNull
    public Class<?> getType() {
        return BufferedImage.class;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ImageRequest)) return false;

        ImageRequest other = (ImageRequest) o;
        return CollectionUtils.equal(this.transform, other.transform) && CollectionUtils.equal(this.mode, other.mode) && CollectionUtils.equal(this.shared, other.shared) && CollectionUtils.equal(this.source, other.source);
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.transform, this.mode, this.shared, this.source);
    }

    @CheckResult
    public ImageRequest applyTransformations(ImageFormat... transforms) {
        ImageRequest copy = new ImageRequest(this.source, this.mode, this.transform, this.isShared());
        copy.source.addTransformations(transforms);
        return copy;
    }

    public String toString() {
        String[] s = strings;
        String base = s[0] + source.toString() + s[6] + this.mode.toString();
        base += s[2] + this.shared;

        if (this.transform != null) {
            base += s[7] + this.transform.toString();
        }

        return base;
    }

    public ImageRequest withoutTransform() {
        return ImageRequest.fromRequestWithTransformation(this.source, this.mode, null);
    }

}
