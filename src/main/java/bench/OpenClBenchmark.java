package bench;

import com.jogamp.opencl.CLCommandQueue;
import com.jogamp.opencl.CLMemory;
import com.jogamp.opencl.CLProgram;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.function.Function;

import unnamed.ColorUtil;
import unnamed.ImageFormat;
import unnamed.Log;

public class OpenClBenchmark
{
    private static ComputeContext context;
    private static final String[] strings;

    static
    {
        String[] decoded = new String[79];
        int count = 0;
        String data = "";
        int dataLength = "".length();
        int chunkLength = '&';
        int position = -1;
        int key = 118;
        boolean lastBlock = false;

        // each chunk is preceded by its length and masked with the key and a seven-entry table
        java.util.Arrays.fill(decoded, "");
        if (data.length() > 0)
        while(true)
        {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int i = 0;
            do
            {
                int mask;
                switch(i % 7)
                {
                    case 0:
                        mask = 75;
                        break;
                    case 1:
                        mask = 127;
                        break;
                    case 2:
                        mask = 110;
                        break;
                    case 3:
                        mask = 87;
                        break;
                    case 4:
                        mask = 94;
                        break;
                    case 5:
                        mask = 8;
                        break;
                    default:
                        mask = 3;
                        break;
                }
                chars[i] = (char) (chars[i] ^ (key ^ mask));
                i++;
            }
            while(i < chars.length);

            decoded[count++] = new String(chars).intern();
            position += chunkLength;
            if( position < dataLength )
            {
                chunkLength = data.charAt(position);
                continue;
            }

            if( lastBlock )
                break;

            data = "";
            dataLength = "".length();
            chunkLength = '\u000f';
            position = -1;
            key = 124;
            lastBlock = true;
        }
        strings = decoded;
    }

    public static void main(String[] args)
    {
        int flag = BenchUtil.getFlowFlag();
        Log.info(strings[3]);

        context = ComputeContext.getInstance();

        if(!context.isAvailable()) {
            Log.LOGGER.error(strings[18]);
            return;
        }

        String[] functionNames = new String[0];
        String[] resultNames = new String[0];
        int runCount = 1;
        Function<String,Long> test = OpenClBenchmark::unavailable;

        String mode = strings[62];
        int selected = -1;
        if( mode.equals(strings[37]) )
            selected = 0;
        else if( mode.equals(strings[62]) )
            selected = 1;
        else if( mode.equals(strings[31]) )
            selected = 2;
        else if( mode.equals(strings[11]) )
            selected = 3;

        // a non-zero flag lets each selected case fall through into the next one
        switch(selected)
        {
            case 0:
                runCount = 10;
                resultNames = new String[]{strings[24], strings[76], strings[14]};
                functionNames = new String[]{strings[63], strings[69], strings[54]};
                test = OpenClBenchmark::timeIntKernel;
                if( flag == 0 )
                    break;
            case 1:
                runCount = 1;
                resultNames = new String[]{strings[57], strings[38]};
                functionNames = new String[]{strings[32], strings[29]};
                test = OpenClBenchmark::renderImage;
                if( flag == 0 )
                    break;
            case 2:
                runCount = 5;
                resultNames = new String[]{strings[23]};
                functionNames = new String[]{strings[67]};
                test = OpenClBenchmark::timeKernelPasses;
                if( flag == 0 )
                    break;
            case 3:
                runCount = 1;
                resultNames = new String[]{strings[58], strings[59]};
                functionNames = new String[]{strings[47], strings[27]};
                test = OpenClBenchmark::timeSum;
                break;
            default:
                break;
        }

        int testCount = functionNames.length;
        long[][] results = new long[testCount][runCount];
        float[] allAverages = new float[testCount];

        // a non-zero flag runs each loop body once before its bound is first checked
        for(int c = testCount - 1; c >= 0 || (flag != 0 && c == testCount - 1); c--)
        {
            for(int r = 0; r < runCount || (flag != 0 && r == 0); r++)
            {
                results[c][r] = test.apply(functionNames[c]);

                if( results[c][r] <= 0 && flag == 0 )
                    break;
            }
        }

        System.out.println("");
        for(int c = 0; c < testCount || (flag != 0 && c == 0); c++)
        {
            System.out.print(resultNames[c]);
        }

        System.out.println("");
        for(int r = 0; r < runCount || (flag != 0 && r == 0); r++)
        {
            for(int col = 0; col < testCount || (flag != 0 && col == 0); col++)
            {
                System.out.printf(strings[9], results[col][r]);
            }

            System.out.println("");
        }

        for(int col = 0; col < testCount || (flag != 0 && col == 0); col++)
        {
            System.out.print(strings[55]);
        }

        System.out.println("");
        for(int col = 0; col < testCount || (flag != 0 && col == 0); col++)
        {
            allAverages[col] = average(results[col]);

            System.out.printf(strings[10], allAverages[col]);
        }

        System.out.println("");
        for(int col = 0; col < testCount || (flag != 0 && col == 0); col++)
        {
            System.out.printf(strings[72], 100.0f * allAverages[col] / allAverages[0]);
        }

        System.out.println("");
        context.shutdown();
        System.out.println(strings[70]);
    }

