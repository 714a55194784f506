/*
 * Loads the image layers of one item under a semaphore permit, then cuts the item's value ranges
 * into tiles and releases its resources. Callers must construct the loader, call load(), then call
 * buildTiles(); buildTiles() ends with cleanup(), which detaches the listener, flushes the layers
 * and returns one permit. The semaphore, retry counter, memory counter and entry list are all
 * passed in, so several loaders can draw on the same budget. load() retries after memory failures
 * by flushing layers and either taking an extra permit or forcing a collection and waiting.
 */
package unnamed;

import java.awt.image.BufferedImage;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.CompletionException;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import app.image.ImageSource;
import app.image.Listener;

class TileLoader {
    private ImageSource firstLayer;

    private ImageSource secondLayer;

    private ImageSource thirdLayer;

    private Listener<BufferedImage> listener;

    /**
     * Read by the listener lambda: true from construction until cleanup() clears it.
     */
    private boolean running;

    Item2 book;

    private final ImportSettings limits;

    private final Acceptor acceptor;

    private final Semaphore semaphore;

    private final Consumer progressSink;


    /**
     * Retry budget passed in by the caller and decremented by load() on each memory failure.
     */
    private final AtomicInteger pendingRetries;

    /**
     * Running total of tile memory, increased by buildTiles() for every tile it produces.
     */
    private final AtomicLong memoryUsed;

    private final List entries;

    private static final String[] MESSAGES;

    // Decodes the message table from two encoded blobs of length-prefixed chunks.
    static {
        String[] decoded = new String[24];
        int count = 0;
        // Each blob holds chunks, and each chunk is preceded by a length character. The first
        // chunk's length is given by chunkLength instead.
        String blob = "";
        int blobLength = ""
                .length();
        char chunkLength = '\u0019';
        int pos = -1;
        int key = 115;
        boolean secondBlob = false;
        // Any slot the loop does not write still holds a non-null String, so the message
        // concatenations below never print "null".
        java.util.Arrays.fill(decoded, "");
        // The loop runs only when the first blob has content, and it switches to the second blob
        // once the first is used up.
        if (blob.length() > 0)
        while ( true ) {
            pos++;
            char[] chars = blob.substring( pos, pos + chunkLength ).toCharArray();
            int index = 0;
            do {
                int mask;
                switch ( index % 7 ) {
                    case 0:
                        mask = 114;
                        break;
                    case 1:
                        mask = 79;
                        break;
                    case 2:
                        mask = 82;
                        break;
                    case 3:
                        mask = 79;
                        break;
                    case 4:
                        mask = 56;
                        break;
                    case 5:
                        mask = 7;
                        break;
                    default:
                        mask = 37;
                        break;
                }
                chars[index] = (char) ( chars[index] ^ ( key ^ mask ) );
                index++;
            } while ( index < chars.length );
            decoded[count++] = new String( chars ).intern();
            // Moves past the chunk onto the next length character; pos++ at the top of the loop
            // then steps past that character.
            if ( ( pos += chunkLength ) < blobLength ) {
                chunkLength = blob.charAt( pos );
                continue;
            }
            if ( secondBlob ) {
                break;
            }
            blob = "";
            blobLength = ""
                    .length();
            chunkLength = '8';
            pos = -1;
            key = 59;
            secondBlob = true;
        }
        MESSAGES = decoded;
    }

    public TileLoader( Item2 itemParam, ImportSettings limits,
        final Acceptor acceptor, final Semaphore semaphore, final Consumer progressSink,
        final AtomicInteger pendingRetries, final AtomicLong memoryUsed, final List entries ) {

        this.limits = limits;
        this.acceptor = acceptor;
        this.semaphore = semaphore;
        this.progressSink = progressSink;
        this.pendingRetries = pendingRetries;
        this.memoryUsed = memoryUsed;
        this.entries = entries;

        running = true;
        FileHandler fileHandler = itemParam.getFileHandler();
        if ( fileHandler == null ) {
            Log.LOGGER.error( MESSAGES[21] + itemParam.getName() );
            return;
        }

        firstLayer = fileHandler.getSource( ImageFormat2.DEPTH_Z );
        secondLayer = fileHandler.getSource( ImageFormat2.COLOR_Z );
        thirdLayer = fileHandler.getSource( ImageFormat2.GRAY_Z );
        // The listener returns the current running flag, so it starts returning false once
        // cleanup() has run.
        listener = event -> running;
        book = itemParam;
    }

