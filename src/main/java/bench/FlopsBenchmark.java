/*
 * Benchmarks a sphere-membership test over ten million random particles, first as a sequential
 * Java loop and then as an OpenCL kernel, printing the timings and the first 1000 results of each.
 * main creates the context, lists the devices, picks the max-flops device and fills a float buffer
 * at four floats per particle. It then runs the CPU loop into the int output buffer, and finally
 * sets kernel arguments, writes, runs and reads back. All labels, the program resource name and
 * the kernel name come from the strings table built by the static initializer.
 */
package bench;

import app.math.PointF3;
import app.math.Vec3f;

import com.jogamp.opencl.CLBuffer;
import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLContext;
import com.jogamp.opencl.CLDevice;
import com.jogamp.opencl.CLKernel;
import com.jogamp.opencl.CLProgram;

import java.io.IOException;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Random;

public class FlopsBenchmark {

    private PointF3 origin;
    private float radius;

    /**
     * Twelve entries filled once at class load; index 2 names the program resource, index 9 the
     * kernel, and the rest are printed labels.
     */
    private static final String[] strings;

    public FlopsBenchmark(PointF3 origin, float radius) {
        this.origin = origin;
        this.radius = radius;
    }

    public static void main(String[] args) throws IOException {
        
        
        CLContext context = CLContext.create();
        // a zero flag lists the first device before the bounds check
        boolean checkFirst = BenchUtil.controlFlag() != 0;
        System.out.println(strings[3] + context);
        
        FlopsBenchmark BM = new FlopsBenchmark(new PointF3(0, 0, 0), 25);

        try{
            
            // The kernel and queue use this device, which need not be the first one listed.
            CLDevice device = context.getMaxFlopsDevice();
            CLDevice[] devices = context.getDevices();
            for (int d = 0; !checkFirst || d < devices.length; d++) {
                checkFirst = true;
                System.out.println(strings[5] + devices[d]);
            }
            
            System.out.println("");
            System.out.println(strings[1] + device);
            
            CLCommandQueue queue = device.createCommandQueue();

            int numParticles = (int) 1E7;
            int localWorkSize = 64;
            // Positions take four floats per particle (x, y, z and a fourth slot the CPU loop
            // never reads), and outputs take one int each; both sizes pass through
            // BenchUtil.roundUp with the work-group size of 64.
            int globalWorkSizeFloat = BenchUtil.roundUp(localWorkSize, numParticles * 4);
            int globalWorkSizeInt = BenchUtil.roundUp(localWorkSize, numParticles);

            CLProgram program = context.createProgram(FlopsBenchmark.class.getResourceAsStream(strings[2])).build();

            CLBuffer<FloatBuffer> positions = context.createFloatBuffer(globalWorkSizeFloat, BenchUtil.inputMemFlag);
            CLBuffer<IntBuffer> outputBuffer = context.createIntBuffer(globalWorkSizeInt, BenchUtil.outputMemFlag);

            
            //generate particles.
            long cpu = System.nanoTime();
            // The fixed seed 12345 makes every run generate the same particles.
            fillRandom(positions.getBuffer(), 12345);
            cpu = System.nanoTime() - cpu;
            
            System.out.println(strings[8] + cpu / 1000000 + strings[10]);
            
            CLKernel kernel = program.createCLKernel(strings[9]);
            {
                int i = 0;

                FloatBuffer pos = positions.getBuffer();
                IntBuffer outa = outputBuffer.getBuffer();
                PointF3 origin = BM.origin;
                // Squared once so the loop can compare against lengthSquared without a square
                // root; with radius 25 the bound is 625.
                float radius = BM.radius*BM.radius;
                Vec3f dist = new Vec3f();

                
                
                int index = 0;
                int indexB = 0;

                //Benchmark only sequential port.
                cpu = System.nanoTime();
                // Walks the buffer four floats at a time with absolute gets. For example, particle
                // (10, 10, 10) minus origin (0, 0, 0) has squared length 300, which is at most
                // 625, so 1 is written at that particle's index.
                while (index < pos.capacity()) {
                    dist.set(pos.get(index + 0), pos.get(index + 1), pos.get(index + 2));  //Get x, y, z of particle
                    dist.sub(origin);                                                      //Distance from origin.
                    boolean result = false;

                    // Runs the comparison exactly once per particle; the loop bound sets how many
                    // times it repeats.
                    for (i = 0; i < 1; i++) {
                        result = dist.lengthSquared() <= radius;
                    }

                    outa.put(indexB, result?1:0);

                    index += 4;
                    indexB++;
                }
                cpu = System.nanoTime() - cpu;
                System.out.println(strings[6] + cpu / 1000000 + strings[11]);
                
                
                // Prints the first 1000 CPU results so they can be compared with the kernel output
                // printed below.
                for (i = 0; i < 1000; i++) {
                    System.out.print(outa.get(i) + " ");
                }
                
                //Benchmark OpenCL
                System.out.println();
                cpu = System.nanoTime();
                // The time measured here covers only setting the arguments: both buffers, the
                // origin coordinates, the unsquared radius and the particle count.
                kernel.putArgs(positions, outputBuffer)
                .putArg(BM.origin.x).putArg(BM.origin.y).putArg(BM.origin.z).putArg(BM.radius).putArg(numParticles);
                
                
                cpu = System.nanoTime() - cpu;
                System.out.println(strings[4] + cpu / 1000000 + strings[11]);
                
                cpu = System.nanoTime();
                
                //Write from client to GPU, blocking
                long write = System.nanoTime();
                // A blocking write, so the elapsed time covers the whole host-to-device copy of
                // the positions.
                queue.putWriteBuffer(positions, true);
                write = System.nanoTime() - write;
                System.out.println(strings[0] + write / 1000000 + strings[11]);
                
                
               //Read back, blocking
                queue.put1DRangeKernel(kernel, 0, globalWorkSizeInt, localWorkSize)
                .putReadBuffer(outputBuffer, true);
                
                // cpu still holds the start taken before the write, so this total spans the
                // upload, the kernel run and the blocking read-back.
                cpu = System.nanoTime() - cpu;
                System.out.println(strings[7] + cpu / 1000000 + strings[11]);
                              
                outputBuffer.getBuffer().rewind();

                for (i = 0; i < 1000; i++) {
                    System.out.print(outputBuffer.getBuffer().get(i) + " ");
                }
                
                System.out.println();
            }
            
            
        }
        catch(Throwable e){
            // Any failure, including OpenCL setup errors, is printed rather than propagated.
            System.err.println(e);
        }
        finally {
            // Releases the context whether or not the benchmark finished.
            context.release();
        }
    }
    

