package tallaVan;

import jApp.Document;
import jApp.Selection;

import javax.swing.Action;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
*	ActOnSelectionAction: Base class for actions that operate on a selection.
*	The action is enabled only while the selection is not empty.
*/
abstract class ActOnSelectionAction extends DraftAction implements ChangeListener
{
	private Selection selection;
	
	//main Ctor.
	public ActOnSelectionAction( final String name, String icon, final Document document, final KeyStroke shortcut )
	{
		super( name, icon, null );
		
		selection = document.getSelection();
	    	// The enabled state changes only on a selection change; until then it keeps whatever
	    	// the constructor left.
	    	selection.addChangeListener( this );

		// Add accelerator to Action
		if ( shortcut != null ) putValue( Action.ACCELERATOR_KEY, shortcut );
	}
	
	//secondary Ctor, with no accelerator.
	public ActOnSelectionAction(final String name, String icon, final Document document)
	{
		this( name, icon, document, null );
	}
	
	/**
	*	Invoked when the selection has changed.
	*	Is only registered to the selection, and thus invoked
	*	only by a change of the selection.
	*/
	public void stateChanged( ChangeEvent e )
	{
		// An empty selection disables the action.
		setEnabled( !selection.isEmpty() );
	}
}
