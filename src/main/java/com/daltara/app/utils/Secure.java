package com.daltara.app.utils;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Secure {

    /**
     * The SHA-512 of the text's UTF-8 bytes, as 128 lowercase hex digits. A null text is hashed as
     * the empty text.
     */
    public static String sha512(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-512")
                    .digest((text == null ? "" : text).getBytes(Charset.forName("UTF-8")));
            return String.format("%0128x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
