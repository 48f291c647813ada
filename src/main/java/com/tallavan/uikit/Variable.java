package com.tallavan.uikit;

/**
 * interface; a value that widgets are bound to; observers hear of every change
 */
public interface Variable {
	/** thrown by validate() and setValue() for values the variable does not take */
	public static class InvalidValueException extends IllegalArgumentException {
		public InvalidValueException(String message) {
			super(message);
		}
	}

	public Object getValue();

	/** validates and stores the value, then notifies the observers */
	public void setValue(Object value);

	/** throws an IllegalArgumentException (e.g. InvalidValueException) if the value is not valid */
	public void validate(Object value);

	/** adds the observer and notifies it at once */
	public void addObserver(VariableObserver observer);

	public void removeObserver(VariableObserver observer);

	public void fireChangeEvent();
}
