/*
 * Declares an empty public class with no fields or methods.
 */
package com.tallavan.uikit;

public class Scaler {

}
