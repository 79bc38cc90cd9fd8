/*
 * Holds a Class object for type V; type stays null until it is assigned.
 */
package app.reflect;

public abstract class TypeHolder<T, V> {

    public Class<V> type;

    public Class<V> getType() {
        return type;
    }

}
