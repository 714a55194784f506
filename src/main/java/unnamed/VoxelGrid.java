/*
 * Builds a uniform grid over a mesh bundle's triangles and packs it into two byte buffers for a
 * compute kernel. Calls must run in order: the constructor counts faces, computeGridLayout sizes
 * the grid from that count and the padded vertex bounds, and fillCells puts triangle indices into
 * the cells and picks a direction id for each cell. writeBuffers then serialises the dimensions,
 * cell sizes, per-cell offsets and cell contents. The getters return the results only after these
 * steps have run.
 */
package unnamed;

import bench.ComputeContext;
import app.math.Matrix4;
import app.math.Point3i2;
import app.math.Vec3f;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.apache.poi.util.IntList;

public class VoxelGrid {
	Scene2 scene;
	
	float margin;
	int triangleCount;
	
	int bucketCapacity;
	int cellCount;
	float[] cellSize;
	
	BoundingBox2 bounds;
	float[] origin;
	float[] maxCorner;
	
	float[] extent;
	int[] gridDims;
	
	Bundle bundle;
	
	IntList[][][] cells;
	
	/** Per cell, the index of the axis direction with the fewest items beyond the cell. */
	private int[][][] cellIndices;

	int nonEmptyCells;
	ByteBuffer indexBuffer;
	ByteBuffer dataBuffer;
	private int maxCellSize;

	public ByteBuffer getIndexBuffer() {
		return this.indexBuffer;
	}
	
	public ByteBuffer getDataBuffer() {
		return this.dataBuffer;
	}
	
	public int getMaxCellSize() {
		return this.maxCellSize;
	}
	
	/**
	 * Leaves triangleCount at zero when the bundle has no meshes or fails validation; it only logs
	 * the problem.
	 */
	public VoxelGrid(Scene2 scene, float margin) {
		this.scene = scene;
		this.bundle = this.scene.getBundle();
		this.margin = margin;
		
		if (this.bundle == null || this.bundle.meshes.isEmpty()) {
			Log.LOGGER.error(s[10] + this.toString());
			return;
		}
		
		if (!this.bundle.isValid()) {
			Log.LOGGER.error(s[4]);
			return;
		}
		
		this.triangleCount = bundle.countFaces();
	}
	
	/**
	 * Aims for about eight triangles per cell and splits the cell count into three near-equal
	 * factors. Example: 1000 triangles give 125 cells; cbrt gives 5, sqrt(125/5) gives 5, and
	 * 125/5/5 gives 5, so the grid is 5x5x5.
	 */
	public void computeGridLayout() {
		this.bucketCapacity = 8;
		this.cellCount = Math.max(1, this.triangleCount / this.bucketCapacity);
		this.cellSize = new float[3];
		
		this.bounds = new BoundingBox2();
		this.bounds.extend(this.bundle.vertices);
		this.bounds.expandBy(this.margin);
		this.origin = this.bounds.getMinF();
		this.maxCorner = this.bounds.getMaxF();
		this.extent = new float[3];
		
		for(int i=0; i<3; i++)
			this.extent[i] = this.maxCorner[i] - this.origin[i];
		
		this.gridDims = new int[3];
		this.gridDims[0] = (int) Math.max(1, Math.cbrt(this.cellCount));
		this.gridDims[1] = (int) Math.max(1, Math.sqrt((double)this.cellCount / this.gridDims[0]));
		this.gridDims[2] =
				(int) Math.max(1, (double)this.cellCount / this.gridDims[0] / this.gridDims[1]);
		
		//Decrement the grid dim in each dimension while the cell size is too small.
		for(int i = 0; i < 3; i++) {
			cellSize[i] = extent[i] / gridDims[i];
			
			while (this.cellSize[i] < this.margin / 4f
					&& this.gridDims[i] > 1) {
				this.gridDims[i]--;
				cellSize[i] = extent[i] / gridDims[i];
			}
		}
		
		// The truncating casts above can make the product differ from the target, so the real cell
		// count is recomputed here.
		this.cellCount = this.gridDims[0] * this.gridDims[1] * this.gridDims[2];
		Log.LOGGER.debug(String.format(s[9], cellCount, gridDims[0], gridDims[1], gridDims[2],
																		cellSize[0], cellSize[1], cellSize[2]));
	}
	
