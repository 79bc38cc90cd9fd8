package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Caps input at a maximum length that counts a full-width character (outside ASCII) as two.
 */
public class LengthLimitFilter implements InputFilter {
    public final int maxLength;

    public LengthLimitFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    /**
     * ASCII characters weigh 1 and all others 2, so "ab中" weighs 4.
     */
    public static int weight(CharSequence s, int start, int end) {
        int n = 0;
        for (int i = start; i < end; i++) {
            n += s.charAt(i) < 128 ? 1 : 2;
        }
        return n;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // The weight dest keeps once its range dstart..dend is replaced.
        int kept = weight(dest, 0, dest.length()) - weight(dest, dstart, dend);
        int room = maxLength - kept;
        // Null keeps the source whole.
        if (room >= weight(source, start, end)) {
            return null;
        }
        int i = start;
        // Keeps the longest prefix that fits. For example, maxLength 5 and dest "abc" leave room
        // 2, so typing "中文" keeps "中".
        while (i < end && room - (source.charAt(i) < 128 ? 1 : 2) >= 0) {
            room -= source.charAt(i) < 128 ? 1 : 2;
            i++;
        }
        return source.subSequence(start, i);
    }
}
