package maputil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Maps of lists. */
public class MapHelper {

    /** Adds value to the list under key, making the list on first use. */
    public static <K, V> void addToList(Map<K, List<V>> map, K key, V value) {
        // A key mapped to null is treated like a missing one and gets a new list.
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }
}
