package com.tallavan.uikit;

/**
 * interface; creates the widgets of a back end (SwingWidgetFactory) and runs its tasks
 */
public interface WidgetFactory {
	public Button createButton(String look, int left, int top, int right, int bottom, String text);

	public ToggleButton createToggleButton(String look, int left, int top, int right, int bottom, String text);

	public CheckBox createCheckBox(String text);

	public RadioButton createRadioButton(String text);

	public Label createLabel(String text);

	public ComboBox craeteComboBox(Object[] items);

	public TextField createTextField(String text, float size, int chars, int lines, boolean alignRight);

	public Layout createLayout(boolean border, String title, String constraints);

	public TabbedLayout createTabbedLayout();

	public CardLayout createCardLayout();

	/** makes the widget the content of the factory's window */
	public void setRootWidget(Widget widget);

	/** shows the factory's window */
	public void realize();

	/** runs the task in the event thread after initialDelay ms, then every period ms if it repeats */
	public void schedule(boolean repeats, int initialDelay, int period, Runnable task);

	public void scheduleInEDT(Runnable task);

	public void beep();

	/** lets the user choose a file and hands its path to the callback */
	public void getFile(GetFileCallback callback);
}
