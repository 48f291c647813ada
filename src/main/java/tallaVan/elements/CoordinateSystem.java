/*
 * Legacy coordinate system that keeps an origin, a rotation, a handedness kind, a name and a
 * paper-to-world unit scale. Conversion passes these values on to the new element.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.Unit;

import java.io.Serializable;

public final class CoordinateSystem implements Serializable
{
	static final long		serialVersionUID = 1;
	
	/**
	 * Values for m_Kind.
	 */
	public static final int RIGHT_HANDED = 0;
	public static final int LEFT_HANDED  = 1;
	
	private Point2d				m_Origin					= new Point2d();
	private double				m_Rotation;
	
	public int					m_Kind						= RIGHT_HANDED;
	private String				m_Name						= "Paper CS";
	
	/**
	 * By default one paper millimetre maps to one world millimetre.
	 */
	private Unit				m_PaperUnit					= Unit.MM;
	private double				m_PaperDim					= 1;
	private Unit				m_WorldUnit					= Unit.MM;
	private double				M_WorldDim					= 1;

	/**
	 * These matrices are transient and are not passed on during conversion.
	 */
	private transient Transform2d toWCSMat;
	private transient Transform2d toUCSMat;
	
	public tallaVan.e2.CoordinateSystem convertToNewElements()
	{
		tallaVan.e2.CoordinateSystem newCoordinateSystem = new tallaVan.e2.CoordinateSystem(m_Origin,m_Rotation,m_Kind,m_Name,m_PaperUnit,m_PaperDim,m_WorldUnit,M_WorldDim);
		return newCoordinateSystem;
	}

	public String getName() {return m_Name;}
}
