package statistic;

import android.app.Application;

/**
 * Event statistics: holds the application that the reporters work in.
 */
public class EventStatistic {
    public static Application application;

    /**
     * Must run before any reporter reads application; until then it is null.
     */
    public static void init(Application app) {
        application = app;
    }
}
