/*
 * Static array of two codec instances, created once during class initialization and shared by all
 * users.
 */
package unnamed;

final class CodecTablePrimary {
  static final ByteCodec[] entries = {new CodecVariantOne(ByteCodec.toBytes("")),
      new CodecVariantTwo(ByteCodec.toBytes(""))};
}
