/*
 * Called with the text field, exception, variable and rejected value when an entered value fails.
 */
package com.tallavan.uikit;

public interface ErrorHandler {
	public void handleException(TextField src, Exception ex, Variable var, Object val);
}
