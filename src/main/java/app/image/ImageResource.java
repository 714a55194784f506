package app.image;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import unnamed.AppResources;
import unnamed.CollectionUtils;
import unnamed.ExportUtils;
import unnamed.FileExtension;
import unnamed.ImageFormat;
import unnamed.ImageTile;
import unnamed.Log;
import unnamed.ProjectionSource;

public class ImageResource extends AbstractImageSource {
   public static final String DEFAULT_ENABLED_NAME;
   public static final String FAST_NAME;
   public static final String EXTRA_NAME;
   public static final String NAME_PREFIX;
   @Deprecated
   private static final Map<String, ImageResource> cache;
   String network;
   String server;
   private long pixelCount = 0;
   private final String label;
   private boolean fast;
   private PendingFetch task;
   private final ImageTile parentView;
   private ProjectionSource source;
   protected static final String[] knownNames;
   public static final ShotPosition[] knownTypes;
   public static final String[][] alternateNames;
   static final Map<String, Boolean> enabledMap;
   private static final String[] strings;

   protected boolean isCacheable() {
      return false;
   }

   public static AbstractImageSource open(String source, String name, Object parent) {
      final var index = Arrays.asList(knownNames).indexOf(name);
      String[] candidates = {name};
      if (index != -1) {
         candidates = alternateNames[index];
      }

      for (int i = 0; i < candidates.length; ++i) {
         final var candidate = candidates[i];
         final var image = getOrCreate(source, candidate, parent);
         if (image.isAvailable()) {
            return image;
         }
      }

      return placeholder();
   }

   private static boolean isSkippable(String name) {
      if (name.equals(strings[9])) {
         return false;
      }

      if (name.equals(strings[38])) {
         return true;
      }

      return !name.contains(strings[12]);
   }

   private static String extensionOf(String name) {
      final var format = formatOf(name);
      return format.getExtension();
   }

   private static FileExtension formatOf(String resourceName) {
      if (resourceName.equals(strings[10])) {
         return ExportUtils.UNIT_ANGLE_RAD;
      }

      if (resourceName.equals(strings[21])) {
         return ImageFormat.JPG;
      }

      if (resourceName.equals(strings[17])) {
         return ImageFormat.JPG;
      }

      if (resourceName.startsWith(strings[37])) {
         return ImageFormat.JPG;
      }

      return resourceName.contains(strings[32]) ? ImageFormat.PNG : ImageFormat.JPG;
   }

   public static ShotPosition typeOf(String name, ShotPosition defaultType) {
      if (name.equals(strings[14])) {
         return ShotPosition.STANDARD;
      }

      for (int i = 0; i < knownNames.length; ++i) {
         String knownName = knownNames[i];
         if (name.equals(knownName)) {
            return knownTypes[i];
         }
      }

      return defaultType;
   }

   public static ImageResource getOrCreate(String source, String name, Object parent) {
      final var key = cacheKey(source, name);
      ImageResource cached = null;
      if (cache.containsKey(key)) {
         cached = cache.get(key);
      }

      return cached == null ? new ImageResource(source, name, extensionOf(name), isSkippable(name), parent) :
         cached;
   }

   public ImageResource(String source, String name, String extension, boolean fast, Object parent) {
      super(ResourceCache.registry);
      cache.put(cacheKey(source, name), this);
      this.network = source;
      this.server = name;
      this.label = extension;
      this.fast = fast;
      this.source = CollectionUtils.castTo(parent, ProjectionSource.class, false);
      this.parentView = CollectionUtils.castTo(parent, ImageTile.class, false);
   }

   public static Listener<AssetStream> createFactory() {
      return new StreamListener();
   }

   @Override
   protected CompletableFuture<AssetStream> recover(Throwable error, Executor executor) {
      return loadAsync().thenApply(h -> {
         this.task = null;
         this.setResult(h);
         return h;
      }).exceptionally(ex -> {
         this.task = null;
         throw LoadFailures.translate(this, ex, error);
      });
   }

