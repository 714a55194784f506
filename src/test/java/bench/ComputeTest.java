/*
 * Runs a small OpenCL kernel end to end through ComputeContext. The source is written to a
 * temporary file, built, the context is shut down, and the source is built again, as a caller does
 * after a failure. The rebuilt channelSum kernel then sums the four bytes of each packed colour.
 * An appender collects ERROR log events so the test can check that making the buffers logged no
 * error. Every path through the try block shuts the context down in the finally block.
 */
package bench;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.Logger;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.Property;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.jogamp.opencl.CLMemory;

import unnamed.Log;

/** A small kernel run by the compute context (OpenCL on the CPU with pocl). */
class ComputeTest
{
	@Test
	void contextComesBackAfterAShutdownAndItsKernelReadsPackedColours(@TempDir Path dir) throws Exception
	{
		Path source = dir.resolve("sum.cl");
		// The i < n guard leaves idle any work item past the real element count, which matters
		// when the global size is larger than n.
		Files.writeString(source, "kernel void channelSum(global const uchar4* colours, global int* sums, int n) {\n"
				+ "  int i = get_global_id(0);\n"
				+ "  if (i < n) { uchar4 c = colours[i]; sums[i] = c.x + c.y + c.z + c.w; }\n"
				+ "}\n");
		ComputeContext context = ComputeContext.create();
		assertTrue(context.isAvailable(), "no OpenCL device");
		List<String> errors = new ArrayList<>();
		// Only ERROR-level messages are kept, and the appender is attached just before the two
		// buffers are made, so the empty-list check after them covers those two calls.
		AbstractAppender appender = new AbstractAppender("errors", null, null, true, Property.EMPTY_ARRAY)
		{
			@Override
			public void append(LogEvent event)
			{
				if (event.getLevel() == Level.ERROR)
					errors.add(event.getMessage().getFormattedMessage());
			}
		};
		appender.start();
		try
		{
			context.buildProgram("sum", "");
			context.addSource(source);
			assertNotNull(context.buildProgram("sum"));
			// OpenClBenchmark shuts the context down on a failure, then builds its program again
			context.shutdown();
			context.addSource(source);
			assertNotNull(context.buildProgram("sum"));
			ClKernel kernel = context.getKernel("channelSum");
			assertNotNull(kernel);

			// Each expected sum adds the four bytes, so byte order does not matter: 1+2+3+4=10,
			// 255+0+0+0=255, 255*3=765, and 0.
			int[] colours = { 0x01020304, 0xFF000000, 0x00FFFFFF, 0 };
			// Both buffers are made with this size rather than the array length, and the real
			// count goes to the kernel as its n argument.
			int size = context.getGlobalSize(kernel, colours.length);
			((Logger) Log.LOGGER).addAppender(appender);
			TypedClBuffer<IntBuffer> input = context.createBuffer(size, CLConstants.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
			TypedClBuffer<IntBuffer> output = context.createBuffer(size, CLConstants.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);
			assertEquals(List.of(), errors); // the buffers' sizes check out
			input.writeInts(colours);
			kernel.resetArgs();
			// The arguments are added in the kernel's parameter order: colours, sums, n.
			kernel.addBuffer(input).addBuffer(output).addInt(colours.length);
			assertTrue(context.writeBuffer(input, false));
			kernel.execute(0, size, 0);
			assertTrue(context.readBuffer(output, true));

			int[] sums = new int[colours.length];
			output.getBuffer().get(sums);
			assertArrayEquals(new int[] { 10, 255, 765, 0 }, sums);
		}
		finally
		{
			((Logger) Log.LOGGER).removeAppender(appender);
			context.shutdown();
		}
	}
}
