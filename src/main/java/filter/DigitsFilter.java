package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Lets through only the characters of the given set.
 */
public class DigitsFilter implements InputFilter {
    public final String digits;

    public DigitsFilter(String digits) {
        this.digits = digits;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // Any character of the given string passes, not only digits.
            if (digits.indexOf(c) >= 0) {
                sb.append(c);
            }
        }
        // Null keeps the input as typed. Otherwise the input is replaced by only its allowed
        // characters.
        return sb.length() == end - start ? null : sb;
    }
}
