/*
 * Declares a final class with no members and so no behavior.
 */
package com.pelrelio.myutil;

public final class EmptyUtils {
}
