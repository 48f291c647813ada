/*
 * Declares no members, so it serves only as a type name.
 */
package com.tallavan.elements;

public interface CoordinateSystem {
}
