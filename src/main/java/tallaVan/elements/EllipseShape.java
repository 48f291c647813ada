/*
 * Legacy ellipse with a center and two radius points. It converts into the new ellipse using the
 * line style of the same name.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class EllipseShape extends PrimitiveShape implements Serializable
{
	static final long		serialVersionUID = 1;
	
	private Point2d		m_Center			= new Point2d();
	private Point2d		m_RadiusA			= new Point2d();
	private Point2d		m_RadiusB			= new Point2d();

	@Override public tallaVan.e2.EllipseShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		tallaVan.e2.LineStyle lineStyle = space.getLineStyle(m_LineStyle.m_Name);
		tallaVan.e2.EllipseShape newEllipseShape = new tallaVan.e2.EllipseShape(lineStyle,m_Center,m_RadiusA,m_RadiusB);
		return newEllipseShape;
	}
}
