package unnamed;

import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javafx.util.Pair;

import app.image.Listener;
import app.image.ResourceCache;
import app.image.Fetcher;
import app.image.SourceKind;
import app.image.TextureResource;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TransparencyAttributes;

public class AppearanceRegistry {

    private static final String[] strings = decodeStrings();

    public static final String NAME = strings[16];

    private static final Map<String, Pair<TextureResource, Float>> appearanceMap =
            Collections.synchronizedMap(new HashMap<>());

    private static final Pair<TextureResource, Float> defaultEntry =
            new Pair<>(TextureResource.getDefault(), 0.0f);

    private static final int transparencyMode = TransparencyAttributes.BLENDED;

    /** Decodes the two length-prefixed, XOR-masked blobs into the string table. */
    private static String[] decodeStrings() {
        String[] table = new String[18];
        java.util.Arrays.fill(table, "");
        int count = decodeSegments("", 'Q', 80, table, 0);
        decodeSegments("", '\u000b', 32, table, count);
        return table;
    }

    private static int decodeSegments(String blob, char firstLength, int key, String[] out, int index) {
        if (blob.isEmpty()) {
            return index;
        }
        int[] mask = {118, 8, 117, 14, 86, 58, 70};
        int length = blob.length();
        char segmentLength = firstLength;
        int position = -1;
        while (true) {
            position++;
            char[] chars = blob.substring(position, position + segmentLength).toCharArray();
            int i = 0;
            do {
                chars[i] = (char) (chars[i] ^ (key ^ mask[i % 7]));
                i++;
            } while (i < chars.length);
            out[index++] = new String(chars).intern();
            position += segmentLength;
            if (position >= length) {
                return index;
            }
            // each following segment is prefixed by its length
            segmentLength = blob.charAt(position);
        }
    }

    public static Appearance getAppearance(String name, Canvas3D canvas3D) {
        Pair<TextureResource, Float> pair = appearanceMap.getOrDefault(name, defaultEntry);

        TextureResource textureResource = pair.getKey();

        String property = Property.getSharedValue();

        final float transparency = pair.getValue();
        final AppearanceBase factory = AppearanceBase.defaultFactory;

        Appearance appearance = factory.createAppearance(canvas3D);
        factory.assignTexture(appearance, 0, textureResource);
        if(transparency >= 0.0f) {
            appearance.setTransparencyAttributes(new TransparencyAttributes(transparencyMode, transparency));
        }

        if(property == null) {
            Counter.setCount(Counter.getCount() + 1);
        }

        return appearance;
    }

    public static void loadAppearances(ConfigStore config) {
        List<ObjectProperties> records = SettingsParser.parseRecords(strings[5],
                strings[14], strings[17], strings[13], strings[2],
                strings[0], strings[6], strings[7], strings[15],
                strings[3], strings[8], strings[9]);

        String property = Property.getSharedValue();

        appearanceMap.put(strings[12], new Pair<>(TextureResource.getDefault(), 0.0f));

        for(ObjectProperties obj : records) {
            String name = (String) obj.getObject(strings[4]);
            String path = (String) obj.getObject(strings[1]);
            String tm = (String) obj.getObject(strings[11]);
            float transform = -1f;

            if(tm != null) {
                transform = Float.parseFloat(tm.trim());
            }

            if(name == null) {
                continue;
            }
            if(path == null && property != null) {
                continue;
            }

            path = config.getString((Object) path, "");

            if(CollectionUtils.isEmpty(path) && property != null) {
                continue;
            }
            TextureResource entry = ResourceCache.registry.get(
                    ResourceCache.registry.locate((Fetcher) SourceKind.APP_PACKAGE, (Object) Paths.get(path)));
            entry.withListener(AppearanceRegistry.defaultTexture).request();

            if(entry.isLoaded()) {
                appearanceMap.put(name, new Pair<>(entry, transform));
                if(property != null) {
                    continue;
                }
            }
            Log.LOGGER.error(CollectionUtils.format(strings[10], name, path));
        }
    }

    private static final Listener<Texture> defaultTexture = Listener.create();
}
