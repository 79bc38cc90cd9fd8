/*
 * Offers a static init hook that receives the Application and performs no work.
 */
package app.init;

import android.app.Application;

public class AppInitializer {

    public static void init(Application app){
    }
}