	public Matrix4 getBoundsTransform() {
		return toTransform(this.bounds);
	}
	
	/**
	 * Translates by the negated box centre, so the box ends up centred on the origin; there is no
	 * scaling.
	 */
	public static Matrix4 toTransform(BoundingBox2 bounds) {
		Matrix4 tItem = new Matrix4();
		tItem.setIdentity();
		Vec3f offset = new Vec3f(bounds.getCenter());
		offset.negate();
		tItem.setTranslation(offset);
		return tItem;
	}
	
	/**
	 * Each triangle index is added to every cell that the face's bounding box, grown by the
	 * margin, overlaps. Triangle ids run over all meshes in order: a quad takes two consecutive
	 * ids and a triangle takes one.
	 */
	public boolean fillCells() {
		this.cells = new IntList[gridDims[0]][gridDims[1]][gridDims[2]];
		this.maxCellSize = 0;
		this.nonEmptyCells = 0;
		int singletons = 0;
		int items = 0;
		int offset = 0;
		
		// Clamps the margin to a positive value, so a zero margin still pads each face box.
		final float m = Math.max(this.margin, Float.MIN_VALUE);
		for (Mesh mesh : this.bundle.meshes) {
			for (FaceIndices item : mesh.items) {
				final int size = item.vertexIndices.size();
				final int n = size - 2; //triangle count.
				
				// Skipped faces do not advance offset, so ids count only the faces that are kept.
				if (size > 4) {
					//Only triangles and quads are handled.
					continue;
				}
				
				BoundingBox2 region = new BoundingBox2();
				
				for (int i = 0; i < size; i++) {
					int vertexIndex = item.vertexIndices.get(i);
					
					region.include(this.bundle.vertices[vertexIndex]);
				}
				
				final float[] min = region.getMinF();
				final float[] max = region.getMaxF();
				
				int[] minCell = new int[3];
				int[] maxCell = new int[3];
				
				for(int i = 0; i < 3; i++) {
					// Converts padded coordinates to cell indices and clamps them to the grid.
					// Example: origin 0, cellSize 2, min 3.1 and m 0.5 give (3.1-0.5)/2 = 1.3,
					// which becomes cell 1.
					minCell[i] = (int) Math.max(0, (min[i] - m - this.origin[i]) / this.cellSize[i] );
					maxCell[i] = (int) Math.min(this.gridDims[i] - 1, (max[i] + m - this.origin[i]) / this.cellSize[i]);
				}
				
				for (int x = minCell[0]; x <= maxCell[0]; x++) {
					for (int y = minCell[1]; y <= maxCell[1]; y++) {
						for (int z = minCell[2]; z <= maxCell[2]; z++) {
							if (this.cells[x][y][z] == null) {
								this.cells[x][y][z] = new IntList(this.bucketCapacity * 2);
								// singletons counts the allocated cells, i.e. cells holding at
								// least one entry.
								singletons++;
							}
							
							for (int i = 0; i < n; i++) {
								this.cells[x][y][z].add(offset + i);
								items++;
							}
							
							maxCellSize = Math.max(maxCellSize, this.cells[x][y][z].size());
						}
					}
				}
				
				offset += n;
			}
		}
		
		// This is the data buffer's size in ints: every stored index, plus a count and a direction
		// id for each allocated cell.
		this.nonEmptyCells = items + 2 * singletons;
		
		this.checkBalance(singletons, items);

		Log.LOGGER.debug(String.format(s[2], nonEmptyCells, items));
		
		// Must run after all cells are filled, because the search reads neighbour sizes.
		this.cellIndices = this.computeCellIds();
		
		return true;
	}
	
