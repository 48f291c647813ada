package jApp;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Helper class to create a handler for an action or function within a menu.
 * 
 * <p>The action gets the application's null icon and, if given, the first
 * shortcut key as its accelerator.</p>
 */
public abstract class MenuAction extends AbstractAction
{

	public MenuAction(String name, KeyStroke ... shortCutKey)
	{	super(name) ;
	
		putValue("SmallIcon", Application.getNullIcon()) ;
		// A lone null argument arrives as a null array and is skipped. Only the first key becomes
		// the accelerator.
		if (shortCutKey != null && shortCutKey.length > 0)
		{
			putValue("AcceleratorKey", shortCutKey[0]) ;
			}
		}
	
	// enabled only while the selection is not empty
	public MenuAction(Selection selection, String name, KeyStroke ... shortCutKey)
	{	
		this (name, shortCutKey) ;
		// Enablement changes only when the selection fires a change, so the action stays enabled
		// until then.
		selection.addChangeListener(new ChangeListener()
			{	public void stateChanged(ChangeEvent e)
					{	MenuAction.this.setEnabled(!selection.isEmpty()) ;
					}
				});
			}

}
