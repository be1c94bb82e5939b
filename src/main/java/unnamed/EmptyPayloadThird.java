/*
 * BytePayload subtype, also listed in CodecTableSecondary, whose defaultBytes returns the
 * ByteCodec.toBytes conversion of a constant.
 */
package unnamed;

final class EmptyPayloadThird extends BytePayload {
  EmptyPayloadThird(byte[] data) {
    super(data);
  }

  @Override
  protected byte[] defaultBytes() {
    return ByteCodec.toBytes("");
  }
}
