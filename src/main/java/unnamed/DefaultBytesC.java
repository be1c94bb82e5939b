/*
 * Stores bytes through BytePayload and derives its default data from ByteCodec.toBytes whenever
 * asked.
 */
package unnamed;

final class DefaultBytesC extends BytePayload {

    DefaultBytesC(byte[] bytes) {
        super(bytes);
    }

    @Override
    protected byte[] createDefaultData() {
        return ByteCodec.toBytes("");
    }

}
