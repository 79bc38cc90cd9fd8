/*
 * Declares a one-method contract that renders a value of type T as text.
 */
package app.formatting;

public interface Stringifier<T> {
     String format(T t);
}
