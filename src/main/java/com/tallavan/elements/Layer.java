/*
 * Declares no members, so any class can implement it.
 */
package com.tallavan.elements;

public interface Layer {
  
}
