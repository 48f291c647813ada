package com.tallavan.uikit;

/**
 * interface; An extension of Layout for creating multiple tabbed panels in a
 * single layout
 */
public interface TabbedLayout extends Widget {
    /**
     * adds a tab to the layout
     * 
     * @param title
     * @param tab
     */
    public void addTab(String title, Widget tab);

    /**
     * removes a tab from the layout
     * 
     * @param tab
     */
    public void removeTab(Widget tab);

    /**
     * returns the current selected tab
     * 
     * @return
     */
    public Widget getSelectedTab();

    /**
     * sets a tab as the selected tab
     * 
     * @param tab
     */
    public void setSelectedTab(Widget tab);

    /**
     * returns the number of tabs in the layout
     * 
     * @return
     */
    public int getTabCount();

    /**
     * sets the specified title for the tab at a specified index in the layout
     * 
     * @param tabNo
     * @param title
     */
    public void setTitleAt(int tabNo, String title);

    /**
     * returns the tab at a specified index in the layout
     * 
     * @param i
     * @return
     */
    public Widget getTab(int i);

    /**
     * adds a listener to the tabs
     * 
     * @param lsnr
     */
    public void addTabListener(TabbedLayout.TabListener lsnr);

    /**
     * interface; A listener for changes to a tab in the layout
     */
    public static interface TabListener {
	/**
	 * called when changes to the tab is detected
	 * 
	 * @param tabbed
	 */
	public void tabChanged(TabbedLayout tabbed);
    }
}
