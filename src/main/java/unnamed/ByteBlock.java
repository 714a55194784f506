/*
 * Holds a single twelve-byte array, allocated fresh for each instance.
 */
package unnamed;

class ByteBlock {

	byte[] data = new byte[12];

}
