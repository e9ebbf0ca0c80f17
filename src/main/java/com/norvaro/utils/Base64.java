package com.norvaro.utils;

import java.io.IOException;

/**
 * Standard Base64 with no line breaks, over android.util.Base64 (java.util.Base64 needs API 26,
 * the app runs from API 21).
 */
public class Base64 {

    public static String encodeBytes(byte[] bytes) {
        return android.util.Base64.encodeToString(bytes, android.util.Base64.NO_WRAP);
    }

    /** Throws IOException for text that is not Base64, which is what EncodeImage catches. */
    public static byte[] decode(String s) throws IOException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            throw new IOException(e);
        }
    }
}
