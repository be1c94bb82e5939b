/*
 * Builds one shared static array of two codecs when the class initializes.
 */
package unnamed;

final class CodecRegistry2 {
  static final ByteCodec[] codecs = {
      new DefaultBytesC(ByteCodec.toBytes("")), new ArrayCodec(ByteCodec.toBytes(""))
  };
}
