/*
 * Legacy base for serialized drawing shapes. It holds the bounds, the layer and the owning space.
 * Subclasses override the conversion, and fixSpaceRefs repoints the space after loading.
 */
package tallaVan.elements;

import jApp.ProgressDialog;

import java.io.Serializable;

public class DraftShape implements Serializable
{
	static final long serialVersionUID = 1;
	
	private boolean		m_Selected;

	protected double	m_MinX, m_MinY, m_MaxX, m_MaxY;
	protected Layer		m_Layer			;
	protected ShapeSpace m_Space		;

	
	private static transient String m_DebugData;

	public interface Visitor	{boolean visit(DraftShape shape);}
	// Utility
	
	public long countElements(){return 1;}

	/**
	 * The base returns null, and each concrete shape overrides this to build its own counterpart.
	 */
	public tallaVan.e2.DraftShape converToNewElements(tallaVan.e2.ShapeSpace inSpace, ProgressDialog progress){return null;}
	
	/**
	 * Only a differing reference is replaced, and each replacement is logged.
	 */
	public void fixSpaceRefs(ShapeSpace space)
	{
		if(space!=m_Space)
		{
			System.out.println("fixing space ref, was " + m_Space + " now " + space);
			m_Space = space;
		}
	}
}