	/**
	 * Only logs statistics. emptiness is the share of unallocated cells; for example, 100 of 125
	 * cells gives 20%. The variance pass runs only when the largest cell holds at least three
	 * times the mean.
	 */
	private void checkBalance(int singletons, int items) {
		float emptiness = (1f - (float) singletons / this.cellCount) * 100f;
		Log.LOGGER.debug(String.format(s[1], emptiness));
		
		if (maxCellSize <= 0 || singletons <= 0) {
			Log.LOGGER.error(s[5]);
			return;
		}
		
		float average = (float) items / this.cellCount; 
		float sumSq = 0f;
		
		Log.LOGGER.debug(String.format(s[3], (float) maxCellSize, average, (float) items / singletons));
		
		if (maxCellSize < 3f * average) {
			return;
		}
		
		Log.LOGGER.error(String.format(s[11], maxCellSize, average));
		
		for (int x = 0; x < gridDims[0]; x++) {
			for (int y = 0; y < gridDims[1]; y++) {
				for (int z = 0; z < gridDims[2]; z++) {
					if (cells[x][y][z] != null) {
						long size = this.cells[x][y][z].size();
						sumSq += (float) (size * size);
					}
				}
			}
		}
		
		//The second moment of item counts per cell. (Second moment about mean.)
		float variance = sumSq / (float) this.cellCount - average * average;
		
		Log.LOGGER.debug(String.format(s[6], (float) items, average, variance));
	}
	
	/**
	 * Stores, for every cell, the direction index chosen by searchNeighbors. A single offset point
	 * is shared across all searches.
	 */
	private int[][][] computeCellIds() {
		int[][][] ids = new int[gridDims[0]][gridDims[1]][gridDims[2]];
		Point3i2 offset = new Point3i2();
		
		Point3i2 p = new Point3i2();
		for (p.x = 0;
				p.x < gridDims[0];
				p.x++) {
			for (p.y = 0; p.y < gridDims[1]; p.y++) {
				for (p.z = 0; p.z < gridDims[2]; p.z++) {
					
					ids[p.x][p.y][p.z] = searchNeighbors(p, offset);
				}
			}
		}
		
		return ids;
	}
	
	/**
	 * Tries candidate directions 0 to 5 in order of dimension then sign (minus first). For each
	 * one it steps from p by the offset until it leaves the grid, summing the sizes of the cells
	 * it passes. It returns the first candidate with a total of zero, otherwise the one with the
	 * smallest total; ties go to the earlier candidate.
	 */
	private int searchNeighbors(Point3i2 p, Point3i2 offset) {
		int bestIndex = 0;
		int bestTotal = Integer.MAX_VALUE;
		int bufferIndex = 0;
		
		for (int dim = 0; dim < 3; dim++) {
			for (int dir = 0; dir < 2; dir++) {
				int total = 0;
				Point3i2 point = (Point3i2) p.clone();
			
				applyOffset(dim, dir, offset);
				point.add(offset);
				
				while (point.x >= 0 && point.x < gridDims[0] &&
								point.y >= 0 && point.y < gridDims[1] &&
								point.z >= 0 && point.z < gridDims[2]) {
					IntList neighbor = this.cells[point.x][point.y][point.z];
					if (neighbor != null) {
						total += neighbor.size();
					}
					
					point.add(offset);
				}
				
				if (total == 0) {
					//The best possible offset, for the cell, is empty space.
					return bufferIndex;
				}
				
				if (total < bestTotal) {
					bestTotal = total;
					bestIndex = bufferIndex;
				}
				
				bufferIndex++;
			}
		}
		
		return bestIndex;
	}
	
	/**
	 * Sets only the component for dim to ±1 (dir 0 gives −1) and leaves the other components as
	 * they were.
	 */
	private void applyOffset(int dim, int dir, Point3i2 point) {
		final int v = dir == 0 ? -1 : 1;
		
		switch (dim) {
		case 0: 
			point.x = v;
			return;
		case 1: 
			point.y = v;
			return;
		case 2: 
			point.z = v;
			return;
		default: break;
		}
		
		Log.LOGGER.error(String.format(s[8], dim, dir));
	}
	
