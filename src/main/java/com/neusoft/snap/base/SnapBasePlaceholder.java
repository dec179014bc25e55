/*
 * Declares an empty public class with no fields or methods.
 */
package com.neusoft.snap.base;

public class SnapBasePlaceholder {

}