    public void load() throws InterruptedException {
        // Blocks until a permit is free; cleanup() releases one permit at the end of buildTiles().
        semaphore.acquire();

        Log.LOGGER.debug( MESSAGES[5] + book.toString() );
        progressSink.accept( MESSAGES[12] + book.toString() );
        book.addListener( listener );
        firstLayer.addListener( listener );
        thirdLayer.addListener( listener );
        secondLayer.addListener( listener );

        // Only set once every enabled layer returns an image, so the loop repeats after each
        // handled failure.
        boolean imagesLoaded = false;
        do {
            try {
                if ( firstLayer.isEnabled() ) {
                    final BufferedImage image = firstLayer.getImage();
                    // A null image is wrapped as an OutOfMemoryError, so it goes through the same
                    // recovery path as a real allocation failure.
                    if ( image == null ) {
                        throw new ExecutionException( new OutOfMemoryError( MESSAGES[7] ) );
                    }
                }
                if ( thirdLayer.isEnabled() ) {
                    final BufferedImage image = thirdLayer.getImage();
                    if ( image == null ) {
                        throw new ExecutionException( new OutOfMemoryError( MESSAGES[11] ) );
                    }
                }
                if ( secondLayer.isEnabled() ) {
                    final BufferedImage image = secondLayer.getImage();
                    if ( image == null ) {
                        throw new ExecutionException( new OutOfMemoryError( MESSAGES[15] ) );
                    }
                }
                imagesLoaded = true;
                Log.LOGGER.debug( MESSAGES[9] + book.toString() );
            } catch ( ExecutionException ex ) {
                if ( ex.getCause() instanceof OutOfMemoryError ) {

                    // Memory is measured before and after flushing, so the log shows the amount
                    // freed: 300 MB before and 100 MB after logs 200 MB.
                    long initialSize = firstLayer.getMemoryUsage() + secondLayer.getMemoryUsage() + thirdLayer.getMemoryUsage();

                    thirdLayer.removeListener( listener );
                    secondLayer.removeListener( listener );
                    firstLayer.removeListener( listener );
                    thirdLayer.flush();
                    secondLayer.flush();
                    firstLayer.flush();

                    long finalSize = firstLayer.getMemoryUsage() + secondLayer.getMemoryUsage() + thirdLayer.getMemoryUsage();

                    // The counter is shared, so for example 3 becomes 2. While the result is
                    // positive, this loader takes one more permit, which blocks until another
                    // loader releases one and so lowers how many can run at once.
                    int pendingTries = pendingRetries.decrementAndGet();

                    Log.LOGGER.debug( MESSAGES[23] + CollectionUtils.formatBytes( initialSize - finalSize ) );
                    if ( pendingTries > 0 ) {
                        Log.LOGGER.debug( MESSAGES[0] + pendingTries + MESSAGES[13] );
                        progressSink.accept( MESSAGES[14] + pendingTries + MESSAGES[17] );

                        semaphore.acquire();
                    } else {
                        Log.LOGGER.debug( MESSAGES[10] );
                        // When no retries remain, it asks for a collection and waits one second
                        // before the next attempt.
                        System.gc();
                        Thread.sleep( 1000 );
                    }
                }
            } catch ( CompletionException ex ) {
                // Same recovery as the ExecutionException branch, for failures thrown as
                // CompletionException.
                if ( ex.getCause() instanceof OutOfMemoryError ) {
                    long initialSize = firstLayer.getMemoryUsage() + secondLayer.getMemoryUsage() + thirdLayer.getMemoryUsage();

                    thirdLayer.removeListener( listener );
                    secondLayer.removeListener( listener );
                    firstLayer.removeListener( listener );
                    thirdLayer.flush();
                    secondLayer.flush();
                    firstLayer.flush();

                    long finalSize = firstLayer.getMemoryUsage() + secondLayer.getMemoryUsage() + thirdLayer.getMemoryUsage();

                    int pendingTries = pendingRetries.decrementAndGet();

                    Log.LOGGER.debug( MESSAGES[23] + CollectionUtils.formatBytes( initialSize - finalSize ) );
                    if ( pendingTries > 0 ) {
                        Log.LOGGER.debug( MESSAGES[0] + pendingTries + MESSAGES[13] );
                        progressSink.accept( MESSAGES[14] + pendingTries + MESSAGES[17] );

                        semaphore.acquire();
                    } else {
                        Log.LOGGER.debug( MESSAGES[10] );
                        System.gc();
                        Thread.sleep( 1000 );
                    }
                }
            }
        } while ( !imagesLoaded );

        Log.LOGGER.debug( MESSAGES[6] + book.toString() );
    }

