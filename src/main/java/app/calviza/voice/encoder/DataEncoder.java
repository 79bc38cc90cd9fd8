package app.calviza.voice.encoder;

import app.calviza.voice.DefaultStringEncoder;
import app.calviza.voice.StringEncoder;

/**
 * Encoder side of the sound-wave codec: a string packet is the info type 3 digit, the 8-bit data
 * type digit and the bytes as hex digits, the form DataDecoder.decodeString reads back.
 */
public class DataEncoder {
    private static StringEncoder stringEncoder = new DefaultStringEncoder();

    public static void setStringEncoder(StringEncoder encoder) {
        stringEncoder = encoder;
    }

    public static String encodeString(String s) {
        StringBuilder sb = new StringBuilder("66");
        for (byte b : stringEncoder.string2Bytes(s)) {
            // Two lowercase hex digits per byte, high nibble first: 0xA5 gives "a5"; the masks
            // turn the negative byte -1 into "ff".
            sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return sb.toString();
    }
}
