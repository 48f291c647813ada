package com.tallavan.uikit;

/**
 * interface; An input widget that retrieves a fixed amount of text from the user
 */
public interface TextPane extends Widget {
    /**
     * sets text into the textpane
     * @param text 
     */
    public void setFieldText(String text);
}
