package app.image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

import unnamed.LicenceManager;
import unnamed.Log;
import unnamed.Model2;
import unnamed.PickScheduler;

/**
 * Downloads assets in batches.
 */
public class BatchLoader {

    static BatchLoader instance;
    private static final Runnable cleanupTask;
    private static final int TIMEOUT_SECONDS = 15;
    private static final AtomicInteger idCounter;
    private final int instanceId = idCounter.incrementAndGet();
    final ArrayList<PendingFetch> pending = new ArrayList<>();
    AtomicBoolean flushed = new AtomicBoolean(false);
    AtomicBoolean expired = new AtomicBoolean(false);
    AtomicBoolean loading = new AtomicBoolean(false);
    private static BatchLoader owner;
    static final boolean assertionsDisabled;

    private static final String[] STRINGS;

    // Decodes the string table: two packed parts, each chunk XOR-ed with its own key.
    static {
        String[] table = new String[36];
        int count = 0;
        String packed = "";
        int packedLength = "".length();
        char chunkLength = '\u0007';
        int offset = -1;
        int key = 11;
        boolean secondPart = false;

        java.util.Arrays.fill(table, "");
        if (packed.length() > 0)
        while (true) {
            ++offset;
            char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
            int pos = 0;
            do {
                int mask;
                switch (pos % 7) {
                    case 0:
                        mask = 3;
                        break;
                    case 1:
                        mask = 82;
                        break;
                    case 2:
                        mask = 55;
                        break;
                    case 3:
                        mask = 77;
                        break;
                    case 4:
                        mask = 100;
                        break;
                    case 5:
                        mask = 86;
                        break;
                    default:
                        mask = 73;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ (key ^ mask));
                ++pos;
            } while (pos < chars.length);

            table[count++] = new String(chars).intern();
            if ((offset += chunkLength) < packedLength) {
                chunkLength = packed.charAt(offset);
                continue;
            }
            if (secondPart) {
                break;
            }
            packed = "";
            packedLength = "".length();
            chunkLength = ',';
            offset = -1;
            key = 35;
            secondPart = true;
        }

        STRINGS = table;
        assertionsDisabled = !BatchLoader.class.desiredAssertionStatus();
        cleanupTask = BatchLoader::shutdown;
        idCounter = new AtomicInteger();
    }

    static synchronized PendingFetch schedule(ImageResource request) {
        if (instance == null) {
            instance = new BatchLoader();
        }

        synchronized (instance) {
            Log.LOGGER.debug(STRINGS[19] + request + STRINGS[20] + instance.pending.size());
            BatchLoader via = instance;
            PendingFetch pending = new PendingFetch(via, request);
            instance.pending.add(pending);
            PickScheduler.schedule(cleanupTask, 500000000L, 10000000L);
            return pending;
        }
    }

    private static void shutdown() {
        if (instance == null) {
            return;
        }

        Log.LOGGER.debug(STRINGS[2] + instance.pending.size());
        BatchLoader current = instance;
        synchronized (current) {
            instance = null;
            current.sendBatch();
        }
    }

    public PendingFetch enqueue(ImageResource request) {
        PendingFetch pending = new PendingFetch(this, request);
        this.pending.add(pending);
        PickScheduler.schedule(this::sendBatch, 500000000L, 10000000L);
        return pending;
    }

    private static long timeoutNanos() {
        return TimeUnit.NANOSECONDS.convert(TIMEOUT_SECONDS, TimeUnit.SECONDS);
    }

    private synchronized void sendBatch() {
        this.flushed.set(true);
        String[] flags = Buffer2.flags();
        this.expired.set(false);
        this.loading.set(false);
        int size = this.pending.size();

        HashMap<String, String> params = new HashMap<>();
        params.put(STRINGS[3], STRINGS[1]);
        int index = 0;
        Iterator iterator = this.pending.iterator();

        boolean skipCheck = flags != null;
        while (skipCheck || iterator.hasNext()) {
            skipCheck = false;
            PendingFetch fetch = (PendingFetch) iterator.next();
            if (!fetch.isActive()) {
                fetch.result.cancel(false);
                if (flags == null) {
                    continue;
                }
            }

            ImageResource request = fetch.request;
            String i = String.valueOf(index);
            params.put(i + STRINGS[14], request.network);
            if (request.server != null && !request.server.equals("")) {
                params.put(i + STRINGS[0], request.server);
            }
            ++index;
        }

        params.put(STRINGS[5], String.valueOf(index));
        Log.LOGGER.debug(String.format(STRINGS[35], size));
        Model2 m2 = Model2.current();
        if (m2 != null) {
            m2.connection().send(params, this::fetchAsync);
        }
        if (m2 == null || flags != null) {
            LicenceManager.request(params, (Consumer<Map<String, String>>) this::fetchAsync);
        }

        PickScheduler.addRepeating(this::cancelExpired, timeoutNanos(), 0L);
        Log.LOGGER.debug(String.format(STRINGS[18], size));
    }

    private void cancelExpired() {
        synchronized (this) {
            if (this.loading.get()) {
                return;
            }

            this.expired.set(true);
        }

        Log.LOGGER.warn(String.format(STRINGS[24], this.instanceId, this.pending.size()));
        this.pending.forEach((fetch) -> {
            String[] flags = Buffer2.flags();
            ImageResource request = fetch.request;
            if (request.canRetry()) {
                request.retry();
                if (flags == null) {
                    return;
                }
            }

            Log.LOGGER.warn(String.format(STRINGS[23], request.toString()));
            fetch.result.cancel(false);
        });
    }

