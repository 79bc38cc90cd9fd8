package events;

/** A camera's switch to a wired connection; type "com.pelrelio.add.changewired.suc" on success. */
public class WiredChangeEvent {
    /**
     * There is no setter; type stays null unless the field is assigned directly.
     */
    public String type;

    public String getType() {
        return type;
    }
}
