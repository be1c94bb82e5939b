package unnamed;

/**
 * A payload codec entry of the codec tables.
 */
final class CodecVariantOne extends BytePayload {

    CodecVariantOne(byte[] data) {
        super(data);
    }
}
