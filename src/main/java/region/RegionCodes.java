package region;

import java.util.Arrays;
import java.util.List;

/**
 * Sales regions that a device model's suffix names, in price-tier order.
 */
public class RegionCodes {
    private static final List<String> CODES = Arrays.asList("CN", "US", "EU", "AS", "SA", "RU");

    /** The region's tier, or -1 for a code that names no region. */
    public static int codeOf(String code) {
        // Exact, case-sensitive match: null or "us" gives -1.
        return CODES.indexOf(code);
    }
}
