/*
 * Declares an empty public class with no members or behaviour.
 */
package com.ixberen.common;

public class PackageHelper {
}
