/*
 * One-method callback that lets callers ask an implementer to refresh itself.
 */
package com.pelrelio.activity.iot;

public interface Refreshable {
    void refresh();
}
