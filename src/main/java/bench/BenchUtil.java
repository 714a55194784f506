package bench;

import com.jogamp.opencl.CLMemory;

/**
 * Shared settings of the benchmarks: the memory flags of their input and output buffers, work size
 * rounding, and the two switches of their checked loops.
 * <p>
 * The flow switch, when non-zero, runs each loop body once before its bound is first checked and lets
 * selected cases fall through; the check switch, when zero, does the same for the checks it guards.
 * Both stay at their defaults (flow off, checks on) unless a benchmark is run to test the unchecked paths,
 * with {@code -Dbench.unchecked=true}.
 */
public final class BenchUtil {

    /** Memory flag of the buffers a kernel reads. */
    public static final CLMemory.Mem inputMemFlag = CLMemory.Mem.READ_ONLY;

    /** Memory flag of the buffers a kernel writes. */
    public static final CLMemory.Mem outputMemFlag = CLMemory.Mem.WRITE_ONLY;

    /**
     * Read once when the class loads; setting the property later has no effect.
     */
    private static final boolean UNCHECKED = Boolean.getBoolean("bench.unchecked");

    private BenchUtil() {
    }

    /** The flow switch: non-zero runs loop bodies before their first bound check. */
    public static int flowFlag() {
        return UNCHECKED ? 1 : 0;
    }

    public static int getFlowFlag() {
        return flowFlag();
    }

    /** The check switch: zero skips the checks it guards. */
    public static int guardFlag() {
        return UNCHECKED ? 0 : 1;
    }

    public static int getCheckFlag() {
        return guardFlag();
    }

    /**
     * Another name for the check switch.
     */
    public static int controlFlag() {
        return guardFlag();
    }

    /** Same as the flow switch, for loops written the other way round. */
    public static int altControlFlag() {
        return flowFlag();
    }

    /** The smallest multiple of groupSize that is at least globalSize. */
    public static int roundUp(int groupSize, int globalSize) {
        int r = globalSize % groupSize;
        // With group 64 and global 1000 the remainder is 40 and the result 1024; exact multiples
        // are returned unchanged. A groupSize of 0 throws ArithmeticException.
        return r == 0 ? globalSize : globalSize + groupSize - r;
    }
}
