/*
 * Collects a center, two axis points and start and end angle points. While these arrive it shows
 * feedback: a circle after the first axis point, then the ellipse, plus a radius line to the
 * newest angle point, which paint draws over the base drawing. After argsDone it measures the
 * start angle and the sweep in ellipse space and builds the final arc in the document line style.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.Func;
import tallaVan.e2.CircleShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

/**
 * Ellipse arc from center, two axis points and start and end angle points.
 */
public class EllipseArcRule1 extends EllipseArcRule implements ArgTypes {
	
	public EllipseArcRule1(boolean asGuide) {
		super(asGuide);
	}

	/**
	 * This is a feedback line from the center to the latest angle point, and only paint uses it.
	 */
	private LineShape radius;

	@Override
	public void paint(Graphics2D g) {
		super.paint(g);
		if(radius != null) {
			radius.paint(g, m_Document.getAsNewContext(), null);
		}
	}
	
	@Override
	public void solve(boolean tentative) {
		newShape=null;
		
		Point2d cp = solver.getArgPoint2d("enter center point");
		Point2d ap = solver.getArgPoint2d("point on circumference and axis A");
		Point2d bp = solver.getArgPoint2d("point on circumference and axis B");
		Point2d ps = solver.getArgPoint2d("start angle point");
		Point2d pe = solver.getArgPoint2d("end angle point");
		
		// radius is reset on each solve so that a line from an earlier pass is not painted.
		radius = null;
		if(cp != null) {
			if(ap != null) {
				newShape = new CircleShape(m_Document.m_FeebackLine, cp, ap);
			}
			if(bp != null) {
				newShape = new EllipseShape(m_Document.m_FeebackLine, cp, ap.substract(cp), bp.substract(cp));				
			}
			if (ps != null) {
				radius = new LineShape(m_Document.m_FeebackLine);
				radius.addPoint(cp);
				radius.addPoint(ps);
			}
			// The end-angle line replaces the start-angle line, so only the newest angle point is
			// shown.
			if (pe != null) {
				radius = new LineShape(m_Document.m_FeebackLine);
				radius.addPoint(cp);
				radius.addPoint(pe);

			}
		}
		
		solver.argsDone();
		
		boolean cw = getOption("clockwise",this);

		// ra and rb are the axis vectors from the center, and both angle points are mapped with
		// them before their angles are taken.
		Point2d ra = ap.substract(cp);
		Point2d rb = bp.substract(cp);
		double from = GeoMath.angle( EllipseArcShape.transformToEllipseSpace(cp, ra, rb, ps) );
		// arcAngle measures the sweep from the start angle to the end angle in the sense set by
		// the "clockwise" option, and Func.modAngle is applied to the result.
		double delta = Func.modAngle( GeoMath.arcAngle(from, GeoMath.angle( EllipseArcShape.transformToEllipseSpace(cp, ra, rb, pe) ), cw ) );

		// The final arc replaces the feedback shape and uses the document's line style instead of
		// the feedback style.
		newShape = new EllipseArcShape(m_Document.getLineStyle(), cp, ra, rb, from,delta);

		if (!tentative) {
			insertShape((EllipseArcShape)newShape);
		}
	}

}
