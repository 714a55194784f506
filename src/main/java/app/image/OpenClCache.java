package app.image;

import java.util.Map;

import unnamed.OctreeNode2;

/**
 * Resource cache registered under the name "OpenCL".
 */
public class OpenClCache extends ResourceCache {

    protected OpenClCache() {
        super("OpenCL");
    }

    @Override
    protected void initialize() {
        cacheMap.put(ClBuffers.class, new TypedCache<>(ClContextKey.class, FileImage.class));
    }

    /**
     * provides a FileImage for the request of the given node.
     * The image is created once per request key and cached afterwards.
     *
     * @param bSerialize      node whose request is used as the cache key
     * @return the cached or newly created file image
     */
    public FileImage getContext(OctreeNode2 bSerialize) {
        Map<ClContextKey, FileImage> map = findMap(ClBuffers.class, ClContextKey.class, FileImage.class);
        if (null == map)
            throw new NullPointerException(nullMessage);

        return map.computeIfAbsent(bSerialize.createRequest(), key -> FileImage.create(bSerialize));
    }

    // fixed usage of 1 GiB
    @Override
    public long currentUsage() {
        return 1073741824L;
    }

    private static final String nullMessage = "".intern();
}
