package unnamed;

/**
 * A codec carrying a payload; the given bytes stand, or a subclass's default when none are given.
 */
abstract class BytePayload extends ByteCodec {

    final byte[] data;

    BytePayload(byte[] data) {
        this.data = data != null ? data : createDefaultData();
    }

    protected byte[] createDefaultData() {
        return defaultBytes();
    }

    protected byte[] defaultBytes() {
        return new byte[0];
    }
}
