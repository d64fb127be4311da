/*
 * Stand-in for the platform's hidden interface com.android.internal.util.Predicate, which Fresco 1.3.0
 * calls and the host's android-all jar lacks.
 */
package com.android.internal.util;

public interface Predicate<T> {

    boolean apply(T t);
}
