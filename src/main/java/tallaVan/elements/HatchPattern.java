/*
 * Legacy hatch fill defined by a line style, an angle, a spacing, an origin and a name. It
 * converts into the new hatch pattern.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.io.Serializable;

public class HatchPattern extends FillPattern implements Serializable
{
	static final long		serialVersionUID	= 1;
	public LineStyle		m_LineStyle;
	private double			m_Angle;
	private double			m_Spacing;
	private Point2d			m_Origin;
	private String			m_Name;

	@Override public tallaVan.e2.FillPattern convertToNewElements()
	{
		// The line style is converted directly here rather than looked up by name in a space.
		tallaVan.e2.HatchPattern newHatchPattern = new tallaVan.e2.HatchPattern(m_Name,m_Origin,m_Angle,m_Spacing,m_LineStyle.convertToNewElements());
		return newHatchPattern;
	}
	
	public HatchPattern(){m_Name = "New Hatch";}
	@Override public String getName() {return m_Name;}
}