    public List<Tile> buildTiles( final List<Range2> ranges ) {
        // Works on a copy, so the caller's list is not read during streaming.
        final List<Range2> workingList = new CopyOnWriteArrayList<>( ranges );
        Log.LOGGER.debug( MESSAGES[8] + book.toString() );
        progressSink.accept( MESSAGES[19] + book.toString() );
        long tilingStart = System.currentTimeMillis();
        Stream<Tile> tiling =
            workingList.stream()
                .map( yRange -> {
                        int prefixLevel =
                            limits.getPrefixLevel( book.getType() );
                        // A non-positive limit from the settings falls back to 132.
                        if ( prefixLevel <= 0 ) {
                            prefixLevel = 132;
                        }
                        // A range that starts at or above the limit yields no tile. With a limit
                        // of 132, [100,150] becomes a tile from 100 to 132, and [140,160] is
                        // dropped.
                        if ( prefixLevel <= yRange.getMin() ) {
                            return null;

                        }

                        double yMax = yRange.getMax();

                        yMax = Math.min( yMax, prefixLevel );
                        return new Tile( book, acceptor, book.getTransform(), yRange.getMin(), yMax, Tile.DEFAULT_TYPE );
                    }
                )
                .filter( t -> t != null )
                .parallel();
        // When both depth and gray layers are enabled, each tile is prepared. Otherwise each tile
        // is capped at a share of a quarter of the DEPTH_ORIG memory.
        if ( firstLayer.isEnabled() && thirdLayer.isEnabled() ) {
            tiling = tiling.peek( Tile::prepare );

        } else {
            Log.LOGGER.error( MESSAGES[18] + book.getName() + MESSAGES[4] );
            progressSink.accept( MESSAGES[1] + book.getName() + MESSAGES[2] );
            long memoryTarget = book.getMemorySize( new ImageFormat2[]{ ImageFormat2.DEPTH_ORIG } ) / 4L;
            // The count includes ranges dropped above, so 800 MB / 4 over 4 ranges gives each tile
            // 50 MB. With no ranges, a positive target divided by 0.0 is infinity, which casts to
            // Long.MAX_VALUE.
            long maxSize = (long) ( (double) memoryTarget / workingList.size() );
            progressSink.accept( MESSAGES[20] + maxSize );
            tiling = tiling.peek( tile -> tile.setMaxSize( maxSize ) );
        }

        // parallel() and sequential() set the mode of the whole pipeline and the last call wins,
        // so this stream runs sequentially. The peek steps run only when collect pulls the
        // elements.
        tiling = tiling.peek( t -> memoryUsed.addAndGet( t.getMemoryUsage() ) ).sequential();

        List<Tile> tiles =
            tiling.collect( Collectors.toList() );
        long tilingTime = System.currentTimeMillis();

        String message = MESSAGES[22];
        // The pattern receives the entry count, the item name and the elapsed milliseconds as
        // arguments {0}, {1} and {2}.
        Log.LOGGER.debug( MessageFormat.format( message, entries.size(), book.getName(), tilingTime - tilingStart ) );
        progressSink.accept( MessageFormat.format( message, entries.size(), book.getName(), tilingTime - tilingStart ) );
        cleanup();
        return tiles;
    }

    private void cleanup() {
        // Cleared before detaching, so a listener call that is still in flight sees false.
        running = false;
        book.removeListener( listener );
        thirdLayer.removeListener( listener );
        secondLayer.removeListener( listener );
        firstLayer.removeListener( listener );

        thirdLayer.flush();
        secondLayer.flush();
        firstLayer.flush();
        Log.LOGGER.debug( MESSAGES[16] + book.toString() );
        progressSink.accept( MESSAGES[3] + book.toString() );
        System.gc();
        // Releases a single permit, which lets a blocked load() call continue.
        semaphore.release();
    }
}