    private void fetchAsync(Map<String, String> params) {
        synchronized (this) {
            if (this.expired.get()) {
                Log.LOGGER.debug(STRINGS[34]);
                return;
            } else {
                this.loading.set(true);
            }
        }

        if (owner == this && !assertionsDisabled && !Boolean.TRUE) {
            throw new AssertionError();
        }

        CompletableFuture.supplyAsync(() -> {
            try {
                Log.LOGGER.debug(STRINGS[11] + this.instanceId + STRINGS[16]);
                return fetchAll(params);
            } catch (IOException e) {
                Log.LOGGER.error(STRINGS[17] + this.instanceId + STRINGS[28] + params.get(STRINGS[21]));
                Log.LOGGER.error(Log.stackTraceOf(e));
                return new HashMap<String, AssetStream>();
            }
        }).thenAccept(this::completeFutures);
    }

    private boolean completeFutures(Map<String, AssetStream> assets) {
        List<ImageResource> failed = new ArrayList<>();
        this.pending.forEach((fetch) -> {
            String[] flags = Buffer2.flags();
            if (fetch.result == null) {
                return;
            }

            AssetStream asset = assets.get(fetch.request.plainKey());
            if (asset != null) {
                fetch.result.complete(asset);
                if (flags == null) {
                    return;
                }
            }

            failed.add(fetch.request);
        });
        if (!failed.isEmpty()) {
            Log.LOGGER.warn(STRINGS[7]);
            failed.forEach((r) -> {
                Log.LOGGER.warn(STRINGS[30] + r.key());
                if (!r.isLoaded()) {
                    r.reset();
                }
            });
        }
        // a fetch left without its asset ends here; the timeout no longer cancels it once the batch is loading
        this.pending.forEach((fetch) -> fetch.result.cancel(false));
        return true;
    }

    public static Map<String, AssetStream> fetch(Map<String, String> params) throws IOException, MalformedURLException {
        BatchLoader loader = new BatchLoader();
        return loader.fetchAll(params);
    }

    private Map<String, AssetStream> fetchAll(Map<String, String> params) throws IOException, MalformedURLException {
        try {
            String url = params.get(STRINGS[4]);
            String cookie = params.get(STRINGS[15]);
            String filename = params.get(STRINGS[9]);
            if (url != null && cookie != null && filename != null) {
                return this.downloadEntries(url, cookie, filename);
            } else {
                return new HashMap<>();
            }
        } catch (IOException e) {
            throw asIOException(e);
        }
    }

    Map<String, AssetStream> downloadEntries(String url, String cookie, String filename) throws IOException, MalformedURLException {
        Map<String, AssetStream> results = new HashMap<>();
        Buffer2.flags();
        try (ZipInputStream zip = openConnection2(url, cookie, filename)) {
            if (zip == null) {
                return new HashMap<>();
            }

            ZipEntry nextEntry;
            while ((nextEntry = zip.getNextEntry()) != null) {
                Log.LOGGER.debug(STRINGS[17] + this.instanceId + STRINGS[27] + nextEntry.getName());
                if (!nextEntry.isDirectory()) {
                    ByteArrayOutputStream fileOutputStream = new ByteArrayOutputStream();
                    IOUtils.copy(zip, fileOutputStream);
                    AssetStream asset = AssetStream.fromBytes(fileOutputStream.toByteArray(), ImageResource.formatOfName(nextEntry.getName()));
                    results.put(nextEntry.getName(), asset);
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    zip.closeEntry();
                }
            }
        }

        Log.LOGGER.debug(STRINGS[17] + this.instanceId + STRINGS[6]);
        Log.LOGGER.debug(results.toString());
        return results;
    }

    private static ZipInputStream openConnection2(String url, String cookie, String filename) throws IOException {
        Log.LOGGER.debug(STRINGS[26] + filename);
        Charset charset = Charset.forName(STRINGS[8]);
        URL concrete = new URL(url);
        HttpURLConnection connection_01 = (HttpURLConnection) concrete.openConnection();
        connection_01.setRequestProperty(STRINGS[32], STRINGS[33]);
        connection_01.setRequestMethod(STRINGS[22]);
        connection_01.setDoOutput(true);
        connection_01.setDoInput(true);
        connection_01.setUseCaches(false);
        connection_01.setRequestProperty(STRINGS[13], STRINGS[10]);
        connection_01.connect();
        OutputStream output = connection_01.getOutputStream();
        output.write((cookie + "" + filename + STRINGS[31]).getBytes(charset));
        output.close();
        int status = connection_01.getResponseCode();

        if (status != 200) {
            Log.LOGGER.error(STRINGS[25]);
            return null;
        }

        Log.LOGGER.debug(STRINGS[12] + filename);
        ZipInputStream in = new ZipInputStream(connection_01.getInputStream(), charset);
        Log.LOGGER.debug(STRINGS[29] + filename);
        return in;
    }

    public static PendingFetch schedule(ImageResource request, boolean immediate) {
        if (immediate) {
            return schedule(request);
        }
        return new BatchLoader().enqueue(request);
    }

    private static IOException asIOException(IOException e) {
        return e;
    }
}