	/**
	 * Index buffer layout: three int dimensions, three float cell sizes, then one int per cell in
	 * x-major, z-minor order. That int is either the cell's start in the data buffer, in ints, or
	 * −1. Each data record is the count, the direction id, then the offsets.
	 */
	public boolean writeBuffers() {
		// With no allocated cells, both buffers are the same zero-length buffer.
		if(this.nonEmptyCells < 1) {
			this.indexBuffer = ByteBuffer.allocate(0);
			this.dataBuffer = this.indexBuffer;
			return true;
		}
		
		final int indexesHeaderSize = 6; //3 floats, 3 ints.
		
		final int indexSize = indexesHeaderSize + this.cellCount;
		final int indexBufferSize = 4 * indexSize;
		final int dataBufferSize = 4 * nonEmptyCells; //int indexing is used.
		final int n = 3; //per vertex (float, 3 components)
		
		this.indexBuffer = ByteBuffer.allocate(indexBufferSize);
		this.dataBuffer = ByteBuffer.allocate(dataBufferSize);
		
		// ByteBuffer defaults to big-endian, so the order is switched only when the compute
		// context reports little-endian.
		if (ComputeContext.getInstance().isLittleEndian()) {
			indexBuffer.order(ByteOrder.LITTLE_ENDIAN);
			dataBuffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		
		for (int i = 0; i < 3; i++) {
			indexBuffer.putInt(gridDims[i]);
		}
		
		for (int i = 0; i < 3; i++) {
			indexBuffer.putFloat(this.cellSize[i]);
		}
		
		for (int x = 0; x < gridDims[0]; x++) {
			for (int y = 0; y < gridDims[1]; y++) {
				for (int z = 0; z < gridDims[2]; z++) {
					IntList cell = this.cells[x][y][z];
					if (cell == null) {
						indexBuffer.putInt(-1); //empty cell, no read.
						continue;
					}
					
					final int count = cell.size();
					
					indexBuffer.putInt(dataBuffer.position() / 4);
					dataBuffer.putInt(count);
					dataBuffer.putInt(this.cellIndices[x][y][z]);
					
					if (n == 0) {
						Log.LOGGER.error(s[7]);
						return false;
					}
					
					for (int i = 0; i < count; i++) {
						int index = this.cells[x][y][z].get(i);
						
						// Turns a triangle id into its first float in a packed array of three
						// vertices with three floats each; id 5 gives 45.
						int vertexOffset = index * n * 3;
						
						dataBuffer.putInt(vertexOffset);
					}
				}
			}
		}
		
		// Checks that the written bytes exactly fill both precomputed sizes, which confirms that
		// nonEmptyCells matched the cells actually written.
		if (indexBuffer.position() != indexBuffer.capacity()
				|| indexBuffer.position() != indexBufferSize
				|| dataBuffer.position() != dataBuffer.capacity()
				|| dataBuffer.position() != dataBufferSize) {
			Log.LOGGER.error(String.format(s[0], 
					indexBuffer.position(), indexBuffer.capacity(), indexBufferSize,
					dataBuffer.position(), dataBuffer.capacity(), nonEmptyCells));
			return false;
		}
		
		// Resets both positions to zero so that consumers read from the start.
		indexBuffer.rewind();
		dataBuffer.rewind();
		
		return true;
	}
	
	private static String[] stringPool;

	public static void setStringPool(String[] stringPool) {
		VoxelGrid.stringPool = stringPool;
	}

	public static String[] getStringPool() {
		return stringPool;
	}

	//Decodes the message strings.
	static {
		String[] decoded = new String[12];
		int count = 0;
		
		// Installs a fresh five-slot array as the shared string pool; nothing else in this class
		// reads it.
		setStringPool(new String[5]);
		
		String encoded = "";
		int length = "".length();
		char segmentLength = '&';
		int index = -1;
		int key = 124;
		boolean lastPart = false;
		
		java.util.Arrays.fill(decoded, "");
		if (encoded.length() > 0)
		while (true) {
			index++;
			char[] chars = encoded.substring(index, index + segmentLength).toCharArray();
			int pos = 0;
			do {
				int mask;
				switch (pos % 7) {
				case 0:
					mask = 86;
					break;
				case 1:
					mask = 10;
					break;
				case 2:
					mask = 37;
					break;
				case 3:
					mask = 2;
					break;
				case 4:
					mask = 63;
					break;
				case 5:
					mask = 79;
					break;
				default:
					mask = 26;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (key ^ mask));
				pos++;
			} while (pos < chars.length);
			
			decoded[count++] = new String(chars).intern();
			
			index += segmentLength;
			if (index < length) {
				segmentLength = encoded.charAt(index);
				continue;
			}
			
			if (lastPart) {
				break;
			}
			
			lastPart = true;
			encoded = "";
			length = "".length();
			segmentLength = '3';
			index = -1;
			key = 37;
		}
		
		s = decoded;
	}

	private static final String[] s;
}
