/*
 * A line is an element, so it exposes inner elements through getElements.
 */
package com.tallavan.elements;

public interface Line extends Element {

}
