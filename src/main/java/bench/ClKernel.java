package bench;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;

/** An OpenCL kernel bound to the command queue of the {@link ComputeContext} that made it. */
public class ClKernel {

    private final CLKernel kernel;
    private final CLCommandQueue queue;
    private final CLDevice device;

    /**
     * The queue and the device are only held; release frees only the kernel.
     */
    ClKernel(CLKernel kernel, CLCommandQueue queue, CLDevice device) {
        this.kernel = kernel;
        this.queue = queue;
        this.device = device;
    }

    public CLKernel getKernel() {
        return kernel;
    }

    public String getName() {
        return kernel.name;
    }

    /** Starts setting the arguments again from the first. */
    public void reset() {
        // Only the position that putArg fills next goes back to the first argument; arguments set
        // by index stay as they are.
        kernel.rewind();
    }

    /** Starts adding arguments again from the first; returns this kernel. */
    public ClKernel rewind() {
        kernel.rewind();
        return this;
    }

    /** Adds the next argument; returns this kernel. */
    public ClKernel putArg(final TypedClBuffer<?> buffer) {
        // putArg calls fill the arguments in call order, starting after the last rewind.
        kernel.putArg(buffer.getClBuffer());
        return this;
    }

    /**
     * An int passed here widens to float under overload resolution; use putIntArg for int kernel
     * parameters.
     */
    public ClKernel putArg(final float value) {
        kernel.putArg(value);
        return this;
    }

    public ClKernel putIntArg(final int value) {
        kernel.putArg(value);
        return this;
    }

    public void resetArgs() {
        kernel.rewind();
    }

    public ClKernel addBuffer(final TypedClBuffer<?> buffer) {
        return putArg(buffer);
    }

    public ClKernel addInt(final int value) {
        return putIntArg(value);
    }

    /** Adds local memory of {@code words} 32-bit values per work group as the next argument. */
    public ClKernel addLocal(final int words) {
        // The size in bytes is words times 4; a count of 0 or less still reserves 4 bytes.
        kernel.putNullArg(Math.max(1, words) * 4);
        return this;
    }

    public void setBuffer(int index, TypedClBuffer<?> buffer) {
        setArg(index, buffer);
    }

    public void setInt(int index, int value) {
        setArg(index, value);
    }

    /**
     * Enqueues the kernel over {@code globalSize} items from {@code offset} without waiting; a
     * {@code localSize} of 0 lets the device choose the work group size.
     */
    public void execute(int offset, int globalSize, int localSize) {
        // Unlike enqueue, there is no rounding of globalSize and no wait; a negative localSize
        // becomes 0.
        queue.put1DRangeKernel(kernel, offset, globalSize, Math.max(0, localSize));
    }

    public void setArg(int index, TypedClBuffer<?> buffer) {
        kernel.setArg(index, buffer.getClBuffer());
    }

    public void setArg(int index, int value) {
        kernel.setArg(index, value);
    }

    public void setArg(int index, float value) {
        kernel.setArg(index, value);
    }

    public void setArg(int index, double value) {
        kernel.setArg(index, value);
    }

    /** The largest work group this kernel can run with on its device. */
    public int getMaxWorkGroupSize() {
        return (int) kernel.getWorkGroupSize(device);
    }

    /** Runs the kernel over {@code globalSize} items from {@code offset}, in groups of {@code localSize}, and waits. */
    public void enqueue(int offset, int globalSize, int localSize) {
        // A localSize below 1 becomes 1, so the division below never sees zero.
        int local = Math.max(1, localSize);
        // Rounded up to whole groups: 1000 items in groups of 64 run as 1024, so the kernel has to
        // bound-check its index.
        int global = ((globalSize + local - 1) / local) * local;
        queue.put1DRangeKernel(kernel, offset, global, local);
        // Blocks until everything on the queue has finished, not just this kernel.
        queue.finish();
    }

    public void release() {
        // Only the first call releases; later calls do nothing.
        if (!kernel.isReleased()) {
            kernel.release();
        }
    }
}
