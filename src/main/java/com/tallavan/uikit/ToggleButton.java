package com.tallavan.uikit;

/**
 * interface; A button that when single pressed it 'depresses down' or behaves as a
 * 'depressed' button and one with a flag to check if the button is down or not
 */
public interface ToggleButton extends Widget {
    /**
     * attaches a specified listener to be notified of specified actions on the button
     * @param lsnr 
     */
    public void addActionListener(ActionListener lsnr);

    /**
     * sets the button as selected or not
     * @param selected 
     */
    public void setSelected(boolean selected);

    /**
     * returns true if the button is selected, false otherwise 
     * @return 
     */
    public boolean isSelected();

    /**
     * sets text on the button
     * @param text 
     */
    public void setText(String text);

    /**
     * enables a button or not
     * @param enabled 
     */
    @Override
    public void setEnabled(boolean enabled);
}
