package unnamed;

/**
 * A payload codec entry of the codec tables.
 */
final class PayloadBlockA extends BytePayload {

    PayloadBlockA(byte[] data) {
        super(data);
    }
}
