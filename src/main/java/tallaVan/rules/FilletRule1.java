/*
 * Fillets between two picked line segments: the fillet circle touching both segments is found near
 * the midpoint of the two pick points, and the arc runs between its tangent points.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * Fillet between two picked line segments.
 */
public class FilletRule1 extends FilletRule implements ArgTypes {

	@Override
	public void solve(boolean tentative) {
		shape1 = solver.getArgLine(12, "pick first tangent line",details1);
		shape2 = solver.getArgLine(12, "second tangent line",details2);
		solver.argsDone();
		Point2d p1 = details1.point; 
		Point2d p2 = details2.point; 
		double r = m_Document.m_FilletParametersDialog.getFilletRadius();
		
		segment1 = ((LineShape)shape1).pickSegment(details1.point);
		segment2 = ((LineShape)shape2).pickSegment(details2.point);
		
		GeoMath.Line l1 = ((LineShape)shape1).getSegment(segment1);
		GeoMath.Line l2 = ((LineShape)shape2).getSegment(segment2);
		
		// The pick midpoint guides GeoMath.fillet; picks at (0,0) and (4,2) give (2,1).
		Point2d px = new Point2d((p1.x+p2.x)/2.0, (p1.y+p2.y)/2.0);
		Point2d[] p = GeoMath.fillet(l1, l2, px, r);
		// If GeoMath.fillet returns null, no fillet is built and nothing is inserted.
		if(p != null) {
			double a1 = -GeoMath.angle(p[0], p[1]);
			double a2 = -GeoMath.angle(p[0], p[2]);
			// a2 is raised by 2π so that a2-a1 falls in [0,2π). For a1=3 and a2=1 this gives 7.283
			// and a difference of 4.283, which is more than π, so set receives true.
			if(a2<a1) a2+=Math.PI*2;
			
			fillet = newFillet();
			fillet.set(p[0],p[1],p[2],(a2-a1) > Math.PI);
			complete(tentative);
		} 
	}

}
