/*
 * Exposes an application's documents as an iterable sequence.
 */
package com.tallavan.elements;

public interface Application {

    Iterable<Document> getDocuments();
}
