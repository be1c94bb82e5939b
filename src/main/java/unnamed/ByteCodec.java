package unnamed;

import java.nio.charset.Charset;

/**
 * A codec over a block of bytes; the tables in this package hold them.
 */
abstract class ByteCodec {

    static byte[] toBytes(String text) {
        return text.getBytes(Charset.forName("UTF-8"));
    }
}
