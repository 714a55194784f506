package bench;

import app.math.Matrix4;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLPlatform;
import com.jogamp.opencl.CLProgram;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jogamp.vecmath.Tuple3f;

import unnamed.AbstractTool;
import unnamed.Log;

/**
 * An OpenCL device with its context and command queue: allocates typed buffers, moves them to and
 * from the device, builds a program from source files and hands out its kernels. One shared
 * instance serves the application ({@link #getInstance()}); a job that wants its own queue makes
 * one with {@link #acquire()} and ends it with {@link #shutdown()}.
 */
@SuppressWarnings("unchecked")
public class ComputeContext {

    private static ComputeContext shared;

    private CLDevice device;
    private CLContext context;
    private CLCommandQueue queue;

    private String programName;
    private String buildOptions = "";
    private final List<Path> sources = new ArrayList<>();
    private final List<String> includes = new ArrayList<>();
    private final Map<String, String> defines = new LinkedHashMap<>();
    private final Map<String, ClKernel> kernels = new LinkedHashMap<>();
    private CLProgram program;
    private ClKernel currentKernel;
    private final List<TypedClBuffer<?>> tracked = new ArrayList<>();
    private volatile boolean running;
    private float renderDistance = Float.MAX_VALUE;

    protected ComputeContext() {
    }

    /** The shared context, opened on the fastest device at first use. */
    public static synchronized ComputeContext getInstance() {
        if (shared == null) {
            shared = create();
        }
        return shared;
    }

    public static ComputeContext instance() {
        return getInstance();
    }

    /** A context of its own for one job, on the same device as the shared one. */
    public static ComputeContext acquire() {
        ComputeContext result = new ComputeContext();
        // Takes the shared context's device only when that context already exists; otherwise this
        // opens on the fastest device and leaves the shared one unmade.
        result.open(shared != null ? shared.device : null);
        return result;
    }

    /** A new context on the fastest device. */
    public static ComputeContext create() {
        ComputeContext result = new ComputeContext();
        result.open(null);
        return result;
    }

    private synchronized void open(CLDevice wanted) {
        try {
            // The device field is set only after the context exists, so a failed open keeps the
            // earlier device and later attempts can still reopen on it.
            CLDevice chosen = wanted != null ? wanted : CLPlatform.getDefault().getMaxFlopsDevice();
            this.context = CLContext.create(chosen);
            this.device = chosen;
            this.queue = chosen.createCommandQueue();
        } catch (Throwable e) {
            Log.LOGGER.warn("OpenCL not available: " + e.getMessage());
            // Clearing the queue is what makes isAvailable() false after a failed open.
            closeContext();
        }
    }

    private void closeContext() {
        // Guards against releasing a context twice when shutdown() runs again or after a failed
        // open.
        if (this.context != null && !this.context.isReleased()) {
            this.context.release();
        }
        this.context = null;
        this.queue = null;
        this.program = null;
        this.currentKernel = null;
    }

    public synchronized boolean isAvailable() {
        return this.queue != null;
    }

    /** All OpenCL devices of all platforms. */
    public List<CLDevice> getDevices() {
        List<CLDevice> result = new ArrayList<>();
        try {
            for (CLPlatform platform : CLPlatform.listCLPlatforms()) {
                result.addAll(Arrays.asList(platform.listCLDevices()));
            }
        } catch (Throwable e) {
            Log.LOGGER.warn("Cannot list OpenCL devices: " + e.getMessage());
        }
        return result;
    }

    public CLDevice getDevice() {
        return this.device;
    }

    /** Whether the device stores numbers little endian (the machine's order when there is no device). */
    public boolean isLittleEndian() {
        CLDevice d = this.device;
        // Without a device, the byte order of the machine running the JVM is used.
        return d != null ? d.isLittleEndian() : java.nio.ByteOrder.nativeOrder() == java.nio.ByteOrder.LITTLE_ENDIAN;
    }

    /** Moves this context to another device; all its buffers and kernels are released. */
    public synchronized boolean setDevice(CLDevice device) {
        if (device == null) {
            return false;
        }
        // The old buffers and kernels are released on the old context before the new one replaces
        // it.
        shutdown();
        open(device);
        return isAvailable();
    }

