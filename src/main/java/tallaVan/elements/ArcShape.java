/*
 * Legacy serialized arc that converts itself into the new element model.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.io.Serializable;

public class ArcShape extends ArrowedShape implements Serializable
{
	static final long		serialVersionUID	= 1;
	
	private Point2d		m_Center			= new Point2d();		
	private double		m_StartAngle, m_ArcAngle, m_Radius;
	
	@Override public tallaVan.e2.ArcShape converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
	{
		// The line style is found by name in the target space rather than copied. Each arrow is
		// converted only if it is present, and a missing arrow stays null.
		tallaVan.e2.LineStyle lineStyle = space.getLineStyle(m_LineStyle.m_Name);
		tallaVan.e2.Arrow arrow1 = m_Arrow1!=null?	m_Arrow1.converToNewElements():null;
		tallaVan.e2.Arrow arrow2 = m_Arrow2!=null?	m_Arrow2.converToNewElements():null;
		tallaVan.e2.ArcShape newArcShape = new tallaVan.e2.ArcShape(lineStyle,m_Center,m_StartAngle,m_ArcAngle,m_Radius,arrow1,arrow2);
		return newArcShape;
	}
}
