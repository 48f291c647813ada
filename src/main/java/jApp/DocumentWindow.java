package jApp;

import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.LinkedList;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

/**
 * Frame that shows one or more {@link DocumentView}s of a
 * {@link Document}.
 * 
 * <p>The window provides the File, Edit, Window and Help menus, keeps
 * track of its views and forwards regeneration and feedback updates
 * to them.</p>
 * 
 * <p>Closing the window is delegated to
 * {@link Document#tryCloseWindow(DocumentWindow)}.</p>
 */
public class DocumentWindow extends JFrame
{	private Document m_Document;
	
/**
 * Add a view to this DocumentWindow.
 * 
 * <p>The association is provided via a call to
 * {@link DocumentView#setWindow(DocumentWindow)}. </p> 
 * 
 * @param view DocumentView to add to "views"
 */

public void addView(DocumentView view)
{	view.setWindow(this) ;
	// The view is linked to this window before it joins the list.
	m_Views.addLast(view) ;
}	

/**
 * Removes a view from this DocumentWindow.
 * 
 * <p>The association is removed via a call to
 * {@link DocumentView#setWindow(DocumentWindow)} with null.</p>
 * 
 * @param view DocumentView to be removed from "views"
 */

public void removeView(DocumentView view)
{	m_Views.remove(view) ;
	// setWindow(null) is called even if the view was not in the list.
	view.setWindow(null) ;
	}	
	

/**
 * Cause all associated views to regenerate
 * 
 * <p>This method calls {@link DocumentView#causeRegen()} 
 * for each associated view.</p>
 */

public void causeRegen()
{	
	for (DocumentView view : m_Views)
		view.causeRegen() ;
	}

/**
 * Cause all associated views to update their feedbacks
 * 
 * <p>This method calls {@link DocumentView#updateFeedback()} 
 * for each associated view.</p>
 * 
 */

public void updateFeedback()
{
	for (DocumentView view : m_Views)
		view.updateFeedback() ;
	}

/**
 * Get associated Application.
 * 
 @return Application object
 */
public Application getApplication()
{	return m_Document.getApplication() ; 
	}	

/**
 * The view currently handling the mouse.
 */
private DocumentView m_CurrentMouseView ;
void setMouseView(DocumentView v) { m_CurrentMouseView = v ; }
public DocumentView getMouseView() { return m_CurrentMouseView ; }	


	
	
/**
 * Get flag indicating whether this window is activated.
 * 
 @return True if window is currently activated
 */

public boolean isActivated()
{
	return m_Activated ;
	}
	private boolean m_Activated = false ;
	
/**
 * Get associated Document.
 * 
 @return Document object
 */

public Document getDocument()
{
	return m_Document ;
	}
	
/** List of Views controlled by DocumentWindow
 * 
 * <p>This list is filled and maintained by addView() and removeView().</p>
 * 
 */
private LinkedList<DocumentView> m_Views = new LinkedList<DocumentView>() ;


/**
 * Looks up the topmost modal dialog when this window is activated.
 */

private void activateModalDialogs()
{	ModalDialog.getTopModalDialog() ;
	}
	
	
private void activate(boolean activate)
{
	// The flag is set before updateWindowsMenu runs, so the menu rebuild sees the new activation
	// state.
	m_Activated = activate ;

	if (activate)
		getApplication().setActiveDocument(m_Document) ;

	getApplication().updateWindowsMenu() ;
	}

/**
 * Center the window, or place it at an offset from the active window
 * of the active document, if there is one.
 */

public void defaultPosition()
{	Application.centerWindow(this) ;
	
	Document doc = getApplication().getActiveDocument() ;
	if (doc != null)
	{	DocumentWindow wnd = doc.getActiveWindow() ;	
		if (wnd != null)
		{	Point p = wnd.getBounds().getLocation() ;
			p.x += 20 ;
			p.y += 20 ;
			setLocation(p) ;
		}
	}
}


/**
 * Create the menu bar for this window.
 * 
 * <p>Contains, in order, the File menu, the Edit menu, any menus added by
 * {@link #addMenusToMenuBar(JMenuBar)}, the Window menu and the Help menu.</p>
 * 
 * @return the new menu bar
 */
	private JMenuBar m_MenuBar ;
	private JMenu	 m_RecentFilesMenu ;
	private JMenu	 m_WindowsMenu ;
	
