/*
 * Legacy layer with a name, a color and visibility, print, lock and pick flags. It converts into a
 * new layer attached to a given space.
 */
package tallaVan.elements;

import java.awt.Color;
import java.io.Serializable;

public class Layer implements Serializable
{
	static final long serialVersionUID = 1;
	
	public boolean	m_Visible		= true;
	private Color	m_Color			= Color.GREEN;
	private boolean	m_UseColor		= true,
					m_Printable		= true, 
					m_Locked		= false,
					m_Pickable		= true;
	public String	m_Name			= "Layer_1";	
	private ShapeSpace m_Space;

	public tallaVan.e2.Layer converToNewElements(tallaVan.e2.ShapeSpace shapeSpace)
	{
		// The new layer belongs to the space that is passed in. The legacy m_Space reference is
		// not used.
		tallaVan.e2.Layer newLayer = new tallaVan.e2.Layer(m_Name, shapeSpace);
		newLayer.setVisible(m_Visible);
		newLayer.setColor((m_Color));
		newLayer.setUseColor(m_UseColor);
		newLayer.setPrintable(m_Printable);
		newLayer.setLocked(m_Locked);
		newLayer.setPickable(m_Pickable);
		return newLayer;
	}
	
	public Layer(){}

	public Object getName() {return m_Name;}
}