   public CompletableFuture<AssetStream> loadAsync() {
      if (!isAvailable()) {
         return placeholder().getFuture();
      }

      CompletableFuture<AssetStream> result;
      synchronized (this) {
         this.task = BatchLoader.schedule(this, this.fast);
         result = this.task.result;
      }
      return result;
   }

   @Override
   protected AssetStream load(int time) throws IOException, OutOfMemoryError, AsyncTaskException {
      CompletableFuture f;
      try {
         f = this.getFuture();
         return (AssetStream)f.get(10L, TimeUnit.SECONDS);
      } catch (InterruptedException e) {
         Thread.currentThread().interrupt();
         throw new AsyncTaskException(time, new Exception(strings[4]));
      } catch (TimeoutException e) {
         throw new AsyncTaskException(time, e);
      } catch (ExecutionException e) {
         throw new AsyncTaskException(time, e);
      } catch (Exception e) {
         throw new AsyncTaskException(time, e);
      }
   }

   @Override
   protected synchronized CompletableFuture<AssetStream> pendingFuture() {
      return this.task != null ? this.task.result : null;
   }

   @Override
   protected AssetStream loadValue() throws IOException {
      throw new UnsupportedOperationException(strings[8]);
   }

   @Override
   protected void onRelease() {
      cache.remove(this.key(), this);
   }

   @Override
   public <G> boolean isSameAs(Buffer2<G> item) {
      if (item instanceof ImageResource other) {
         if (!this.network.equals(other.network)) {
            return false;
         }

         if (!this.server.equals(other.server)) {
            return false;
         }

         return true;
      }

      return false;
   }

   @Override
   public long sizeOf(boolean countAllFrames) {
      return this.getData() != null ? this.pixelCount : 0L;
   }

   @Override
   public String toString() {
      return this.key() + this.label;
   }

   private static String cacheKey(String network, String server) {
      return network + "" + server + "";
   }

   @Override
   public boolean isEnabled(boolean fullResolution) {
      if (this.server.startsWith(strings[39]) && !this.server.equals(strings[14])) {
         return true;
      }

      if (this.server.equals(strings[9]) || this.server.equals(strings[38])) {
         return true;
      }

      if (this.server.equals(strings[14])) {
         return enabledMap.getOrDefault(this.key(), Boolean.TRUE);
      }

      return enabledMap.getOrDefault(this.key(), Boolean.FALSE);
   }

   @Override
   protected void onDeliver(AssetStream h) {
      cache.remove(this.key(), this);
      super.onDeliver(h);
   }

   public String key() {
      return cacheKey(this.network, this.server);
   }

   public String plainKey() {
      return this.network + "" + this.server;
   }

   public static void setEnabled(String source, String name, boolean enable) {
      final var key = cacheKey(source, name);
      enabledMap.put(key, enable);
   }

   public static AbstractImageSource placeholder() {
      return Fetcher.instance.fetch(ResourceCache.registry, strings[11]);
   }

   @Override
   public FileExtension getFormat() {
      return formatOf(this.server);
   }

   @Override
   public String getName() {
      return this.toString();
   }

   @Override
   public Type getType() {
      return Type.STREAM;
   }

   static FileExtension formatOfName(String name) {
      AppResources id = new AppResources(name);
      return formatOf(id.getName());
   }

   @Override
   public ImageSource2<?> getLocator() {
      return this.parentView != null ? new ResizeListener(this.parentView) : this.source.getLocator();
   }

   public static void registerAll(String source, String[] enabled) {
      int count = Integer.min(enabled.length, knownNames.length);

      if (enabled.length != knownNames.length) {
         Log.LOGGER.error(String.format(strings[41], enabled.length, knownNames.length));
         Log.LOGGER.error(strings[24] + Arrays.toString(knownNames));
      }

      for (int i = 0; i < count; ++i) {
         String name = knownNames[i];
         boolean isEnabled = enabled[i].equals("");
         setEnabled(source, name, isEnabled);
      }

   }

