/*
 * Declares a public class that has no fields or methods.
 */
package com.lorletec.jfk.utils;

public class JDESUtils {
}
