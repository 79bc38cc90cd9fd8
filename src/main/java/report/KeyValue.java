package report;

/** One named value of an action's log record. */
public class KeyValue {
    public final String key;
    public final String value;

    public KeyValue(String key, String value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public String toString() {
        // This form, followed by "; ", is what LogReporter joins into a record's steps.
        return key + "=" + value;
    }
}
