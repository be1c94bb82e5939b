/*
 * BytePayload subtype whose defaultBytes override supplies ByteCodec.toBytes of a constant string;
 * construction defers entirely to BytePayload.
 */
package unnamed;

final class EmptyPayloadSecond extends BytePayload {
  EmptyPayloadSecond(byte[] data) {
    super(data);
  }

  @Override
  protected byte[] defaultBytes() {
    return ByteCodec.toBytes("");
  }
}