	public JMenuBar createMenuBar()
	{	JMenuBar menuBar = new JMenuBar() ;
		
		menuBar.add(createFileMenu()) ;
		
		menuBar.add(createEditMenu()) ;
		
		addMenusToMenuBar(menuBar) ;
		
		// Window entries from updateWindowsMenu are appended after the fixed items added here.
		// m_WindowMenuSize records how many fixed items there are.
		menuBar.add(m_WindowMenu = createWindowMenu()) ;
		m_WindowMenuSize = m_WindowMenu.getItemCount() ;

//	Help Menu last (will be on the right):
		
		menuBar.add(createHelpMenu()) ;
		
		return menuBar ;
	}
	
/**
 * Set and attempt to locate the icon for this Window.
 * 
 * <p>Resources are looked up relative to the application class, in order:
 * <ul>
 *  <li>{appID}-doc-{extension}.png - Document icon, with extension
 *  <li>{appID}-wnd.gif - Window icon
 *  <li>{appID}-app.png - Application default
 * </ul>
 * where appID comes from the Application.</p>
 */
protected
void setWindowIcon()
{	String appname = getApplication().getApplicationID() ;
	// Drops the first character of the extension, so ".txt" with application ID "app" gives
	// "app-doc-txt.png"; an empty extension throws StringIndexOutOfBoundsException.
	String filetype = m_Document.getFileType().getExtension().substring(1) ;
	String iconname1 = appname+"-doc-"+filetype+".png" ;
	String iconname2 = appname+"-wnd"+".gif" ;
	String iconname3 = appname+"-app"+".png" ;
	
	// read it from the package of the actual app
    Class source = getApplication().getClass() ;
    // Class.getResource resolves a relative name against the package of the application class, so
    // icons must live beside that class.
    URL icon = source.getResource(iconname1) ;  	// #1 look for document .png
    if (icon == null)
	    icon = source.getResource(iconname2) ;  // #2 didn't work, look for window .gif
    if (icon == null)
	    icon = source.getResource(iconname3) ;  // #3 didn't work, we have an application default
    // When none of the three resources exists, the frame keeps its default icon and the names
    // tried are printed.
    if (icon != null)
    {
        Image image = new ImageIcon(icon).getImage() ;
        setIconImage(image) ;
    }
    else
	    {
	   	System.err.println("Could not load from class '"+source+"'  any of resources:") ;
	    System.err.println("   '"+iconname1+"'") ;
	    System.err.println("   '"+iconname2+"'") ;
	    System.err.println("   '"+iconname3+"'") ;
	    }
}

public DocumentWindow(Document document)
{
	// Must be assigned first, because initiallyPositionWindow and setWindowIcon both read the
	// document.
	m_Document = document ;
	
	initiallyPositionWindow() ;
	setWindowIcon() ;

	DocumentWindow me = this ;

	// Closing must not happen automatically, because windowClosing routes through close(), and the
	// document may refuse to close.
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE) ;	
		
	setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE) ;
	addWindowListener(new WindowAdapter() 
	{	
		public void windowClosing(WindowEvent e) 
	 	{	me.close() ;
			}
			
		public void windowActivated(WindowEvent e) 
	 	{	me.activate(true) ;
			
			activateModalDialogs() ;
			
			// Every activation notifies clipboard listeners that flavors changed, so the clipboard
			// state is read again for this document.
			if (m_Document.getClipboard() instanceof ProxyClipboard)
				((ProxyClipboard) m_Document.getClipboard()).fireFlavorsChanged() ;
			}

		public void windowDeactivated(WindowEvent e) 
	 	{	me.activate(false) ;
			}
		}
		) ;
	}	

/**
* Position the window at an offset from the currently active window if it is visible,
* otherwise from a default location, keeping it on screen.
*/
protected
void initiallyPositionWindow()
{   
	Point location = new Point(20, 20) ;                 // #1 = default
	Frame activeWindow = m_Document.getApplication().getActiveWindow() ;
	
	// getLocationOnScreen throws IllegalComponentStateException for a window that is not showing,
	// so only a visible window is used.
	if (activeWindow != null && activeWindow.isVisible())
	{
	    location = activeWindow.getLocationOnScreen() ;    // #2 = last active visible window
	}
	
	// Always offset by 32. The default (20, 20) gives (52, 52), and an active window at (200, 100)
	// gives (232, 132). The result is then kept on screen.
	location = new Point(location.x+32, location.y+32) ;
	setLocation(getApplication().ensureWindowOnScreen(location)) ;
	}

