package com.tallavan.elements;

/**
 * Elements nest, and each one exposes its child elements through getElements().
 */
public interface Element {

    /** returns the internal elements */
    Iterable<Element> getElements();
}
