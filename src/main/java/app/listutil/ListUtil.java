/*
 * Wraps List calls so that a null list behaves as empty: indexOf gives -1, getItem gives null,
 * isEmpty gives true and size gives 0.
 */
package app.listutil;

import java.util.List;

public class ListUtil {

    public static int indexOf(List<?> list, Object object) {
        if (list == null) return -1;
        return list.indexOf(object);
    }

    public static <T> T getItem(List<T> list, int index) {
        if (list == null) return null;
        // An out-of-range index also yields null, so the caller cannot tell it apart from a stored
        // null element.
        if (index < 0 || index >= list.size()) return null;
        return list.get(index);
    }

    public static boolean isEmpty(List<?> list) {
        return list == null || list.isEmpty();
    }

    public static int size(List<?> list) {
        if (list == null) return 0;
        return list.size();
    }
}
