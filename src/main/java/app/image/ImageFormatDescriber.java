package app.image;

import unnamed.CollectionUtils;
import unnamed.ChannelType;
import unnamed.Item2;
import unnamed.ImageFormat2;
import unnamed.ImageTile;
import unnamed.Log;
import unnamed.ProjectionSource;
import unnamed.ScaleMode;
import unnamed.SizedImageFormat;

public class ImageFormatDescriber implements DescriptionResolver {
    private static volatile int[] formatOrdinals;
    private static volatile int[] layoutOrdinals;
    private static final String[] messages;

    // Decodes the packed string table: chunks of the first part use key 41, those of the second part key 121.
    static {
        String[] decoded = new String[11];
        int count = 0;
        String packed = "";
        int packedLength = ""
                .length();
        char chunkLength = '\u0005';
        int position = -1;
        int key = 41;
        boolean secondPart = false;

        java.util.Arrays.fill(decoded, "");
        while (true) {
            if (packed.length() == 0) { messages = decoded; break; }
            position++;
            char[] chars = packed.substring(position, position + chunkLength).toCharArray();
            int index = 0;

            do {
                char mask;
                switch (index % 7) {
                    case 0:
                        mask = '(';
                        break;
                    case 1:
                        mask = '-';
                        break;
                    case 2:
                        mask = 'j';
                        break;
                    case 3:
                        mask = '@';
                        break;
                    case 4:
                        mask = 'z';
                        break;
                    case 5:
                        mask = 't';
                        break;
                    default:
                        mask = 'J';
                }

                chars[index] = (char) (chars[index] ^ key ^ mask);
                ++index;
            } while (index < chars.length);

            decoded[count++] = new String(chars).intern();
            if ((position += chunkLength) < packedLength) {
                chunkLength = packed.charAt(position);
                continue;
            }

            if (secondPart) {
                messages = decoded;
                break;
            }

            packed = "";
            packedLength = "".length();
            chunkLength = '\u0002';
            position = -1;
            key = 121;
            secondPart = true;
        }
    }

    public static DescriptionResolver getInstance() {
        return PopupMouseListener.INSTANCE;
    }

    public ImageFormatDescriber() {
        Buffer2.index = -1;
    }

    @Override
    public AbstractImageSource resolve(ResourceCache cache, ImageSource2 source, Object... args) {
        return source instanceof ProjectionSource ? this.resolveRequest((ProjectionSource) source) : (source instanceof ResizeListener ? this.resolveText(((ResizeListener) source).source) : ImageResource.placeholder());
    }

    public AbstractImageSource resolveText(ImageTile tile) {
        String name = tile.getName();
        return "".equals(name) ? ImageResource.placeholder() : ImageResource.getOrCreate(name, messages[8], tile);
    }

    public AbstractImageSource resolveRequest(ProjectionSource request) {
        AbstractImageSource src;
        if (request.owner == this) {
            String name = request.getViewport().getLabel();
            if (CollectionUtils.isNullOrEmpty(name)) {
                src = ImageResource.placeholder();
            } else {
                String tag = this.buildTag(request);
                if (CollectionUtils.isNullOrEmpty(tag)) {
                    src = ImageResource.placeholder();
                } else {
                    ImageResource res = ImageResource.getOrCreate(name, tag, request);
                    src = res.isResolved() ? res : ImageResource.open(name, tag, request);
                }
            }
        } else {
            src = ImageResource.placeholder();
        }

        return src;
    }

    private String buildTag(ProjectionSource request) {
        Item2 cam = request.getViewport();
        StringBuilder acc = new StringBuilder(messages[2]);
        String description = cam.isDepthBased() ? this.buildDepthDescription(request) : this.buildLayoutDescription(request);
        if (description == null) {
            return null;
        }

        acc.append(description);
        return acc.toString();
    }

    private String buildLayoutDescription(ProjectionSource request) {
        ImageFormat2 buf = request.getBase();
        ChannelType chan = buf.getKind();
        String[] valNames = Buffer2.getNames();
        ScaleMode comp = buf.getMode();
        StringBuilder acc = new StringBuilder();
        switch(getFormatOrdinalMap()[chan.ordinal()]) {
            case 1:
                acc.append("");
                if (valNames == null) {
                    break;
                }
            case 2:
                acc.append("");
                if (valNames == null) {
                    break;
                }
            case 3:
                acc.append(messages[0]);
                if (valNames == null) {
                    break;
                }
            default:
                String msg = CollectionUtils.formatSafe(messages[5], new Object[]{comp, buf});
                Log.LOGGER.error(msg);
                throw new IllegalStateException(msg);
        }

        if (buf.isExtraFlag()) {
            acc.append(messages[10]);
        }

        switch(getLayoutOrdinalMap()[comp.ordinal()]) {
            case 3:
                acc.append(messages[9]);
                if (valNames == null) {
                    break;
                }
            case 4:
                if (chan == ChannelType.DEPTH) {
                    acc.append(messages[1]);
                    if (valNames == null) {
                        break;
                    }
                }
                acc.append(messages[3]);
                if (valNames == null) {
                    break;
                }
            case 1:
                if (valNames == null) {
                    break;
                }
            default:
                String msg = CollectionUtils.formatSafe(messages[4], new Object[]{comp, buf});
                Log.LOGGER.error(msg);
                throw new IllegalStateException(msg);
        }

        return acc.toString();
    }

    private String buildDepthDescription(ProjectionSource request) {
        StringBuilder acc = new StringBuilder(messages[6]);
        String[] valNames = Buffer2.getNames();
        ImageFormat2 buf = request.getBase();
        if (buf == null || buf.getKind() == ChannelType.DEPTH || buf.getKind() == ChannelType.GRAY) {
            return null;
        }

        if (buf.hasSize() && buf instanceof SizedImageFormat) {
            SizedImageFormat xBuf = (SizedImageFormat)buf;
            acc.append(CollectionUtils.formatMessage(messages[7], new Object[]{xBuf.getWidth(), xBuf.getHeight()}));
            if (valNames == null) {
                return acc.toString();
            }
        }

        acc.append("");
        return acc.toString();
    }

    static int[] getLayoutOrdinalMap() {
        int[] cached = layoutOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] matrix = new int[ScaleMode.values().length];

            try {
                matrix[ScaleMode.MIPMAP_MULTI.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ScaleMode.ORIG.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ScaleMode.TB.ordinal()] = 5;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ScaleMode.UNKNOWN.ordinal()] = 6;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ScaleMode.Z.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ScaleMode.Z2.ordinal()] = 4;
            } catch (NoSuchFieldError ignored) {
            }

            layoutOrdinals = matrix;
            return matrix;
        }
    }

    static int[] getFormatOrdinalMap() {
        int[] cached = formatOrdinals;
        if (cached != null) {
            return cached;
        } else {
            int[] matrix = new int[ChannelType.values().length];

            try {
                matrix[ChannelType.COLOR.ordinal()] = 1;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ChannelType.DEPTH.ordinal()] = 3;
            } catch (NoSuchFieldError ignored) {
            }

            try {
                matrix[ChannelType.GRAY.ordinal()] = 2;
            } catch (NoSuchFieldError ignored) {
            }

            formatOrdinals = matrix;
            return matrix;
        }
    }
}
