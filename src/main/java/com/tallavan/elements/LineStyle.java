/*
 * Declares no members; Document creates instances and looks them up by name.
 */
package com.tallavan.elements;

public interface LineStyle {
}
