/*
 * Decodes URL-safe Base64 text, XORs every byte with one fixed key, and reads the resulting bytes
 * as UTF-8.
 */
package lib.text;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public class StringDecoder {

    public static byte[] base64Decode(byte[] in, int flags) {
        return Base64.decode(in, flags);
    }

    public static String decode(String source) {
        byte[] data = base64Decode(source.getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE);

        for (int i = 0; i < data.length; i++) {
            // The XOR is applied in place, so the decoded buffer itself holds the final bytes.
            data[i] = (byte) (data[i] ^ 0x43);
        }

        return new String(data, StandardCharsets.UTF_8);
    }
}
