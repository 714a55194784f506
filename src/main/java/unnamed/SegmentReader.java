/*
 * Reads one numeric stream that is split across consecutive chunks of an ArchiveSource, taking
 * from each chunk the buffer at this reader's fixed index. A sampler is built for each chunk and
 * yields its values one at a time. segmentOffset counts the values consumed in the current chunk
 * and baseOffset sums those of earlier chunks, so getPosition gives the overall count. hasMore and
 * remaining load the next chunk on demand, and advanceSegment reports the end when getChunk
 * returns null.
 */
package unnamed;

import java.io.IOException;

class SegmentReader
{
	public String label;
	private BufferChannel source;
	DelegatingNumberSupplier sampler;
	ArchiveSource owner;
	final int index;
	int segment;
	int segmentOffset;
	private int baseOffset;
	
	final ArchiveSource container;
	
	SegmentReader(ArchiveSource container, int source, BufferChannel reader) {
		this.container = container;
		this.owner = this.container;
		// Starting at -1 means the first advanceSegment loads chunk 0.
		segment = -1;
        segmentOffset = 0;
        baseOffset = 0;
		this.index = source;
		this.source = reader;
	}
	
	public int readDoubles(double[] output, int start, int len) {
		int read = 0;
		// drain the current segment, then move on to the next one
		int count = remaining();
	    // While the request is larger than what is left in this segment, the recursive call copies
	    // exactly count values and the next chunk is loaded. Example: 3 left and len 5 copies 3,
	    // advances, then copies 2 from the new segment and returns 5.
	    while (len > count)
	    {
	    	int read1 = readDoubles(output, start, count);
	    	read += read1;
	    	start += read1;
	        len -= read1;

	        try {
		        if (!advanceSegment()) {
		        	// When chunks run out or loading fails, only the values already copied are
		        	// reported.
		        	return read;
		        }
	        } catch (IOException e) {
			    return read;
	        }
	        count = remaining();
	    }
		
        for (int i = 0; i < len; ++i) {
        	output[start + i] = sampler.get().doubleValue();
        }
        // The values taken from the sampler are counted here in one step, after the loop.
        segmentOffset += len;
		return read + len;
	}
	
    public Number readNumber() throws IOException {
        if (hasMore()) {
        	++segmentOffset;
        	return sampler.get();
        }
        // Thrown only when neither the current segment nor a newly loaded one has a value left.
        throw new IOException(M1);
    }
    
    public int getPosition() {
        return baseOffset + segmentOffset;
    }
	
	int remaining() {
        if (!hasMore()){
            return 0;
        }
        // sampler.index serves as the number of values in the current segment.
        return sampler.index - segmentOffset;
    }
	
    boolean hasMore() {
        // A missing sampler or an exhausted segment triggers a load of the next chunk, and an
        // IOException counts as the end of the data.
        if (sampler == null || segmentOffset >= sampler.index) {
            boolean nextBlock = false;
            try {
                nextBlock = advanceSegment();
            } catch (IOException e) {
            }
            if (!nextBlock) {
                return false;
            }
        }
        // A freshly loaded segment can still hold no values, and then false is returned without
        // trying later chunks.
        return segmentOffset < sampler.index;
    }
    
    protected boolean advanceSegment() throws IOException {
        ++segment;
        // The consumed count is folded into baseOffset before the reset, so getPosition keeps
        // counting across chunks.
        baseOffset += segmentOffset;
        segmentOffset = 0;
        final ChunkReader chunk = container.getChunk(segment);
        if (chunk != null) {
            // The previous sampler is handed to createChannel together with the buffer taken at
            // this reader's index.
            sampler = source.createChannel(chunk.takeBuffer(index), sampler);
            return true;
        }
        return false;
    }
	
	private static final String M1;
	
	// decodes the error message
	static {
		char[] temp = "".toCharArray();
		int m = 48;
		int n = 0;
		
		if (temp.length > 0)
		do {
			int v;
			
			switch (n % 7) {
				case 0: v = 108; break;
				case 1: v = 2; break;
				case 2: v = 112; break;
				case 3: v = 115; break;
				case 4: v = 43; break;
				case 5: v = 84; break;
				default: v = 50; break;
			}
	
			temp[n] = (char)(temp[n] ^ (m ^ v));
			++n;
		} while (n < temp.length);
	
		M1 = new String(temp).intern();
	}
}
