package unnamed;

/**
 * A payload codec entry of the codec tables.
 */
final class CodecVariantTwo extends BytePayload {

    CodecVariantTwo(byte[] data) {
        super(data);
    }
}
