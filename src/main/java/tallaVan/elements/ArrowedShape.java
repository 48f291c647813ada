/*
 * Legacy base for shapes with optional end decorations. Arrow stores half its width and converts
 * into the new arrow type, and Dash reuses the same data.
 */
package tallaVan.elements;

import java.awt.geom.GeneralPath;
import java.io.Serializable;

public class ArrowedShape extends PrimitiveShape implements Serializable
{
	static final long		serialVersionUID = 1;
	
	public static class Arrow implements Serializable
	{
		static final long serialVersionUID = 1;
		
		/**
		 * The drawn outline is transient, so only the half-width and length survive serialization.
		 */
		transient GeneralPath	m_Arrow;	
		public double			m_HalfWidth, m_Length;

		public tallaVan.e2.Arrow converToNewElements()
		{
			// The half-width is doubled back, so an arrow built with width 4 stores 2 and converts
			// with width 4.
			tallaVan.e2.Arrow newArrow = new tallaVan.e2.Arrow(m_Length,m_HalfWidth*2);
			return newArrow;
		}

		public Arrow(double length, double width) {m_HalfWidth=width/2;m_Length=length;}
	}

	public static class Dash extends Arrow implements Serializable
	{
		static final long serialVersionUID = 1;
		public Dash(double length, double width) {super(length, width);}
	}

	protected Arrow			m_Arrow1, m_Arrow2;
}
