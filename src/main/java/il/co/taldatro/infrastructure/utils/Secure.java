/*
 * Hashes text to a fixed-width hex MD5 string.
 */
package il.co.taldatro.infrastructure.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Secure {

    /**
     * The MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits.
     */
    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            // Sign 1 keeps the number non-negative, and %032x pads leading zeros, so a digest that
            // begins with byte 0x0a still gives 32 digits.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