    /** Releases everything and opens the context again on the same device. */
    public synchronized void reset() {
        // shutdown() leaves the device field set, so the reopen lands on the same device.
        CLDevice current = this.device;
        shutdown();
        open(current);
    }

    /** Releases the buffers, kernels, program and queue of this context. */
    public synchronized void shutdown() {
        // Iterates over a copy because release() removes each buffer from tracked.
        for (TypedClBuffer<?> buffer : new ArrayList<>(this.tracked)) {
            release(buffer);
        }
        this.tracked.clear();
        this.kernels.clear();
        this.sources.clear();
        this.includes.clear();
        this.defines.clear();
        this.programName = null;
        closeContext();
    }

    /** Releases the buffers and kernels handed out so far; the program stays built. */
    public synchronized void releaseAll() {
        // A copy again, for the same reason; release() empties tracked one buffer at a time.
        for (TypedClBuffer<?> buffer : new ArrayList<>(this.tracked)) {
            release(buffer);
        }
        releaseKernels();
    }

    private void releaseKernels() {
        for (ClKernel kernel : this.kernels.values()) {
            kernel.release();
        }
        this.kernels.clear();
    }

    public CLCommandQueue getQueue() {
        return this.queue;
    }

    /** Waits until the device has run every enqueued command. */
    public synchronized void finish() {
        if (isAvailable()) {
            this.queue.finish();
        }
    }

    /** The largest work group the device can run, 1 without OpenCL. */
    public synchronized int getMaxWorkGroupSize() {
        // Math.max keeps callers from dividing by a reported size of 0.
        return isAvailable() ? Math.max(1, this.device.getMaxWorkGroupSize()) : 1;
    }

    /** {@code globalSize} rounded up to a multiple of {@code groupSize}. */
    public int roundUp(int groupSize, int globalSize) {
        // Example: groupSize 64, globalSize 100 gives rest 36 and the result 128. globalSize 0
        // stays 0, and groupSize 0 throws ArithmeticException.
        int rest = globalSize % groupSize;
        return rest == 0 ? globalSize : globalSize + groupSize - rest;
    }

    /** The item count rounded up to whole work groups of the kernel (of the device when there is no kernel). */
    public int getGlobalSize(ClKernel kernel, int items) {
        // On the device path at least one item is counted, so the result is never 0.
        return kernel != null ? roundWorkSize(kernel, items) : roundUp(getMaxWorkGroupSize(), Math.max(1, items));
    }

    // buffers

    /** A buffer of {@code count} elements of {@code components} values of the given type each. */
    public synchronized <T extends Buffer> TypedClBuffer<T> createBuffer(int count, CLConstants type, int components, CLMemory.Mem... flags) {
        if (!isAvailable()) {
            throw new IllegalStateException("OpenCL not available");
        }
        // OpenCL rejects buffers of size 0, so even count 0 gets one element. count * components
        // is int arithmetic and can overflow for very large counts.
        int size = Math.max(1, count * components);
        CLBuffer<?> buffer;
        Class<?> elementClass;
        switch (type) {
            case CL_FLOAT:
                buffer = context.createFloatBuffer(size, flags);
                elementClass = FloatBuffer.class;
                break;
            case CL_INT:
            case CL_UINT:
                // Signed and unsigned ints share one buffer; only the kernel tells them apart.
                buffer = context.createIntBuffer(size, flags);
                elementClass = java.nio.IntBuffer.class;
                break;
            case CL_SHORT:
                buffer = context.createShortBuffer(size, flags);
                elementClass = java.nio.ShortBuffer.class;
                break;
            case CL_LONG:
                buffer = context.createLongBuffer(size, flags);
                elementClass = java.nio.LongBuffer.class;
                break;
            case CL_DOUBLE:
                buffer = context.createBuffer(Buffers.newDirectDoubleBuffer(size), flags);
                elementClass = java.nio.DoubleBuffer.class;
                break;
            case CL_UCHAR:
                if (components == 4) {
                    // four uchar components (a packed colour) are one int
                    buffer = context.createIntBuffer(Math.max(1, count), flags);
                    elementClass = java.nio.IntBuffer.class;
                    break;
                }
                // fall through: single bytes
            default:
                // Byte buffers are sized in bytes, so the element count is multiplied by the
                // type's size.
                buffer = context.createByteBuffer(size * type.getSize(), flags);
                elementClass = ByteBuffer.class;
                break;
        }
        // Buffer elements per item are item bytes over buffer element bytes. If uchar is 1 byte,
        // four components in the int buffer give 4 * 1 / 4 = 1. If float is 4 bytes, three float
        // components give 3.
        TypedClBuffer<T> result = new TypedClBuffer<>((CLBuffer<T>) buffer, components * type.getSize() / buffer.getElementSize(), type, components, (Class<T>) elementClass);
        track(result);
        return result;
    }

