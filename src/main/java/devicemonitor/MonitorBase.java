/*
 * Observable base class for monitors, with init2 and release hooks that do nothing.
 */
package devicemonitor;

import java.util.Observable;

public class MonitorBase extends Observable{
    public void release() {
    }

    public void init2() {
    }
}
