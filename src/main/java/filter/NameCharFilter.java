package filter;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps device names to letters, digits, spaces, '-' and '_'.
 */
public class NameCharFilter implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        StringBuilder sb = new StringBuilder();
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            // isLetterOrDigit accepts letters and digits of any script, not only ASCII.
            if (Character.isLetterOrDigit(c) || c == ' ' || c == '-' || c == '_') {
                sb.append(c);
            }
        }
        // Null keeps the input as typed; otherwise only the allowed characters are inserted.
        return sb.length() == end - start ? null : sb;
    }
}
