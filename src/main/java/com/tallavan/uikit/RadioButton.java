package com.tallavan.uikit;

/**
 * interface; A button that when pressed retains information of its 'selected'
 * single button among multiple, in a group of exclusive radio buttons
 */
public interface RadioButton extends Widget {
    /**
     * adds a listener to process action events when the button is pressed
     * 
     * @param lsnr
     */
    public void addActionListener(ActionListener lsnr);

    /**
     * sets the radio button as selected
     * 
     * @param selected
     */
    public void setSelected(boolean selected);

    /**
     * sets the text for the button
     * 
     * @param text
     */
    public void setText(String text);

    /**
     * sets the enabled state for the button
     * 
     * @param enabled
     */
    @Override
    public void setEnabled(boolean enabled);
}
