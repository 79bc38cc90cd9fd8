/*
 * Static null guards: each method calls getClass on its argument, so a null object throws
 * NullPointerException, unless the shared checkLevel is above that method's level or the object is
 * a Class.
 */
package app.check;

public class ObjectChecks {
    public static int checkLevel = 2;
    public static void checkAtLevel3(Object o, String tag) {
        if (checkLevel > 3) {
            return;
        }

        if (o instanceof Class) {
            return;
        }

        o.getClass();
    }

    public static void checkAtLevel2(Object o, String tag) {
        if (checkLevel > 2) {
            return;
        }

        if (o instanceof Class) {
            return;
        }

        o.getClass();
    }


    public static void checkAtLevel5(Object o, String tag) {
        if (checkLevel > 5) {
            return;
        }

        if (o instanceof Class) {
            return;
        }

        o.getClass();
    }
}