/**
 * Create and return a FileMenu for this application.
 * 
 * By default the menu contains the application's New and Open items,
 * followed by Close, Save, Print, file associations (if enabled, not on a Mac),
 * other items and Exit (not on a Mac).
 * 
 * Override this method for different contents.
 * 
 * @return file menu
 */


protected
JMenu createFileMenu()
{	JMenu fileMenu = Application.newMenu("File") ;
	
	getApplication().addNewItemsToFileMenu(fileMenu) ;

	getApplication().addOpenItemsToFileMenu(fileMenu) ;

	addCloseItemsToFileMenu(fileMenu) ;

	addSaveItemsToFileMenu(fileMenu) ;

	addPrintItemsToFileMenu(fileMenu) ;

	// Associations appear only when enabled, and never on macOS.
	if (Application.isFileAssociationsEnabled() && !Application.inMacOS())
		addAssociationsToFileMenu(fileMenu) ;
	
	addOtherItemsToFileMenu(fileMenu) ;
	
	// On macOS the Exit item and its separator are left out.
	if (!Application.inMacOS())
	{	fileMenu.add(new JSeparator()) ;
		fileMenu.add(m_Document.getExitAction()) ;
		}	

	return fileMenu ;
	}
	
/**
 * Add the Close item to the File menu.
 *
 * @param fileMenu Menu to be appended
 */
protected   
void addCloseItemsToFileMenu(JMenu fileMenu)
{ 	fileMenu.add(new JSeparator()) ;
	fileMenu.add(m_Document.getCloseAction()) ;
	}
	
/**
 * Add the Save, Save As, Save Copy and Revert items to the File menu.
 *
 * @param fileMenu Menu to be appended
 */
protected   
void addSaveItemsToFileMenu(JMenu fileMenu)
{ 	fileMenu.add(new JSeparator()) ;
	fileMenu.add(m_Document.getSaveAction()) ;
	fileMenu.add(m_Document.getSaveAsAction()) ;
	fileMenu.add(m_Document.getSaveCopyAction()) ;
	fileMenu.add(m_Document.getRevertAction()) ;
	}
	
/**
 * Add the Print item to the File menu.
 *
 * @param fileMenu Menu to be appended
 */
protected   
void addPrintItemsToFileMenu(JMenu fileMenu)
{ 	fileMenu.add(new JSeparator()) ;
	fileMenu.add(m_Document.getPrintAction()) ;
	}
	
/**
 * Add the file associations submenu to the File menu.
 * 
 * @param fileMenu Menu to be appended
 */
protected   
	void addAssociationsToFileMenu(JMenu fileMenu)
{	final String windowTitle = "File Associations...";
	fileMenu.add(new JSeparator()) ;								// ------------
	JMenu t = Application.newMenu("Associations");					// submenu "Associations"
	t.setIcon(Application.getNullIcon());
	fileMenu.add(t);
	
	Action install = new MenuAction("Register...")					//   "Register"		
	{	public void actionPerformed(ActionEvent e)
		{	try
			{	getApplication().install(true)	;
				getDocument().showInfoMessage("Registered Succesfully", windowTitle);
				}
			catch (Exception ex)
			{   getDocument().showInfoMessage(
					"Registration Failed"+
					"\nException: "+ex.getClass().getSimpleName()+
					"\nMessage: "+ex.getMessage(), windowTitle) ;
				}
			}
		} ;

	Action uninstall = new MenuAction("Unregister...")				//   "Unregister"		
	{	public void actionPerformed(ActionEvent e)
		{	try
			{	getApplication().install(false) ;
				getDocument().showInfoMessage(
					"Unregistered Succesfully", windowTitle) ;
				}
			catch (Exception ex)
			{   getDocument().showInfoMessage(
					"Unregistration Failed"+
					"\nException: "+ex.getClass().getSimpleName()+
					"\nMessage: "+ex.getMessage(), windowTitle) ;
				}
			}
		} ;
	
	t.add(install) ;
	t.add(uninstall) ;
	}
/**
 * Overide this method to add other items not otherwise included
 * in the File menu.
 * 
 * <p>The default implementation adds nothing.</p>
 * 
 * @param fileMenu the File menu
 *
 */
protected 
void addOtherItemsToFileMenu(JMenu fileMenu)
{
	}
	
