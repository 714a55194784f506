/*
 * Callback type that receives an OctreeCell together with a ByteBuffer as BiConsumer's two
 * arguments.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.function.BiConsumer;

public interface FileBufferConsumer extends BiConsumer<OctreeCell, ByteBuffer> {
}
