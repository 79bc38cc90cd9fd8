package hints;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

/**
 * Decoder settings for scanning device QR codes: QR only, UTF-8 text, trying harder.
 */
public class DecodeHints {
    /**
     * One shared map; any change to it affects every scan that uses it.
     */
    public static final Map<DecodeHintType, Object> HINTS = new EnumMap<>(DecodeHintType.class);

    static {
        HINTS.put(DecodeHintType.POSSIBLE_FORMATS, Arrays.asList(BarcodeFormat.QR_CODE));
        HINTS.put(DecodeHintType.CHARACTER_SET, "utf-8");
        // Makes decoding slower in exchange for finding more codes.
        HINTS.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }
}
