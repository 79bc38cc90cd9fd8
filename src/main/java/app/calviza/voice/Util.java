package app.calviza.voice;

/**
 * Character helpers of the sound-wave codec: one hex digit per tone, and the 64-letter alphabet of
 * the 6-bit packing.
 */
public class Util {
    private static final byte[] CHAR64 = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ_-".getBytes();

    /** Value of a hex digit ('0'-'9', 'a'-'f', 'A'-'F'); -1 for any other character. */
    public static int hexChar2Int(byte c) {
        return Character.digit((char) c, 16);
    }

    public static byte int2Char64(int value) {
        // Masking to the low 6 bits keeps any int in range: 70 & 0x3F is 6, giving '6'.
        return CHAR64[value & 0x3F];
    }
}
