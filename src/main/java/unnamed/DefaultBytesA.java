/*
 * Wraps given bytes in BytePayload and answers default-data requests by calling ByteCodec.toBytes
 * each time.
 */
package unnamed;

final class DefaultBytesA extends BytePayload {

    DefaultBytesA(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] createDefaultData() {
        return ByteCodec.toBytes("");
    }

}
