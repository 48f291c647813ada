/*
 * Legacy grid settings: name, color, origin, rotation, spacing, ticks, kind and visibility. All of
 * them are passed on during conversion.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.awt.Color;
import java.io.Serializable;

public final class Grid implements Serializable
{
	static final long serialVersionUID = 1;
	
	/**
	 * Values for m_Kind. NORMAL is a plain grid, and the others are isometric orientations.
	 */
	public static final int		NORMAL				= 0;
	public static final int		ISO_LEFT			= 1;
	public static final int		ISO_RIGHT			= 2;
	public static final int		ISO_TOP				= 3;

	public String				m_Name				= "New Grid";
	public Color				m_Color				= Color.red;		
	public Point2d				m_Origin			= new Point2d(0,0);
	public double				m_Rotation			= 0;
	public double				m_Spacing			= 2;
	/**
	 * The tick count defaults to 5 per grid unit, and the spacing defaults to 2.
	 */
	public int					m_Ticks				= 5;
	public int					m_Kind				= NORMAL;
	public boolean				m_Visible			= true;

	public tallaVan.e2.Grid convertToNewElements()
	{
		tallaVan.e2.Grid newGrid = new tallaVan.e2.Grid(m_Name,m_Kind,m_Origin,m_Rotation,m_Spacing,m_Ticks,m_Color,m_Visible);
		return newGrid;
	}
	public String getName() {return m_Name;}
}
