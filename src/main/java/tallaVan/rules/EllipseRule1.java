/*
 * Draws an ellipse from a center point and two points that give the ends of its A and B axes.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;
import tallaVan.e2.EllipseShape;

/**
 * Ellipse from center and two axis points.
 */
public class EllipseRule1 extends EllipseRule implements ArgTypes {
	

	public EllipseRule1(boolean asGuide) {
		super(asGuide);
	}


	@Override
	public void solve(boolean tentative) {
		newShape=null;
		
		Point2d cp = solver.getArgPoint2d("enter center point");
		Point2d ap = solver.getArgPoint2d("point on circumference and axis A");
		Point2d bp = solver.getArgPoint2d("point on circumference and axis B");
		// Until the last line replaces it, newShape holds a feedback circle through the first axis
		// point, drawn in the feedback style.
		newShape = new CircleShape(m_Document.m_FeebackLine, cp, ap);
		
		solver.argsDone();
		
		// Each axis is the vector from the center to its picked point, so the axis points need not
		// be at right angles.
		newShape = new EllipseShape(m_Document.getLineStyle(), cp, ap.substract(cp), bp.substract(cp));

		if (!tentative) {
			insertShape((EllipseShape)newShape);
		}
	}

}