    /**
     * Fills the buffer from its current position to its limit with 1.0, then rewinds it so the
     * position returns to 0.
     */
    private static void fillWithOnes(FloatBuffer buffer, PointF3 origin) {
        // a zero flag puts one value before the first check
        boolean check = BenchUtil.controlFlag() != 0;
        while (true) {

            if (check && buffer.remaining() == 0) {
                buffer.rewind();
                return;
            }

            buffer.put(1);
            check = true;

        }
    }

    /**
     * nextFloat is in [0, 1), so every coordinate lies in [0, 50) and the radius-25 sphere at the
     * origin covers only part of that cube. The buffer is rewound once it has no remaining space.
     */
    private static void fillRandom(FloatBuffer buffer, int seed) {
        Random rand = new Random(seed);
        // a non-zero flag puts one value before the first check
        boolean check = BenchUtil.altControlFlag() == 0;
        while (true) {

            if (check && buffer.remaining() == 0) {
                buffer.rewind();
                return;
            }

            buffer.put(rand.nextFloat() * 50);
            check = true;

        }
    }

    static {
        // the strings are stored xor-encoded in two packed literals
        String[] decoded = new String[12];
        int count = 0;
        String packed = "";
        int packedLength = packed.length();
        // The first segment has a fixed length of 14. Each later segment's length is the char just
        // after the previous segment, which is why pos is incremented before each substring.
        int partLength = 14;
        int pos = -1;
        int key = 94;
        boolean secondPart = false;
        // Entries that are never decoded keep this fill value, so no element of strings is null.
        java.util.Arrays.fill(decoded, "");
        if (packed.length() > 0)
        while (true) {
            pos++;
            char[] chars = packed.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                int mask;
                // The mask cycles with period 7 over the character index, and each char is XORed
                // with key ^ mask.
                switch (j % 7) {
                    case 0: {
                    	mask = 81;
                        break;
                    }
                    case 1: {
                    	mask = 95;
                        break;
                    }
                    case 2: {
                    	mask = 29;
                        break;
                    }
                    case 3: {
                    	mask = 19;
                        break;
                    }
                    case 4: {
                    	mask = 48;
                        break;
                    }
                    case 5: {
                    	mask = 33;
                        break;
                    }
                    default: {
                    	mask = 51;
                        break;
                    }
                }
                chars[j] = (char) (chars[j] ^ (key ^ mask));
                j++;
            } while (j < chars.length);
            // Segments are stored in order, so an index into strings is the segment's position
            // across both literals.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            if (pos < packedLength) {
                partLength = packed.charAt(pos);
                continue;
            }
            // When the first literal ends, the loop switches once to the second literal, with key
            // 100 and initial segment length 2, and stops at its end.
            if (secondPart) {
                break;
            }
            secondPart = true;
            packed = "";
            packedLength = packed.length();
            partLength = 2;
            pos = -1;
            key = 100;
        }
        strings = decoded;
    }
}
