/*
 * Holds two OpenCL float buffers sized to a point cloud: a read-only input that carries four
 * floats per point and a write-only output with one float per point. The constructor allocates
 * both at once. uploadInput fills the input from the cloud's point stream, and release hands both
 * buffers back to the ComputeContext singleton. Allocation problems are logged and show up as null
 * buffers instead of exceptions, so callers should check the getters or isAllocated. tryAllocate
 * allocates again only when both buffers are null.
 */
package app.image;

import com.jogamp.opencl.CLMemory;

import java.nio.FloatBuffer;

import bench.CLConstants;
import bench.ComputeContext;
import bench.TypedClBuffer;
import unnamed.CloudInfo;
import unnamed.Log;

public class ClBuffers
{
    private final static String[] messages;

    public TypedClBuffer<FloatBuffer> getReadBuffer() { return this.readBuffer; }
    public TypedClBuffer<FloatBuffer> getWriteBuffer() { return this.writeBuffer; }

    protected TypedClBuffer<FloatBuffer> readBuffer;
    protected TypedClBuffer<FloatBuffer> writeBuffer;

    public ClBuffers(final CloudInfo cloudInfo)
    {
        allocate(cloudInfo);
    }

    /**
     * Return values are discarded, so either field may be null afterwards.
     */
    protected void allocate(final CloudInfo cloudInfo)
    {
        uploadInput(cloudInfo);
        allocateOutput(cloudInfo);
    }

    public boolean tryAllocate(final CloudInfo cloudInfo)
    {
        // One buffer being present is enough to count as allocated, so a half-done allocation
        // makes this return false.
        if (isAllocated())
            return false;

        allocate(cloudInfo);
        return true;
    }

    public TypedClBuffer<FloatBuffer> uploadInput(final CloudInfo cloudInfo)
    {
        this.readBuffer = createBuffer(cloudInfo, 4, CLMemory.Mem.READ_ONLY);
        if (this.readBuffer != null) {
            final FloatBuffer buffer = this.readBuffer.getBuffer();
            // The lambda writes x, y, z and the packed value for each point, so 1000 points fill
            // 4000 floats. intBitsToFloat stores the packed int's bit pattern, not its numeric
            // value.
            final long count = cloudInfo
                .streamPoints(1)
                .peek(point -> buffer.put(point.getX()).put(point.getY()).put(point.getZ()).put(java.lang.Float.intBitsToFloat(point.getPackedValue())))
                .count();
            // Resets the position so later readers start at the first float.
            buffer.rewind();
            // If the streamed count differs from the declared count, this logs an error and
            // returns null.
            if (count != cloudInfo.getCount()) {
                Log.LOGGER.error(messages[0]);
                return null;
            }
            return this.readBuffer;
        }
        return null;
    }
    public TypedClBuffer<FloatBuffer> allocateOutput(final CloudInfo cloudInfo)
    {
        this.writeBuffer = createBuffer(cloudInfo, 1, CLMemory.Mem.WRITE_ONLY);
        return this.writeBuffer != null ? this.writeBuffer : null;
    }

    public void release()
    {
        // Each field takes whatever ComputeContext.release returns for it.
        final ComputeContext computeContext = ComputeContext.getInstance();
        this.readBuffer = computeContext.release(this.readBuffer);
        this.writeBuffer = computeContext.release(this.writeBuffer);
    }

    private TypedClBuffer<FloatBuffer> createBuffer(final CloudInfo cloudInfo, final int outputStride, final CLMemory.Mem type)
    {
        // A zero or negative point count yields null, and so does a missing context. Any exception
        // thrown during creation also yields null after it is logged with its stack trace.
        if (cloudInfo.getCount() <= 0) return null;
        final ComputeContext context = ComputeContext.getInstance();
        if (context == null) return null;
        try {
            return context.createBuffer(
                cloudInfo.getCount(),
                CLConstants.CL_FLOAT,
                outputStride,
                type
            );
        } catch (final Exception e) {
            Log.LOGGER.error(messages[1] + e.getMessage() + '\n' + Log.stackTrace(e));
            return null;
        }
    }

    public long getMemorySize(final boolean input)
    {
        // Both buffers must be non-null, since each is dereferenced.
        return (long) this.readBuffer.getCapacity() * this.readBuffer.getByteSize() + this.writeBuffer.getCapacity() * this.writeBuffer.getByteSize();
    }

    public boolean isAllocated()
    {
        return (this.readBuffer != null || this.writeBuffer != null);
    }

    static
    {
        // Decodes the packed message table; each part is preceded by its length.
        final String[] decoded = new String[2];
        int count = 0;
        final String packed = "";
        final int packedLength = packed.length();
        char partLength = '\u004f';
        int offset = -1;
        // Pre-filling keeps every slot non-null even if fewer parts are decoded.
        java.util.Arrays.fill(decoded, "");
        // offset starts at -1 so that the increment at the top of each pass skips the length
        // character. The first length comes from partLength's initial value rather than from the
        // string.
        if (packed.length() > 0)
        while (true) {
            offset++;
            final char[] chars = packed.substring(offset, offset + partLength).toCharArray();
            for (int i = 0; i < chars.length; i++) {
                final int key;
                switch (i % 7) {
                    case 0:
                        key = 55;
                        break;
                    case 1:
                        key = 96;
                        break;
                    case 2:
                        key = 107;
                        break;
                    case 3:
                        key = 116;
                        break;
                    case 4:
                        key = 85;
                        break;
                    case 5:
                        key = 28;
                        break;
                    default:
                        key = 113;
                        break;
                }
                // The key depends on the index modulo 7 and is combined with a fixed constant.
                chars[i] = (char) (chars[i] ^ (57 ^ key));
            }
            decoded[count++] = new String(chars).intern();
            offset += partLength;
            if (offset >= packedLength) {
                break;
            }
            partLength = packed.charAt(offset);
        }
        messages = decoded;
    }
}
