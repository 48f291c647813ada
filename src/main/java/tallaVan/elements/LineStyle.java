/*
 * Legacy stroke description made of a name, a width, a dash array and a color. It converts into
 * the new line style.
 */
package tallaVan.elements;

import java.awt.BasicStroke;
import java.awt.Color;
import java.io.Serializable;

public final class LineStyle implements Serializable
{
	static final long serialVersionUID = 3;
		
	private double[]		m_Dashes				;
	private Color			m_Color					;
	
	public String			m_Name					;
	private double			m_Width					;

	/**
	 * These render caches are transient and are not carried into the new style.
	 */
	private transient Color			m_ColorCache	;
	private transient BasicStroke	m_StrokeCache	;

	/**
	 * This static display flag is shared by every instance and is not serialized.
	 */
	public static boolean	m_OnepixelWidth			;

	public tallaVan.e2.LineStyle convertToNewElements()
	{
		tallaVan.e2.LineStyle newLineStyle = new tallaVan.e2.LineStyle(m_Name,m_Width,m_Dashes,m_Color);
		return newLineStyle;
	}
	public String getName() {return m_Name;}
}
