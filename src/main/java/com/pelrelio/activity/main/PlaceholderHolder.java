/*
 * Declares an empty final class with no fields or methods.
 */
package com.pelrelio.activity.main;

public final class PlaceholderHolder {
}
