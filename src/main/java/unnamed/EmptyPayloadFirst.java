/*
 * BytePayload subtype: the constructor forwards data to the superclass, and defaultBytes returns
 * ByteCodec.toBytes of a fixed literal.
 */
package unnamed;

final class EmptyPayloadFirst extends BytePayload {
  EmptyPayloadFirst(byte[] data) {
    super(data);
  }

  @Override
  protected byte[] defaultBytes() {
    return ByteCodec.toBytes("");
  }
}
