package tallaVan;

import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * Provides actions to layer selected objects (change render order).
 * 
 */

@SuppressWarnings("serial")
public abstract class ArrangeAction extends AbstractAction implements ChangeListener {
	
	/**
	 * The selection this action tracks; the constructor subscribes to it, so it must be non-null
	 * when the action is built.
	 */
	protected DraftDocument m_Document;

	/**
	 * Action: Send selected shapes to front (top layer).
	 */

	public static AbstractAction getSendToFrontAction(String name, DraftDocument document) {
			return new ArrangeAction( name, document) {
				public void actionPerformed(ActionEvent e) {
					// Copy list because reinsertion during iteration would
					// cause comodification exception
					LinkedList<DraftShape> list = new LinkedList<DraftShape>();
					for(DraftShape shape:m_Document.getSelection()) list.add(shape);
					for( DraftShape shape: list) {
						ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent( shape);
						parent.remove( shape);
						// Shapes are re-added one at a time in selection order, so their final
						// relative order follows the selection list. false is the end used for
						// front.
						parent.add( shape, false);
					}
					// Marked dirty even when nothing moved, such as with an empty selection.
					m_Document.markDirty( name);
				}				
			};
	}

	/**
	 * Action: Send selected shapes to back (bottom layer).
	 */

	public static AbstractAction getSendToBackAction( String name, DraftDocument document) {
			return new ArrangeAction( name, document) {
				public void actionPerformed(ActionEvent e) {
					// Copy list because reinsertion during iteration would
					// cause comodification exception
					LinkedList<DraftShape> list = new LinkedList<DraftShape>();
					for(DraftShape shape:m_Document.getSelection()) list.add(shape);
					for( DraftShape shape: list) {
						ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent( shape);
						parent.remove( shape);
						// true is the end used for back; the other end from send-to-front.
						parent.add( shape, true);
					}
					m_Document.markDirty( name);
				}				
			};
	}
	
	/**
	 * Action: Send selected shapes forward (one layer up).
	 */

	public static AbstractAction getSendForwardAction( String name, DraftDocument document) {
			return new ArrangeAction( name, document) {
				public void actionPerformed(ActionEvent e) {
					// Copy list because reinsertion during iteration would
					// cause comodification exception
					LinkedList<DraftShape> list = new LinkedList<DraftShape>();
					for(DraftShape shape:m_Document.getSelection()) list.add(shape);
					for( DraftShape shape: list) {
						ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent( shape);
						DraftShape next  = null, prev = null;
						// Finds the shape's successor. The scan finishes before the group is
						// changed. A shape already last has no successor and stays put.
						for( DraftShape s: parent) {
							if( prev == shape) {
								next = s;
								break;
							}
							prev = s;
						}
						if( next != null) {
							parent.remove( shape);
							// Swaps the shape with its successor, e.g. A,B,C with A selected
							// becomes B,A,C.
							parent.insertAfter( shape, next);
						}
					}
					m_Document.markDirty( name);
				}				
			};
	}

	/**
	 * Action: Send selected shapes backward (one layer down).
	 */

	public static AbstractAction getSendBackwardAction( String name, DraftDocument document) {
			return new ArrangeAction( name, document) {
				public void actionPerformed(ActionEvent e) {
					LinkedList<DraftShape> list = new LinkedList<DraftShape>();
					for(DraftShape shape:m_Document.getSelection()) list.add(shape);
					for( DraftShape shape: list) {
						ShapeGroup parent = m_Document.m_ShapeSpace.getRootGroup().findParent( shape);
						// prevprev is the shape two places below. The shape is reinserted after
						// it, e.g. A,B,C with C selected becomes A,C,B.
						DraftShape prev = null, prevprev = null;
						for( DraftShape s: parent) {
							if( s == shape) break;
							prevprev = prev;
							prev = s;
						}
						if( prev != null) {
							parent.remove( shape);
							// A shape in second place has no prevprev, so it goes to the bottom
							// end instead. A shape already first has no prev and is left
							// unchanged.
							if( prevprev != null) parent.insertAfter( shape, prevprev);
							else parent.add( shape, true);
						}
					}
					m_Document.markDirty( name);
				}				
			};
	}
	

	protected ArrangeAction( String name, DraftDocument document ) {
		super( name);
		m_Document = document;
		// Until the first selection change, the action keeps AbstractAction's default enabled
		// state.
		m_Document.getSelection().addChangeListener( this);
	}

	/**
	 * Enables or disables action based on selection
	 */

	public void stateChanged( ChangeEvent e) {
		setEnabled( m_Document.getSelection().size() > 0);
	}

}