    /** A float host buffer holding {@code count} elements of {@code components} values of the given type each. */
    public synchronized TypedClBuffer<FloatBuffer> createFloatBuffer(int count, CLConstants type, int components, CLMemory.Mem... flags) {
        // Rounds the byte count up to whole floats. If the type is 1 byte, count 5 with 3
        // components is 15 bytes, and (15 + 3) / 4 = 4 floats.
        int floats = (Math.max(1, count * components) * type.getSize() + 3) / 4;
        return wrap(context().createFloatBuffer(floats, flags), components * type.getSize() / 4, type, components, FloatBuffer.class);
    }

    /** A byte host buffer holding {@code count} elements of {@code components} values of the given type each. */
    public synchronized TypedClBuffer<ByteBuffer> createByteBuffer(int count, CLConstants type, int components, CLMemory.Mem... flags) {
        return wrap(context().createByteBuffer(Math.max(1, count * components) * type.getSize(), flags), components * type.getSize(), type, components, ByteBuffer.class);
    }

    /** A byte host buffer of {@code count} structs of {@code structSize} bytes each. */
    public synchronized TypedClBuffer<ByteBuffer> createStructBuffer(int count, int structSize, CLMemory.Mem... flags) {
        // Each element is one whole struct; the kernel reads its fields from structSize bytes.
        return wrap(context().createByteBuffer(Math.max(1, count * structSize), flags), structSize, CLConstants.CL_STRUCT, 1, ByteBuffer.class);
    }

    private CLContext context() {
        if (!isAvailable()) {
            throw new IllegalStateException("OpenCL not available");
        }
        return this.context;
    }

    /** The typed buffer of {@code elements} buffer elements per item. */
    private <T extends Buffer> TypedClBuffer<T> wrap(CLBuffer<T> buffer, int elements, CLConstants type, int components, Class<T> elementClass) {
        TypedClBuffer<T> result = new TypedClBuffer<>(buffer, elements, type, components, elementClass);
        track(result);
        return result;
    }

