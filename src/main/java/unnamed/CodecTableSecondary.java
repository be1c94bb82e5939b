/*
 * Static array pairing two codecs, each built from ByteCodec.toBytes output during class
 * initialization.
 */
package unnamed;

final class CodecTableSecondary {
  static final ByteCodec[] entries = {
      new EmptyPayloadThird(ByteCodec.toBytes("")), new PayloadBlockA(ByteCodec.toBytes(""))};
}
