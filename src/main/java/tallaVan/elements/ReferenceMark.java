/*
 * Legacy reference mark with a position and a temporary flag.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class ReferenceMark extends PrimitiveShape implements Serializable
{
	static final long		serialVersionUID = 2;
	
	private Point2d			m_Position						= new Point2d();
	private boolean			m_Temporary 					= false;
	
	@Override public tallaVan.e2.ReferenceMark converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		// No line style is looked up, so the space and progress arguments go unused.
		tallaVan.e2.ReferenceMark newReferenceMark = new tallaVan.e2.ReferenceMark(m_Position,m_Temporary);
		return newReferenceMark;
	}
}