/**
 * Create and return an EditMenu for this application.
 * 
 * <p>By default it contains:
 * 		<br>"Undo"
 * 		<br>"Redo"
 * 		<br>"Cut"
 * 		<br>"Copy"
 * 		<br>"Paste"
 * 		<br>"Delete"
 * 		<br>Preferences (if available, not on a Mac)</p>
 * 
 * <p>Override this method for different contents.</p>
 * 
 * @return Edit menu
 */


protected
JMenu createEditMenu()
{	
	JMenu editMenu = Application.newMenu("Edit") ;							
	
	addUndoItemsToEditMenu(editMenu) ;			// undo, redo
	
	addCopyPasteItemsToEditMenu(editMenu) ;		// cut, copy, paste

	addOtherItemsToEditMenu(editMenu) ;			// delete
	
	if (!Application.inMacOS())
	{
	    // Preferences are added only when the application supplies an action, and never on macOS.
	    if (getApplication().getPreferencesMenuAction() != null)
	    {
	        editMenu.add(new JSeparator()) ;
	        editMenu.add(getApplication().getPreferencesMenuAction()) ;
	    }
	}

	return editMenu ;
	}
	
protected 
void addUndoItemsToEditMenu(JMenu editMenu)
{	editMenu.add(m_Document.getUndoAction()) ;
	editMenu.add(m_Document.getRedoAction()) ;
	}
	
protected 
void addCopyPasteItemsToEditMenu(JMenu editMenu)
{	editMenu.add(new JSeparator()) ;

	editMenu.add(m_Document.getCutAction()) ;
	editMenu.add(m_Document.getCopyAction()) ;
	editMenu.add(m_Document.getPasteAction()) ;
	}
	
protected 
void addOtherItemsToEditMenu(JMenu editMenu)
{	editMenu.add(new JSeparator()) ;
	editMenu.add(m_Document.getDeleteAction()) ;
	}

protected 
JMenu createHelpMenu()
{
	JMenu helpMenu = Application.newMenu("Help") ;
	addItemsToHelpMenu(helpMenu) ;

	// The About item is left out on macOS.
	if (!Application.inMacOS())
	{	helpMenu.add(getApplication().getAboutMenuAction());
		}
		
	return helpMenu ;
	}

protected 
JMenu createWindowMenu()
{	
	JMenu windowMenu = Application.newMenu("Window") ;
	addItemsToWindowMenu(windowMenu) ;

	return windowMenu ;
	}
protected void addItemsToHelpMenu(JMenu menu)
{
	}
protected void addItemsToWindowMenu(JMenu menu)
{
	menu.add(getMaximizeAllAction());
	menu.add(getMaximizeWindowAction());
	
	JSeparator t1 = new JSeparator() ;
	menu.add(t1) ;
	
	menu.add(getNextWindowAction()); 
	
	t1 = new JSeparator() ;
	menu.add(t1) ;	
	}

/**
 * Add additional menus to the menubar, between the Edit and Window menus.
 * 
 * <p>The default implementation does nothing.</p>
 * 
 * @param menubar the menu bar being built
 */
protected
void addMenusToMenuBar(JMenuBar menubar)
{	
	}
	private int m_WindowMenuSize ;

/**
 * Close this window.
 * 
 * <p>Delegates to {@link Document#tryCloseWindow(DocumentWindow)}; exceptions
 * are reported through the document.</p> 
 * 
 @return true if window has indeed been closed
 */

public boolean close()
{
	// An exception is reported instead of propagated, and the window counts as not closed.
	try
	{	return m_Document.tryCloseWindow(this) ;
		}
	catch (Exception e)
	{	m_Document.reportException(e) ;
		return false ;
		}
	}
	

/**
 * Returns list of views
 */
public LinkedList<DocumentView> getViews()
{
	// Returns the internal list itself, so changes made through it bypass setWindow.
	return m_Views ;
	}
	
/**
* Make the document window visible, and close the splash screen as well
* @param b true to show the window
*/
public
void setVisible(boolean b)
{
	// The splash screen is closed only when showing, never when hiding.
	if (b)
	    SplashScreen.closeSplash() ;
	super.setVisible(b) ;
	}

/**
* Create a snapshot of the current window state
*/
protected
WindowState getWindowState()
{	return new WindowState(this, null) ;
	}

/**
* Restore to window
*/
protected
void restoreWindow(WindowState state)
{	// do nothing in base
	}
	
