/*
 * Acts on the storage-location answer: a combined TF and cloud location reports source 3 and
 * fetches both lists into AlarmQueryStep, any other location runs the full query through
 * QueryFlow.queryAll, and an error reports source 1 with that error.
 */
package app.alarm;

public class CloudOrderStep implements CloudOrderCallback {
    public final QueryFlow flow;

    public CloudOrderStep(QueryFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onBoth() {
        flow.manager.listener.onIndexSource(3);
        flow.manager.fetchAllAlarms(new AlarmQueryStep(this));
    }

    @Override
    public void onNotBoth() {
        flow.queryAll();
    }

    @Override
    public void onError(long errorCode, String errorMsg) {
        flow.manager.listener.onIndexSource(1);
        flow.manager.listener.onError(errorCode, errorMsg);
    }
}