    public <T extends Buffer> TypedClBuffer<T> allocate(int count, CLConstants type, int components, CLMemory.Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <T extends Buffer> TypedClBuffer<T> allocateBuffer(int count, CLConstants type, int components, CLMemory.Mem... flags) {
        return createBuffer(count, type, components, flags);
    }

    public <T extends Buffer> TypedClBuffer<T> allocateArray(int count, CLConstants type, int components, CLMemory.Mem[] flags) {
        return createBuffer(count, type, components, flags);
    }

    /** Keeps the buffer with this context so that {@link #shutdown()} releases it. */
    public synchronized void track(TypedClBuffer<?> buffer) {
        // Dropping buffers released elsewhere first keeps tracked from growing. The contains check
        // means a buffer is tracked only once.
        this.tracked.removeIf(TypedClBuffer::isReleased);
        if (buffer != null && !this.tracked.contains(buffer)) {
            this.tracked.add(buffer);
        }
    }

    /** Releases the buffer; returns null so that callers can clear their field with the result. */
    public synchronized <T extends Buffer> TypedClBuffer<T> release(TypedClBuffer<T> buffer) {
        if (buffer != null) {
            // Removed from tracking even when it was already released, so shutdown() does not
            // touch it again.
            this.tracked.remove(buffer);
            if (!buffer.isReleased()) {
                buffer.release();
            }
        }
        return null;
    }

    public <T extends Buffer> TypedClBuffer<T> releaseBuffer(TypedClBuffer<T> buffer) {
        return release(buffer);
    }

    public <T extends Buffer> TypedClBuffer<T> transfer(TypedClBuffer<T> buffer) {
        return release(buffer);
    }

    /** Copies the host buffer to the device; false when that fails. */
    public synchronized boolean writeBuffer(TypedClBuffer<?> buffer, boolean blocking) {
        if (buffer == null || !isAvailable()) {
            return false;
        }
        try {
            // Filling the host buffer leaves its position at the end; it is rewound so the host
            // side starts at its first element.
            buffer.getBuffer().rewind();
            // With blocking false, the host buffer must not be changed until the queue has run the
            // write, for example after finish().
            this.queue.putWriteBuffer(buffer.getClBuffer(), blocking);
            return true;
        } catch (RuntimeException e) {
            Log.LOGGER.error("OpenCL write failed: " + e.getMessage());
            return false;
        }
    }

    /** Copies the device buffer back to the host; false when that fails. */
    public synchronized boolean readBuffer(TypedClBuffer<?> buffer, boolean blocking) {
        if (buffer == null || !isAvailable()) {
            return false;
        }
        try {
            buffer.getBuffer().rewind();
            // With blocking false, the host buffer holds the device data only after the queue has
            // finished.
            this.queue.putReadBuffer(buffer.getClBuffer(), blocking);
            return true;
        } catch (RuntimeException e) {
            Log.LOGGER.error("OpenCL read failed: " + e.getMessage());
            return false;
        }
    }

    // programs and kernels

    /** Starts a program of the given name, built with the given compiler options from the sources added next. */
    public synchronized void buildProgram(String name, String options) {
        this.programName = name;
        // Include folders and macros are kept; only the sources and options start over.
        this.buildOptions = options == null ? "" : options;
        this.sources.clear();
        // The kernels stay until the next build releases them in program().
        this.program = null;
        this.currentKernel = null;
    }

    public synchronized void addSource(Path source) {
        this.sources.add(source);
        // Any change to the inputs drops the built program, so the next kernel request builds
        // again.
        this.program = null;
    }

    public void addSource(String file) {
        addSource(Paths.get(file));
    }

    /** Adds a folder to search for the sources' {@code #include} files. */
    public synchronized void addInclude(String folder) {
        this.includes.add(folder);
        this.program = null;
    }

    /** Defines a preprocessor macro for the program; an empty value defines it without one. */
    public synchronized void define(String name, String value) {
        // A null value is treated as empty, which defines the macro with no value.
        this.defines.put(name, value == null ? "" : value);
        this.program = null;
    }

    /** Forgets the program with its sources, include folders and macros. */
    public synchronized void resetProgram() {
        releaseKernels();
        if (this.program != null && !this.program.isReleased()) {
            this.program.release();
        }
        this.program = null;
        this.currentKernel = null;
        this.programName = null;
        this.buildOptions = "";
        this.sources.clear();
        this.includes.clear();
        this.defines.clear();
    }

    /** Builds the sources added so far as the named program; null when that fails. A context that was shut down opens again on its device. */
    public synchronized CLProgram buildProgram(String name) {
        // After shutdown() the device is still known, so the program can be built without a new
        // setDevice().
        if (!isAvailable() && this.device != null) {
            open(this.device);
        }
        this.programName = name;
        // Forces a fresh build even when a program of this name was built already.
        this.program = null;
        return getProgram(name);
    }

    /** The program built so far, or null when none is. */
    public synchronized CLProgram getProgram() {
        return this.program;
    }

    private String options() {
        StringBuilder result = new StringBuilder(this.buildOptions);
        for (String folder : this.includes) {
            // Example: no options, include folder "kernels", macros N=4 and DEBUG with no value
            // give "-I kernels -D N=4 -D DEBUG". trim() removes the leading space.
            result.append(" -I ").append(folder);
        }
        for (Map.Entry<String, String> define : this.defines.entrySet()) {
            result.append(" -D ").append(define.getKey());
            if (!define.getValue().isEmpty()) {
                result.append('=').append(define.getValue());
            }
        }
        return result.toString().trim();
    }

    private CLProgram program() {
        if (this.program == null) {
            if (!isAvailable()) {
                throw new IllegalStateException("OpenCL not available");
            }
            StringBuilder text = new StringBuilder();
            for (Path source : this.sources) {
                try {
                    // Files are joined in the order added, with a newline between them, so a file
                    // without a final newline does not run into the next one.
                    text.append(new String(Files.readAllBytes(source), StandardCharsets.UTF_8)).append('\n');
                } catch (IOException e) {
                    throw new IllegalStateException("Cannot read OpenCL source " + source, e);
                }
            }
            // Kernels belong to the old program and are released before it is replaced.
            releaseKernels();
            Log.LOGGER.debug("Building OpenCL program " + this.programName);
            // If the build throws, program stays null and the next call tries the build again.
            this.program = this.context.createProgram(text.toString()).build(options());
        }
        return this.program;
    }

    /** Builds the program if needed and makes the named kernel the current one. */
    public synchronized ClKernel useKernel(String name) {
        this.currentKernel = createKernel(name);
        return this.currentKernel;
    }

    /** The named kernel of the program, made once and kept until the program or the context changes. */
    public synchronized ClKernel createKernel(String name) {
        CLProgram built = program();
        ClKernel kernel = this.kernels.get(name);
        // A kernel released elsewhere is made again rather than handed out dead.
        if (kernel == null || kernel.getKernel().isReleased()) {
            kernel = new ClKernel(built.createCLKernel(name), this.queue, this.device);
            this.kernels.put(name, kernel);
        }
        return kernel;
    }

    /** The program being built under the given name, or null when another one (or none) is set up. */
    public synchronized CLProgram getProgram(final String name) {
        // Only the program set up under this exact name is returned; any other name gives null
        // without building.
        if (this.programName == null || !this.programName.equals(name) || !isAvailable()) {
            return null;
        }
        try {
            return program();
        } catch (RuntimeException e) {
            Log.LOGGER.error("OpenCL program " + name + " does not build: " + e.getMessage());
            return null;
        }
    }

    /** A kernel of the program set up, or null when there is none or it has no such kernel. */
    public synchronized ClKernel getKernel(final String name) {
        if (this.programName == null || !isAvailable()) {
            return null;
        }
        try {
            return createKernel(name);
        } catch (RuntimeException e) {
            Log.LOGGER.error("OpenCL kernel " + name + " not found: " + e.getMessage());
            return null;
        }
    }

    /** The item count rounded up to a whole number of the kernel's largest work groups. */
    public int roundWorkSize(final ClKernel kernel, final int items) {
        final int group = Math.max(1, kernel.getMaxWorkGroupSize());
        // Example: group 256 and 1000 items give 1024. 0 items give 256.
        return ((Math.max(1, items) + group - 1) / group) * group;
    }

    /** Whether commands started with {@link #start()} are still being run by the device. */
    public boolean isRunning() {
        return running;
    }

    public boolean isIdle() {
        return !running && isAvailable();
    }

    /** Lets the device run the enqueued commands and waits for them in the background. */
    public synchronized void start() {
        // Only one waiting thread runs at a time; a call while running does nothing.
        if (running || !isAvailable()) {
            return;
        }
        running = true;
        // The thread keeps the queue that was present at start, even if the field is replaced
        // later.
        final CLCommandQueue commands = this.queue;
        final Thread waiter = new Thread(() -> {
            try {
                commands.flush();
                commands.finish();
            } catch (RuntimeException e) {
                Log.LOGGER.error("OpenCL commands failed: " + e.getMessage());
            } finally {
                // Cleared in finally, so a failed command still lets start() run again.
                running = false;
            }
        }, "opencl-wait");
        // A daemon thread, so a pending wait does not keep the JVM from exiting.
        waiter.setDaemon(true);
        waiter.start();
    }

    /**
     * The work group size to run {@code globalSize} items of the kernel with: the largest size the
     * device allows that divides the item count.
     */
    public int execute(ClKernel kernel, int globalSize) {
        int max = Math.max(1, Math.min(kernel.getMaxWorkGroupSize(), this.device.getMaxWorkGroupSize()));
        // Example: limit 256 and globalSize 1000 give 250. A prime such as 997 gives 1. globalSize
        // 0 also gives 1.
        for (int local = Math.min(max, Math.max(1, globalSize)); local > 1; local--) {
            if (globalSize % local == 0) {
                return local;
            }
        }
        return 1;
    }

    // filling host buffers

    /** Puts the 16 values of the matrix, row by row. */
    public static void putMatrix(FloatBuffer buffer, Matrix4 m) {
        // The kernel has to read 16 floats in row-major order; the buffer's position moves on by
        // 16.
        buffer.put(m.m00).put(m.m01).put(m.m02).put(m.m03);
        buffer.put(m.m10).put(m.m11).put(m.m12).put(m.m13);
        buffer.put(m.m20).put(m.m21).put(m.m22).put(m.m23);
        buffer.put(m.m30).put(m.m31).put(m.m32).put(m.m33);
    }

    public static void fillMatrix(FloatBuffer buffer, Matrix4 m) {
        putMatrix(buffer, m);
    }

    /** Puts the three components of a direction as floats. */
    public static void putVector(ByteBuffer buffer, Tuple3f v) {
        // putFloat writes in the buffer's own byte order, which has to match the device's (see
        // isLittleEndian()). Three floats are 12 bytes, with no padding to four.
        buffer.putFloat(v.x).putFloat(v.y).putFloat(v.z);
    }

    /** Puts the three coordinates of a point as floats. */
    public static void putPoint(ByteBuffer buffer, Tuple3f p) {
        buffer.putFloat(p.x).putFloat(p.y).putFloat(p.z);
    }

    // memory and limits

    /** Global memory of the device in bytes, 0 without OpenCL. */
    public synchronized long getTotalMemory() {
        return isAvailable() ? this.device.getGlobalMemSize() : 0L;
    }

    /** Bytes held by the buffers this context keeps. */
    public synchronized long getUsedMemory() {
        long used = 0L;
        for (TypedClBuffer<?> buffer : this.tracked) {
            if (!buffer.isReleased()) {
                // Counts the device-side size in bytes of every tracked buffer still alive.
                used += buffer.getClSize();
            }
        }
        return used;
    }

    /** Distance beyond which the kernels drop points, in scene units. */
    public float getRenderDistance() {
        return this.renderDistance;
    }

    public void setRenderDistance(float renderDistance) {
        // Zero, negative values and NaN all mean no limit.
        this.renderDistance = renderDistance > 0f ? renderDistance : Float.MAX_VALUE;
    }

    /** One flag byte per item for the kernels: bit 0 set when the item is enabled, bit 1 when it is exclusive. */
    public static TypedClBuffer<ByteBuffer> createIndexBuffer(List<AbstractTool> items) {
        ComputeContext context = getInstance();
        if (!context.isAvailable()) {
            return null;
        }
        // An empty list still gets a one-byte buffer (see createBuffer).
        TypedClBuffer<ByteBuffer> result = context.createBuffer(items.size(), CLConstants.CL_UCHAR, 1, CLMemory.Mem.READ_ONLY);
        ByteBuffer bytes = result.getBuffer();
        bytes.rewind();
        for (AbstractTool item : items) {
            // Example: an enabled, exclusive item gives 1 | 2 = 3.
            bytes.put((byte) ((item.isEnabled() ? 1 : 0) | (item.isExclusive() ? 2 : 0)));
        }
        // Rewound so a following writeBuffer copies from the first flag. The caller still has to
        // write it to the device.
        bytes.rewind();
        return result;
    }
}
