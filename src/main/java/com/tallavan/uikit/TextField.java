package com.tallavan.uikit;

/**
 * interface; An input widget that takes input from the user as text strings
 */
public interface TextField extends Widget {
    /**
     * adds a listener to the text field for actions
     * 
     * @param lsnr
     */
    public void addActionListener(ActionListener lsnr);

    /**
     * adds a listener to watch focus changes to the text field (focus gained or
     * lost)
     * 
     * @param lsnr
     */
    public void addFocusListener(FocusListener lsnr);

    /**
     * returns the text within the text field
     * @return 
     */
    public String getFieldText();

    /**
     * sets text into the text field
     * @param text 
     */
    public void setFieldText(String text);

    /**
     * selects all the text within the field
     */
    public void selectAll();

    /**
     * sets the textfield to be disabled or not
     * @param enabled 
     */
    @Override
    public void setEnabled(boolean enabled);

    /**
     * sets the textfield to be editable or not
     * @param editable 
     */
    public void setEditable(boolean editable);

    /**
     * sets the foreground and background colors for the text field
     * @param fore
     * @param back 
     */
    public void setColor(int fore, int back);
}
