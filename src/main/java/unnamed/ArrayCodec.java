package unnamed;

/**
 * A payload codec entry of the codec tables.
 */
final class ArrayCodec extends BytePayload {

    ArrayCodec(byte[] data) {
        super(data);
    }
}
