/*
 * Collects keyed events for one reported action: begin, update and finish all hand their key-value
 * extras to parse, which appends each entry keyed "log" in any case to a timestamped log; finish
 * also stores the exception flag and returns true.
 */
package app.stats;

import com.nordaren.utils.TimeUtil;

import report.KeyValue;

public class BaseAction implements ReportAction {
    public boolean exception = false;
    public boolean outOfTime = false;
    public StringBuilder logBuilder;

    public BaseAction() {
        logBuilder = new StringBuilder();
        logBuilder.append("\r\n");
    }

    @Override
    public boolean finish(boolean isExcp,KeyValue... extras) {
        parse(extras);
        exception = isExcp;
        return true;
    }

    @Override
    public void update(KeyValue... extras) {
        parse(extras);
    }

    @Override
    public void begin(KeyValue... extras) {
        parse(extras);
    }

    public String getLog() {
        return logBuilder.toString();
    }

    public void parse(KeyValue... extras) {

        for (KeyValue value : extras) {
            if (value.key.toLowerCase().equals("log")) {
                // Each entry becomes current time, '#', value and CRLF; the constructor's CRLF
                // puts the first entry on its own line.
                logBuilder.append(TimeUtil.currentTime()).append("#").append(value.value).append("\r\n");
            }
        }
    }
}
