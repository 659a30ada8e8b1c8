// Stand-in for the maker's modified Smack library (org.jivesoftware.smack.util.stringencoder.Base64).
package org.jivesoftware.smack.util.stringencoder;

/**
 * Holds the platform's Base64 encoder. The stand-in's own wire form needs no Base64, so the encoder
 * is only kept for whoever asks for it.
 */
public final class Base64 {

    private static Encoder sEncoder;

    private Base64() {
    }

    public static void setEncoder(Encoder encoder) {
        if (encoder == null) {
            throw new NullPointerException("encoder");
        }
        sEncoder = encoder;
    }

    public interface Encoder {
        byte[] decode(String string);

        byte[] decode(byte[] input, int offset, int len);

        String encodeToString(byte[] input, int offset, int len);

        byte[] encode(byte[] input, int offset, int len);
    }
}
