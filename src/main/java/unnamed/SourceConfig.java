package unnamed;

import app.math.Approximable;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

/**
 * Builds an item and its source settings from a metadata map.
 */
public class SourceConfig {

    public final Item2 store;

    public final String title;

    public final String[] tags;

    public SourceConfig(Map<String, String> nonTagMetadata, Path directory, String[] tags) throws ApplicationException {

        String key = lookupStrings[8];
        String target = nonTagMetadata.getOrDefault(key, lookupStrings[0]);
        key = lookupStrings[1];
        String location = nonTagMetadata.getOrDefault(key, "");
        Path source = directory.resolve(ImageFormat.JPG.toFileName(location));

        this.store = Item2.create(target);

        this.store.setColorMode(ColorMode.UHD);

        this.store.setSource(SourceType.UHD_SOURCE, source, false);

        try {
            key = lookupStrings[9];
            double latitude = Defaults.parseNumber(nonTagMetadata.getOrDefault("", key)).doubleValue();
            key = lookupStrings[7];
            double longitude = Defaults.parseNumber(nonTagMetadata.getOrDefault("", key)).doubleValue();
            double altitude = Defaults.parseNumber(nonTagMetadata.getOrDefault("", key)).doubleValue();
            this.store.setLocation((Approximable) TransformUtils.flipPointReverse(latitude, longitude, altitude));

        } catch (NumberFormatException nfe3) {
            throw new WrappedException(lookupStrings[6], nfe3);
        }

        try {
            key = lookupStrings[2];
            double tilt = Defaults.parseNumber(nonTagMetadata.getOrDefault(key, lookupStrings[7])).doubleValue();
            this.store.setTilt(tilt, false);
        } catch (NumberFormatException e) {
            throw new WrappedException(lookupStrings[4], e);
        }

        Date originalDate = FileUtil.getFileDate(source, new Date());

        nonTagMetadata.computeIfAbsent(Property3.DATE, k ->
                Property3.DATE_FORMAT.format(originalDate));
        nonTagMetadata.computeIfAbsent(Property3.TIME, k ->
                Property3.TIME_FORMAT.format(originalDate));
        nonTagMetadata.computeIfAbsent(Property3.DEFAULT_KEY, k ->
                Property3.DEFAULT_VALUE);


        nonTagMetadata.computeIfAbsent(lookupStrings[5], linkKey -> FileUtil.describe(source));

        String description = nonTagMetadata.getOrDefault(lookupStrings[3], "");
        this.title = description;

        this.tags = tags;

        ObjectProperties deferredLocation = store.getProperties();

        nonTagMetadata.forEach((key1, value) -> {
            String namedKey = key1;
            if(!Arrays.stream(ExportWriter.EXCLUDED_KEYS).noneMatch(namedKey::equals)) { return; }

            if (this.store.applyProperty(key1, value)) { return; }

            deferredLocation.put(key1, (Object) value);
        });
        this.store.commit();
    }

    private static final String[] lookupStrings;

    static {
        String[] decoded = new String[10];
        int count = 0;
        String encoded = "";
        int encodedLength = "".length();
        char chunkLength = '\u0006';
        int offset = -1;
        Arrays.fill(decoded, "");
        outer: while (true) {
            if (encoded.length() == 0) { lookupStrings = decoded; break outer; }
            int key = 126;
            offset++;
            String chunk = encoded.substring(offset, offset + chunkLength);
            int nextMode = -1;
            while (true) {
                int mode = nextMode;
                char[] buffer = chunk.toCharArray();
                int limit = buffer.length;
                int index = 0;
                int roundKey = key;
                int checkEnd;
                if (limit <= 1) {
                    checkEnd = 0;
                } else {
                    checkEnd = 1;
                }
                while (true) {
                    if (checkEnd != 0) {
                        if (limit <= index) {
                            String value = new String(buffer).intern();
                            switch (mode) {
                                case 0:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        break;
                                    }
                                    lookupStrings = decoded;
                                    break outer;
                                default:
                                    decoded[count++] = value;
                                    if ((offset += chunkLength) < encodedLength) {
                                        chunkLength = encoded.charAt(offset);
                                        continue outer;
                                    }
                                    encoded = "";
                                    encodedLength = "".length();
                                    chunkLength = '\u000e';
                                    offset = -1;
                                    break;
                            }
                            key = 35;
                            offset++;
                            chunk = encoded.substring(offset, offset + chunkLength);
                            nextMode = 0;
                            break;
                        }
                        checkEnd = 0;
                        continue;
                    }
                    int xorKey = roundKey;
                    char[] target = buffer;
                    int position = index;
                    while (true) {
                        char current = target[position];
                        int mask;
                        switch (index % 7) {
                            case 0:
                                mask = 37;
                                break;
                            case 1:
                                mask = 78;
                                break;
                            case 2:
                                mask = 42;
                                break;
                            case 3:
                                mask = 40;
                                break;
                            case 4:
                                mask = 28;
                                break;
                            case 5:
                                mask = 124;
                                break;
                            default:
                                mask = 3;
                                break;
                        }
                        target[position] = (char) (current ^ (xorKey ^ mask));
                        index++;
                        if (roundKey != 0) {
                            checkEnd = 1;
                            break;
                        }
                        xorKey = roundKey;
                        target = buffer;
                        position = roundKey;
                    }
                }
            }
        }
    }

    private static NumberFormatException rethrow(NumberFormatException e) { return e; }

}
