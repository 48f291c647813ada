/*
 * AlignAction lines up the selected shapes along a shared edge or centre line. It computes the
 * union of the shapes' extents in user coordinates, then moves each shape so that the chosen side
 * or centre of its own extents meets the same side or centre of that union. The action listens to
 * the document's selection and is enabled only while more than one shape is selected.
 */
package tallaVan;

import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.e2.DraftShape;
import tallaVan.e2.TransformMode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AlignAction extends AbstractAction
    implements
    ChangeListener
{
	private DraftDocument m_Document;
	private String m_Name;
	private AlignType m_AlignType;
	
	public AlignAction( String name, AlignType alignType, DraftDocument document )
	{
		super(name);
		m_Document = document;
		m_Name = name;
		m_AlignType = alignType;
		m_Document.getSelection().addChangeListener(this);
	}
	
	/**
	*	Aligns all shapes in Selection according to Alignment.
	*/
	public void actionPerformed( ActionEvent e )
	{
		
		// Translate selection so that all shapes are aligned to each other;
		
		Transform2d tf = m_Document.getCoordinateSystem().getToUCSTransform();
		// First I need to get the extents of all shapes in selection to
		//transform.
		Rectangle2d er = new Rectangle2d();
		// The shared bounding box is grown one shape at a time, with every shape's extents taken
		// through the same to-user transform tf.
		for (final DraftShape d : m_Document.getSelection())
		{
			System.out.println(er);
			er = er.union( d.getExtents(tf,false) );
		}
		for (final DraftShape d : m_Document.getSelection())
		{
			// The move is built as a chain: the to-user transform, then the alignment shift, then
			// the to-world transform. A fresh copy is made for each shape so that the shifts never
			// add up across shapes.
			Transform2d t = new Transform2d(m_Document.getCoordinateSystem().getToUCSTransform());
			Rectangle2d sr = d.getExtents(tf,false);
			switch( m_AlignType )
			{
			case LEFT:
				// For example, if the union starts at x1 = 2 and this shape starts at x1 = 5, the
				// shape moves by -3 in x only.
				t.preConcatenate( Transform2d.getTranslateInstance(er.x1-sr.x1,0) );
				break;
				
			case H_CENTER:
				t.preConcatenate( Transform2d.getTranslateInstance( (er.x2+er.x1)/2 - (sr.x2+sr.x1)/2, 0) );
				break;
			
			case RIGHT:
				t.preConcatenate( Transform2d.getTranslateInstance(er.x2-sr.x2,0) );
				break;
				
			case TOP:
				// TOP matches the y2 edges and BOTTOM matches the y1 edges, so which one appears
				// visually on top depends on the user system's y direction.
				t.preConcatenate( Transform2d.getTranslateInstance(0,er.y2-sr.y2) );
				break;
				
			case V_CENTER:
				t.preConcatenate( Transform2d.getTranslateInstance(0,(er.y2+er.y1)/2-(sr.y2+sr.y1)/2) );
				break;
			
			case BOTTOM:
				t.preConcatenate( Transform2d.getTranslateInstance(0,er.y1-sr.y1) );
				break;
			}
			t.preConcatenate( m_Document.getCoordinateSystem().getToWCSTransform() );
			d.transform( t, TransformMode.POSITION_ONLY, true , false );
		}
		m_Document.markDirty(new StringBuilder("Align ").append(m_Name).toString());
	}
	
	public void stateChanged( ChangeEvent e )
	{
		setEnabled( m_Document.getSelection().size() > 1 );
	}
	
	public enum AlignType
	{
		LEFT,
		H_CENTER,
		RIGHT,
		
		TOP,
		V_CENTER,
		BOTTOM;
	}
}
