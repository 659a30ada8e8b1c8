package org.jivesoftware.smack.util.stringencoder;

/**
 * An Android based Base64Encoder implementation. The method specified by this
 * interface are implemented by using <code>android.util.Base64</code>.
 */
public final class AndroidBase64Encoder implements Base64.Encoder {

    /**
     * The setting of the flags that are used with the Base64 encoder. See
     * android.util.Base64 for the values allowed for this variable.
     */
    private static final int BASE64_ENCODER_FLAGS = android.util.Base64.NO_WRAP;

    /**
     * Created eagerly when the class loads. The private constructor keeps getInstance the only way
     * to get an encoder.
     */
    private static AndroidBase64Encoder instance = new AndroidBase64Encoder();

    private AndroidBase64Encoder() {
    }

    public static AndroidBase64Encoder getInstance() {
        return instance;
    }

    /**
     * @see org.jivesoftware.smack.util.stringencoder.Base64.Encoder#decode(java.lang.String)
     */
    @Override
    public byte[] decode(String string) {
        // Decoding uses DEFAULT, not the encoder flags. android.util.Base64 throws
        // IllegalArgumentException on incorrect padding.
        return android.util.Base64.decode(string, android.util.Base64.DEFAULT);
    }

    /**
     * @see org.jivesoftware.smack.util.stringencoder.Base64.Encoder#decode(byte[], int, int)
     */
    @Override
    public byte[] decode(byte[] encoded, int offset, int len) {
        return android.util.Base64.decode(encoded, offset, len, android.util.Base64.DEFAULT);
    }

    @Override
    public String encodeToString(byte[] source, int offset, int len) {
        // NO_WRAP keeps the result on one line, with no newlines inserted.
        return android.util.Base64.encodeToString(source, offset, len, BASE64_ENCODER_FLAGS);
    }

    @Override
    public byte[] encode(byte[] source, int offset, int len) {
        return android.util.Base64.encode(source, offset, len, BASE64_ENCODER_FLAGS);
    }
}
