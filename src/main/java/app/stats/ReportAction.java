/*
 * Lifecycle of a reported action; each call carries key-value extras.
 */
package app.stats;

import report.KeyValue;

public interface ReportAction {
    boolean finish(boolean isExcp,KeyValue... extras);
    void begin(KeyValue... extras);
    void update(KeyValue... extras);
}
