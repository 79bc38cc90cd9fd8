package tabs;

/** A tap on a state tab, with the state the tab is in (0 unselected or off). */
public interface TabEventListener {
    /**
     * Called on each tap; state is the tab's current state.
     */
    void onTabClick(int state);
}
