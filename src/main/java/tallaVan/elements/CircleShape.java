/*
 * Legacy circle that converts into the new circle, with its line style looked up by name.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public final class CircleShape extends PrimitiveShape implements Serializable
{
	static final long		serialVersionUID = 1;
	
	private Point2d		m_Center			= new Point2d();
	private Point2d		m_RadiusPoint		= new Point2d();
	private double		m_Radius;

	@Override public tallaVan.e2.CircleShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		tallaVan.e2.LineStyle lineStyle = space.getLineStyle(m_LineStyle.m_Name);
		// Only the center and the numeric radius are passed on. The radius point is not used.
		tallaVan.e2.CircleShape newCircleShape = new tallaVan.e2.CircleShape(lineStyle,m_Center,m_Radius);
		return newCircleShape;
	}
}