/**
 * Updates the Windows Menu.
 *
 * @param list With pointers to windows in current application.
 */

void updateWindowsMenu(LinkedList<DocumentWindow> list)
{
	// Called before createMenuBar has run, this returns without touching anything.
	if (m_WindowMenu == null)
		return;					// ensure Windows Menu has been created
	
// -------- create and add missing items

	for (DocumentWindow window : list)
	{	if (!m_WindowMenuItems.containsKey(window))
		{
			final DocumentWindow activateWindow	= window ;
			JCheckBoxMenuItem item = 
				new JCheckBoxMenuItem("", Application.getNullIcon());
			// Choosing the item brings its window to the front, which in turn triggers that
			// window's activation handling.
			item.addActionListener
			(	new ActionListener() 	
				{	public void actionPerformed(ActionEvent e)	
			    	{   activateWindow.toFront() ;
				    	}
				}
				) ;
			m_WindowMenu.add(item) ;
			m_WindowMenuItems.put(window, item) ;
			}
		}

 // -------- remove stale items
	
	LinkedList<DocumentWindow> removeList = new LinkedList<DocumentWindow>() ;
	// Stale windows are collected first and removed afterwards, because removing from the map
	// while iterating its key set would throw ConcurrentModificationException.
	for (DocumentWindow window : m_WindowMenuItems.keySet())
		if (!list.contains(window))
			removeList.add(window) ;

	for (DocumentWindow window : removeList)
	{
		m_WindowMenu.remove(m_WindowMenuItems.get(window)) ;
		m_WindowMenuItems.remove(window) ;
		}
	
// -------- set state and text of items
	
	for (DocumentWindow window : m_WindowMenuItems.keySet())
	{
		JCheckBoxMenuItem item = m_WindowMenuItems.get(window) ;
		
		// Each window has its own Window menu, so only the entry for the window that owns this
		// menu is checked.
		item.setState(window == this) ;							// check active window
		item.setText(
			(window.getDocument().isDirty()? "*" : "") +
			window.getTitle()) ;		// * = dirty
		}
	}

// -------- get and set windows menu data	
	
private LinkedHashMap<DocumentWindow, JCheckBoxMenuItem> m_WindowMenuItems = new LinkedHashMap<DocumentWindow, JCheckBoxMenuItem>() ;
private JMenu m_WindowMenu ;

protected
	Action getNextWindowAction()
{	
	return new MenuAction ("Cycle Through Windows", m_Document.getNextWindowShortcut())
	{
		public void actionPerformed(ActionEvent e)			
    	{	int n = 0, i = 0 ;
    		
    		// Sized from the menu map, so cycling covers only windows this window's Window menu
    		// knows about. An empty map returns before any indexing.
    		DocumentWindow[] windows = new DocumentWindow [m_WindowMenuItems.keySet().size()] ;
    		
    		if (windows.length < 1)
    			return ;
    		
    		for (DocumentWindow window : m_WindowMenuItems.keySet())
    		{	if (window == DocumentWindow.this)
    				i = n ;
    			windows[n++] = window ;
    			}
    		
    		// Moves to the window after this one and wraps to the first. With 3 entries and this
    		// window at index 2, i becomes 3, which is at least n, so it resets to 0. If this
    		// window has no entry, i stays 0 and the second entry is chosen.
    		if (++i >= n)
    			i = 0 ;
    		windows[i].toFront() ;
    		}
		} ;
	}

protected
Action getMaximizeAllAction()
{	
	return new MenuAction ("Maximize All", null)
	{
		public void actionPerformed(ActionEvent e)			
    	{	 DocumentWindow prev = null ;
    		
    		// Applies to every window that has an entry in this window's Window menu.
    		for (DocumentWindow window : m_WindowMenuItems.keySet())
    			window.setExtendedState(MAXIMIZED_BOTH) ;
    		}
		} ;
	}
protected
Action getMaximizeWindowAction()
{	
	return new MenuAction ("Maximize", null)
	{
		public void actionPerformed(ActionEvent e)			
    	{	DocumentWindow.this.setExtendedState(MAXIMIZED_BOTH) ;   		
    		}
		} ;
	}

public void initDocumentWindow()
	{		
		}

public	void addItemsToRightClick(JPopupMenu popupMenu)
{	getDocument().addItemsToRightClick(popupMenu) ;
	}

}
