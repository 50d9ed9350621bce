/*
 * Builds a new String from the data bytes as UTF-8. Bytes that are not valid UTF-8 become the
 * replacement character rather than causing an exception.
 */
package codec;

import java.nio.charset.StandardCharsets;

/**
 * Turns the byte arrays the code keeps its strings in back into text. The arrays stand here as
 * they are given, so the text is their bytes as they are.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, byte[] key) {
        return new String(data, StandardCharsets.UTF_8);
    }
}
