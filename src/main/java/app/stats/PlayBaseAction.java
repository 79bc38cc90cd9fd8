/*
 * Adds a playTag string, empty by default, to the inherited play timing.
 */
package app.stats;

public class PlayBaseAction extends PlayTimingAction {
    public String playTag = "";

}
