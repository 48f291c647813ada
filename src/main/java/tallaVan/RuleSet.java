/*
 * A drawing action that, when triggered, loads its own rules into the document's rule solver and
 * starts that solver afresh. onAction works in a fixed order: it clears the selection if asked to,
 * makes this set the active one, replaces the solver's rules with this set's rules in the order
 * they were added, and clears the arguments. It then runs the doOnAction and doAutoClick hooks and
 * refocuses the solver. Subclasses extend it through those hooks and setCursor.
 */
package tallaVan;

import jApp.DocumentView;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.JPopupMenu;

// --------------------------------------------------------------------------
public class RuleSet extends DraftAction
{
	private DraftDocument m_Document;
	/**
	 * Taken from the document, so all rule sets of one document drive the same solver and each
	 * activation replaces the previous set's rules.
	 */
	protected DraftRuleSolver solver;
	private boolean m_ClearSelection;
	/**
	 * Raw list of DraftRule objects, passed to the solver in insertion order.
	 */
	private LinkedList rules = new LinkedList();
	private Object details;

	// --------------------------------------------------------------------------
	public void getOptions()
	{ }
	
	// ------------------------------------------------------------------------
	public void addRightClickItems( JPopupMenu menu )
	{ }
	
	// ------------------------------------------------------------------------
	public Object getDetails()
	{
		return details;
	}

	// --------------------------------------------------------------------------
	public void addRulex( DraftRule rule )
	{
		rules.add( rule );
	}

	// --------------------------------------------------------------------------
	public RuleSet( DraftDocument document, String _icon, boolean _clearSelection )
	{
		// The action is given an empty name and only an icon.
		super( "", _icon, null );
		m_Document = document;
		m_ClearSelection = _clearSelection;
		solver = document.m_RuleSolver;
	}
	
	// --------------------------------------------------------------------------
	public void reset()
	{
	}
	
	// --------------------------------------------------------------------------
	@Override 
	public void onAction()
	{
		// reset the state of solver for this rule set
		if( m_ClearSelection && !m_Document.getSelection().isEmpty() )
		{
			m_Document.getSelection().clear();
			m_Document.getSelection().fireSelectionChangedEvent();
		}	
		solver.setActiveRuleSet( this );
		solver.clearRules();
		for( Iterator i = rules.iterator(); i.hasNext(); )
		{
			DraftRule rule = ( DraftRule ) i.next();
			solver.addRule( rule );
		}
		// Clearing the arguments is wrapped in a begin/end change pair.
		solver.beginChangeArguments();
		solver.clearArgs();
		solver.endChangeArguments();

	    // Runs after rules and arguments are reset, so subclass code sees the solver in its fresh
	    // state.
	    doOnAction();
	    
	    doAutoClick();

		solver.refocus();
	}

	// ------------------------------------------------
	public void doAutoClick()
	{
		solver.doAutoClick();
	}

	// ------------------------------------------------
	public void doOnAction()
	{ }

	// ------------------------------------------------
	public void reActivate()
	{
		// Re-activation simply repeats the full activation.
		onAction();
	}
	
	// ------------------------------------------------
	public boolean setCursor( DocumentView view )
	{
		// derived classes can override this method
		return false;
	}
}
