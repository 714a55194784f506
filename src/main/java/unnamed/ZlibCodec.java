package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.commons.io.IOUtils;

/*
 ╔══════════════════════════════════════════════════════════════════════════╗
 ║  ZlibCodec.java — ZLIB/DEFLATE compression and decompression             ║
 ╠══════════════════════════════════════════════════════════════════════════╣
 ║  A pair of static utility methods for compressing and decompressing      ║
 ║  byte arrays using the ZLIB format (Java's DeflaterInputStream /         ║
 ║  InflaterInputStream) with Apache Commons IOUtils for stream copying.    ║
 ╠══════════════════════════════════════════════════════════════════════════╣
 ║  METHODS                                                                 ║
 ║                                                                          ║
 ║  compress(byte[] in)                                                     ║
 ║    Wraps the input byte array in a DeflaterInputStream (default          ║
 ║    compression level, ZLIB header+checksum), copies all bytes to a       ║
 ║    ByteArrayOutputStream via IOUtils.copy, and returns the result.       ║
 ║                                                                          ║
 ║  decompress(byte[] in)                                                   ║
 ║    Wraps the input in an InflaterInputStream, copies to a                ║
 ║    ByteArrayOutputStream pre-sized to in.length, and returns             ║
 ║    the result.                                                           ║
 ╠══════════════════════════════════════════════════════════════════════════╣
 ║  ERROR HANDLING                                                          ║
 ║  Both methods propagate `IOException` directly.  No checked exception   ║
 ║  wrapping; the caller decides how to handle I/O failure.                 ║
 ╚══════════════════════════════════════════════════════════════════════════╝
 */
public class ZlibCodec{
  public static byte[] compress(byte[] in) throws IOException{
    var def = new DeflaterInputStream(new ByteArrayInputStream(in));

    var ret = new ByteArrayOutputStream();
    IOUtils.copy(def, ret);

    return ret.toByteArray();
  }

  public static byte[] decompress(byte[] in) throws IOException{
    var inf = new InflaterInputStream(new ByteArrayInputStream(in));

    var ret = new ByteArrayOutputStream(in.length);
    IOUtils.copy(inf, ret);

    return ret.toByteArray();
  }
}
