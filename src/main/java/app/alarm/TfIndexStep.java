/*
 * Once the day's TF index file is ready, parses it with TfAlarmStep as the next step; a failed
 * device search goes straight to the listener as an error.
 */
package app.alarm;

public class TfIndexStep implements IndexQueryCallback {
    public final QueryFlow flow;

    public TfIndexStep(QueryFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onIndexReady(int time, String indexFile) {
        flow.manager.queryTfIndexFile(time, indexFile, new TfAlarmStep(this));
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        flow.manager.listener.onError(errorCode, errorMsg);
    }
}
