package com.tallavan.elements;

/**
 * Not an Element, though it exposes getElements() the same way.
 */
public interface Selection {

    /** Selection is a special Group-like object */
    Iterable<Element> getElements();

}
