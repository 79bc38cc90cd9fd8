/*
 * Keeps two running totals across calls to add. Once count reaches countLimit, it fires the
 * listener a single time: onReached if firstTotal is at least valueLimit, otherwise onExpired. The
 * listener is then set to null, so later adds fire nothing; reset clears only count and
 * firstTotal.
 */
package app.timer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ThresholdCounter {

    public interface ThresholdListener {
        void onReached();
        void onExpired();
    }
    public int countLimit;
    public int valueLimit;
    public int count;
    public int firstTotal;
    public int secondTotal;
    public ThresholdListener listener;

    public ThresholdCounter(int countLimit, int valueLimit, ThresholdListener listener) {
        this.countLimit = countLimit;
        this.valueLimit = valueLimit;
        this.listener = listener;
    }

    public void add(int results, int connections) {
        long time = System.currentTimeMillis();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yy-MM-dd HH:mm:ss", Locale.getDefault());
        String date = dateFormat.format(new Date(time));
        count++;
        firstTotal += results;
        secondTotal += connections;
        // With countLimit 3 and valueLimit 10, adds of 4, 3 and 2 reach count 3 with firstTotal 9,
        // so onExpired fires.
        if (count >= countLimit) {
            if (firstTotal >= valueLimit) {
                if (listener != null) {
                    listener.onReached();
                    listener = null;
                }
            } else {
                if (listener != null) {
                    listener.onExpired();
                    listener = null;
                }
            }
        }
    }
    public void reset() {
        count = 0;
        firstTotal = 0;
    }

}