    public static float average(long[] array)
    {
        int flag = BenchUtil.getFlowFlag();
        float average = 0.0f;

        for(int i = 0; i < array.length || (flag != 0 && i == 0); i++)
        {
            average += array[i];
        }

        return average / array.length;
    }

    //
    // Test routines
    //

    public static long unavailable(String functionName)
    {
        Log.LOGGER.error(strings[35]);
        return 0;
    }

    @SuppressWarnings("all")
    public static long timeIntKernel(String kernelName)
    {
        int m = 7000;
        int flag = BenchUtil.getFlowFlag();
        int n = 2000;
        final int count = m * n;
        CLProgram intKernel = context.getProgram();

        int size = context.roundUp(32, count);
        if( intKernel == null )
        {
            context.addSource(strings[19]);
            context.define(strings[64], "");
            intKernel = context.buildProgram(strings[15]);

            if( intKernel == null )
            {
                context.shutdown();
                return -2;
            }
        }

        ClKernel renderImage = context.getKernel(kernelName);
        if( renderImage == null )
        {
            context.shutdown();
            return -3;
        }

        int[] a = new int[size];
        for(int r = 0; r < n || (flag != 0 && r == 0); r++)
        {
            for(int l = 0; l < m || (flag != 0 && l == 0); l++)
            {
                a[l + r * m] = 1;
            }
        }

        TypedClBuffer a_buffer = null;
        TypedClBuffer aSquared_buffer = null;
        long start;
        try
        {
            a_buffer = context.createBuffer(size, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            aSquared_buffer = context.createBuffer(size, CLConstants.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);

            a_buffer.writeInts(a);
            renderImage.resetArgs();
            renderImage
                .addInt(m)
                .addInt(n)
                .addBuffer(a_buffer)
                .addBuffer(aSquared_buffer)
            ;
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[48] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.releaseBuffer(a_buffer);
            context.releaseBuffer(aSquared_buffer);
            return -1;
        }

        try
        {
            context.writeBuffer(a_buffer, true);

            if( size % context.getMaxWorkGroupSize() != 0 )
            {
                Log.LOGGER.error(strings[41]);
                context.shutdown();
                return -4;
            }
        }
        catch(Exception e)
        {
            throw e;
        }

        start = System.currentTimeMillis();
        try
        {
            for(int j = 0; j < 20 || (flag != 0 && j == 0); j++)
            {
                renderImage.execute(0, size, 0);
            }
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[34] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }

        context.finish();

        start = System.currentTimeMillis() - start;

        context.readBuffer(aSquared_buffer, true);

        System.out.println(strings[16] + start + strings[42]);

        int[] answers = new int[count];

        context.releaseAll();
        return start;
    }

    public static byte[] toBytes(float f)
    {
        int i = Float.floatToIntBits(f);
        byte[] b = new byte[4];
        b[0] = (byte) (i >> 24);
        b[1] = (byte) (i >> 16);
        b[2] = (byte) (i >> 8);
        b[3] = (byte) i;
        return b;
    }

    public static long renderImage(String kernelName)
    {
        int flag = BenchUtil.getCheckFlag();
        CLProgram kernelHost = context.getProgram();

        if( kernelHost == null )
        {
            context.define(strings[26], "");
            context.addSource(strings[39]);
            context.addSource(strings[73]);
            context.addSource(strings[28]);
            context.addSource(strings[49]);
            context.addSource(strings[21]);
            kernelHost = context.buildProgram(strings[50]);

            if( kernelHost == null )
            {
                context.shutdown();
                return -2;
            }
        }

        ClKernel renderImage = context.getKernel(kernelName);
        if( renderImage == null )
        {
            context.shutdown();
            return -3;
        }

        BufferedImage imageAsRGB = ColorUtil.convert(ColorUtil.read(strings[0]));
        int w = imageAsRGB.getWidth();
        int h = imageAsRGB.getHeight();
        int pixels = w * h;

        int size = context.getGlobalSize(renderImage, pixels);

        int dimensions = 2;
        // one count word followed by six words for each entry
        int parameters = 1 + dimensions * 6;

        float[] matrix = new float[4*4];

        matrix[0] = matrix[5] = matrix[10] = matrix[15] = 1.0F;

        TypedClBuffer output_buffer;
        TypedClBuffer image_buffer;
        TypedClBuffer parameters_buffer;
        TypedClBuffer transformationMatrix_buffer;
        TypedClBuffer objectFlags_buffer;

        try
        {
            output_buffer = context.createFloatBuffer(size, CLConstants.CL_FLOAT, 1, CLMemory.Mem.WRITE_ONLY);
            image_buffer = context.createBuffer(size, CLConstants.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
            parameters_buffer = context.createByteBuffer(parameters, CLConstants.CL_UCHAR, 4, CLMemory.Mem.READ_ONLY);
            transformationMatrix_buffer = context.createFloatBuffer(matrix.length, CLConstants.CL_FLOAT, 1, CLMemory.Mem.READ_ONLY);
            objectFlags_buffer = context.createStructBuffer(size, 28, CLMemory.Mem.READ_WRITE);

            image_buffer.writeInts(((DataBufferInt) imageAsRGB.getRaster().getDataBuffer()).getData());
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[71] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.releaseAll();
            return -4;
        }

        try
        {
            ByteBuffer buf = (ByteBuffer) parameters_buffer.getBuffer();
            buf.rewind();

            buf.putInt(dimensions);
            buf.putInt(0xD50);
            buf.putInt(0x4);
            buf.putFloat(2);
            buf.putFloat(0);
            buf.putFloat(0);
            buf.putFloat(1.5F);
            buf.putInt(0xD50);
            buf.putInt(0x4);
            buf.putFloat(0);
            buf.putFloat(0);
            buf.putFloat(0.5F);
            buf.putFloat(0.4999F);

            buf.rewind();
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[13] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }

        try
        {
            transformationMatrix_buffer.writeFloats(matrix);
            renderImage.resetArgs();
            renderImage
                .addBuffer(output_buffer)
                .addBuffer(image_buffer)
                .addBuffer(parameters_buffer)
                .addBuffer(objectFlags_buffer)
                .addBuffer(transformationMatrix_buffer)
                .addInt(w)
                .addInt(h)
            ;
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[77] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }

        int variation;

        try
        {
            context.writeBuffer(image_buffer, false);
            context.writeBuffer(transformationMatrix_buffer, false);
            context.writeBuffer(parameters_buffer, false);

            if( kernelName.equals(strings[17]) )
                variation = 2;
            else
                variation = 1;
        }
        catch(Exception e)
        {
            throw e;
        }

        long start = System.currentTimeMillis();
        try
        {
            renderImage.execute(0, size, 0);
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[4] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -1;
        }

        start = System.currentTimeMillis() - start;
        System.out.println(strings[51] + start + strings[42]);

        context.readBuffer(output_buffer, true);

        BufferedImage biOut = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);

        FloatBuffer fb = (FloatBuffer) output_buffer.getBuffer();
        // a zero flag runs the first pixel before the bound check and lets every colour test fall through to white
        for(int l = 0; l < pixels || (flag == 0 && l == 0); l++)
        {
            float f = fb.get(l);

            int x = l % w;
            int y = l / w;

            colour:
            {
                if( f == 0 )
                {
                    biOut.setRGB(x, y, Color.BLACK.getRGB());
                    if( flag != 0 )
                        break colour;
                }
                if( f == Float.POSITIVE_INFINITY )
                {
                    biOut.setRGB(x, y, Color.CYAN.getRGB());
                    if( flag != 0 )
                        break colour;
                }
                if( f == Float.NEGATIVE_INFINITY )
                {
                    biOut.setRGB(x, y, Color.RED.getRGB());
                    if( flag != 0 )
                        break colour;
                }
                if( f > 0 )
                {
                    biOut.setRGB(x, y, Color.GREEN.getRGB());
                    if( flag != 0 )
                        break colour;
                }
                if( f < 0 )
                {
                    biOut.setRGB(x, y, Color.YELLOW.getRGB());
                    if( flag != 0 )
                        break colour;
                }
                if( Float.isNaN(f) )
                {
                    biOut.setRGB(x, y, Color.GRAY.getRGB());
                    if( flag != 0 )
                        break colour;
                }
                biOut.setRGB(x, y, Color.WHITE.getRGB());
            }
        }

        context.releaseBuffer(output_buffer);
        context.releaseBuffer(image_buffer);
        context.releaseBuffer(parameters_buffer);
        context.releaseBuffer(transformationMatrix_buffer);
        context.releaseBuffer(objectFlags_buffer);

        ColorUtil.write(biOut, strings[56] + strings[45] + variation + ImageFormat.PNG.extension(), ImageFormat.PNG);

        return start;
    }

    public static long timeKernelPasses(String kernelName)
    {
        int size = 16777216;
        if( context.getProgram() == null )
        {
            context.resetProgram();
            context.addInclude(strings[61]);
            context.addSource(strings[46]);
            context.define(strings[78], "");
            CLProgram import_scan_base = context.buildProgram(strings[40]);

            if( import_scan_base == null )
            {
                Log.LOGGER.error(strings[20]);
                return -1;
            }
        }

        ClKernel mysteryBits = context.getKernel(strings[52]);
        ClKernel kernel2HostSOMETHING = context.getKernel(strings[6]);
        int flag = BenchUtil.getFlowFlag();

        context.getKernel(strings[53]);
        int count = context.getGlobalSize(mysteryBits, size);

        TypedClBuffer a_buffer, aSquared_buffer;

        long start = System.currentTimeMillis();
        try
        {
            a_buffer = context.createBuffer(count, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            aSquared_buffer = context.createBuffer(count, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[66] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.releaseAll();
            return -4;
        }

        int pass;
        for(pass = 0; pass < 4 || (flag != 0 && pass == 0); pass++)
        {
            System.out.printf(strings[5], pass);
            IntBuffer buf = (IntBuffer) a_buffer.getBuffer();
            buf.rewind();

            for(int l = 0; l < count || (flag != 0 && l == 0); l++)
            {
                int val = 0;
                buf.put(l, val);
            }

            try
            {
                mysteryBits.resetArgs();
                mysteryBits.setInt(0, 1);
                mysteryBits.setBuffer(1, a_buffer);

                kernel2HostSOMETHING.resetArgs();
                kernel2HostSOMETHING.setInt(0, 2);
                kernel2HostSOMETHING.setBuffer(1, a_buffer);
            }
            catch(Exception e)
            {
                Log.LOGGER.error(strings[12] + e.getMessage() + "\n" + Log.stackTrace(e));
                return -3;
            }

            try
            {
                context.writeBuffer(a_buffer, false);

                if( count % context.getMaxWorkGroupSize() != 0 )
                {
                    Log.LOGGER.error(strings[68]);
                    context.shutdown();
                    return -4;
                }
            }
            catch(Exception e)
            {
                throw e;
            }

            try
            {
                mysteryBits.execute(0, count, 0);
                kernel2HostSOMETHING.execute(0, count, 0);

                mysteryBits.resetArgs();
                mysteryBits.setInt(0, 1);
                mysteryBits.setBuffer(1, aSquared_buffer);

                mysteryBits.execute(0, count, 0);
                context.readBuffer(a_buffer, true);
            }
            catch(Exception e)
            {
                Log.LOGGER.error(strings[36] + e.getMessage() + "\n" + Log.stackTrace(e));
                return -3;
            }
        }

        context.releaseBuffer(aSquared_buffer);
        context.releaseBuffer(a_buffer);

        context.releaseAll();
        return System.currentTimeMillis() - start;
    }

    public static long timeSum(String sumKernelName)
    {
        int count = 2048;
        if( context.getProgram() == null )
        {
            context.resetProgram();
            context.addInclude(strings[7]);
            context.addSource(strings[1]);
            context.define(strings[25], "");
            CLProgram import_scan_base = context.buildProgram(strings[22]);

            if( import_scan_base == null )
            {
                Log.LOGGER.error(strings[75]);
                return -2;
            }
        }

        ClKernel fillHost = context.getKernel(strings[43]);
        int flag = BenchUtil.getFlowFlag();
        ClKernel sumHost = context.getKernel(strings[60]);
        int size = context.getGlobalSize(fillHost, count);
        int groups = context.getMaxWorkGroupSize() / 4;
        int wg = size / groups;

        TypedClBuffer a_buffer;
        TypedClBuffer output_buffer;

        CLCommandQueue queue = context.getQueue();
        long start;

        try
        {
            a_buffer = context.createBuffer(size, CLConstants.CL_INT, 1, CLMemory.Mem.READ_WRITE);
            output_buffer = context.createBuffer(wg, CLConstants.CL_INT, 1, CLMemory.Mem.WRITE_ONLY);
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[74] + e.getMessage() + "\n" + Log.stackTrace(e));
            context.releaseAll();
            return -4;
        }

        try
        {
            fillHost.resetArgs();
            fillHost.addInt(1).addBuffer(a_buffer);
            sumHost.resetArgs();
            sumHost
                .addBuffer(a_buffer)
                .addBuffer(output_buffer)
                .addLocal(groups)
            ;
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[44] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -3;
        }

        //
        // time
        //

        start = System.currentTimeMillis();
        try
        {
            context.writeBuffer(a_buffer, true);
            fillHost.execute(0, size, groups);
            sumHost.execute(0, size, groups);
        }
        catch(Exception e)
        {
            Log.LOGGER.error(strings[2] + e.getMessage() + "\n" + Log.stackTrace(e));
            return -4;
        }

        queue.finish();
        long endTime = System.currentTimeMillis();
        start = endTime - start;

        context.readBuffer(output_buffer, true);

        int total = 0;

        IntBuffer buffer = (IntBuffer) output_buffer.getBuffer();
        buffer.rewind();

        for(int i = 0; i < wg || (flag != 0 && i == 0); i++)
        {
            int val = buffer.get(i);
            System.out.printf(strings[30], val);
            total += val;
        }

        // read and print the result
        System.out.printf(strings[33], total);
        context.releaseAll();

        System.out.println(strings[65] + start + strings[8]);
        return start;
    }
}
