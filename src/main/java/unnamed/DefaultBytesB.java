/*
 * Passes its bytes up to BytePayload and produces default data through ByteCodec.toBytes on every
 * request.
 */
package unnamed;

final class DefaultBytesB extends BytePayload {

    DefaultBytesB(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] createDefaultData() {
        return ByteCodec.toBytes("");
    }

}
