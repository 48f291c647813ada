/*
 * Legacy bitmap fill made of pixel data, dimensions, a scale and an origin. It converts into the
 * new pattern fill with these values.
 */
package tallaVan.elements;

import jApp.Point2d;

import java.awt.Paint;
import java.io.Serializable;

public class PatternFill extends FillPattern implements Serializable
{
	static final long		serialVersionUID = 1;
	
	/**
	 * The data array and the width and height are passed on together during conversion.
	 */
	private int				m_Data[]= new int[0];
	private Point2d			m_PatternOrigin = new Point2d();
	private double			m_PatternScale	;
	private int				m_PatternWidth	;
	private int				m_PatternHeight	;
	public String			m_Name = "New Pattern";

	/**
	 * This paint is transient and is not part of the conversion.
	 */
	private transient Paint	m_Paint			;
	

	@Override public tallaVan.e2.FillPattern convertToNewElements()
	{
		tallaVan.e2.PatternFill newPatternFill = new tallaVan.e2.PatternFill(m_Name,m_PatternScale,m_Data,m_PatternWidth,m_PatternHeight,m_PatternOrigin);
		return newPatternFill;
	}
	
	public @Override String getName() {return m_Name;}
}