   public CompletableFuture<AssetStream> reset() {
      CompletableFuture<AssetStream> pending = this.pendingFuture();
      if (pending != null) {
         pending.cancel(false);
      }
      this.setResult((AssetStream)null);
      return this.getFuture();
   }

   /** Whether a download that timed out may be asked for again. */
   public synchronized boolean canRetry() {
      return this.retries < MAX_RETRIES && isEnabled(false);
   }

   /** Asks for the download again, in the next batch. */
   public synchronized void retry() {
      ++this.retries;
      Log.LOGGER.debug("retry " + this.retries + " of " + this);
      this.task = BatchLoader.schedule(this, false);
   }

   private static final int MAX_RETRIES = 3;
   private int retries;

   public boolean isOwnedBy(PendingFetch task) {
      return this.task == task;
   }

   static {
      // The constants are kept XOR-masked in two blobs of length-prefixed segments.
      String[] decoded = new String[42];
      int count = 0;
      int[] mask = {76, 33, 81, 32, 43, 40, 16};
      String blob = "";
      int blobLength = ""
         .length();
      int segmentLength = '\r';
      int key = 85;
      int pos = -1;
      boolean lastBlob = false;
      Arrays.fill(decoded, "");
      if (blob.length() > 0)
      while (true) {
         pos++;
         char[] chars = blob.substring(pos, pos + segmentLength).toCharArray();
         for (int j = 0; j < chars.length; j++) {
            chars[j] = (char) (chars[j] ^ (key ^ mask[j % 7]));
         }
         decoded[count++] = new String(chars).intern();
         pos += segmentLength;
         if (pos < blobLength) {
            segmentLength = blob.charAt(pos);
            continue;
         }
         if (lastBlob) {
            break;
         }
         lastBlob = true;
         blob = "";
         blobLength = ""
            .length();
         segmentLength = '\u000e';
         key = 121;
         pos = -1;
      }
      strings = decoded;

      DEFAULT_ENABLED_NAME = strings[14];
      FAST_NAME = strings[38];
      EXTRA_NAME = strings[23];
      NAME_PREFIX = strings[39];
      cache = new HashMap<>();
      knownNames = new String[]{strings[3], strings[25], strings[19], strings[33], strings[27], strings[35],
         strings[15], strings[31], strings[20], strings[36], strings[22], strings[30], strings[0]};
      knownTypes = new ShotPosition[]{ShotPosition.CHAIN_HEAD, ShotPosition.CHAIN_MIDDLE, ShotPosition.CHAIN_TAIL,
         ShotPosition.RING_START, ShotPosition.RING_OPPOSITE, ShotPosition.SECOND_RING_START, ShotPosition.STANDARD,
         ShotPosition.STANDARD, ShotPosition.RING_NEXT, ShotPosition.RING_LAST, ShotPosition.SECOND_RING_NEXT,
         ShotPosition.STANDARD, ShotPosition.SECOND_RING_LAST};
      alternateNames = new String[][]{{strings[7], strings[26], strings[5]}, {strings[26], strings[5]}, {strings[5]},
         {strings[13], strings[29], strings[18], strings[2]},
         {strings[18], strings[2], strings[13], strings[29]},
         {strings[16], strings[34], strings[28], strings[1]}, {strings[6], strings[40]},
         {strings[28], strings[1], strings[16], strings[34]},
         {strings[29], strings[13], strings[2], strings[18]},
         {strings[2], strings[18], strings[29], strings[13]},
         {strings[34], strings[16], strings[1], strings[28]}, {strings[40], strings[6]},
         {strings[1], strings[28], strings[34], strings[16]}};
      enabledMap = new HashMap<>(4096);
   }
}
