/*
 * A single callback that is handed the Variable itself, so one observer can watch several
 * variables.
 */
package com.tallavan.uikit;

public interface VariableObserver {
	public void valueChanged(Variable variable);
}
