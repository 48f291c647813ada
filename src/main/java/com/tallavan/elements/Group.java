package com.tallavan.elements;

/** An element that logically groups elements together
 *
 * NOTE: Use getElements() to get contents.
 */
public interface Group extends Element { }
