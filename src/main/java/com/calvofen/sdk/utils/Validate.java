/*
 * Throws IllegalStateException, naming the value, when a required value is null.
 */
package com.calvofen.sdk.utils;

public class Validate {
    public static void notNull(Object value, String name) {
        if (null == value) throw new IllegalStateException(name + " is null");
    }
}
