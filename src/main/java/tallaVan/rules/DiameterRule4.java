/*
 * Dimensions a picked circle's diameter along the direction from the center toward the text
 * position, so the dimension line passes through the center.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.CircleShape;

/**
 * Diameter dimension of a circle along the direction of the text position.
 */
public class DiameterRule4 extends DiameterRule {
	
	@Override
	public void solve(boolean tentative) {
		CircleShape c = solver.getArgCircle(13, "pick circle", null);
		Point2d p =  solver.getArgPoint2d("enter dim text pos");
		solver.argsDone();
		
		Point2d pc = c.getCenter();
		p = orthogonalize(p, pc);

		Point2d v1 = p.substract(pc);
		// vr keeps v1's direction, with the radius as its length. With center (0,0), radius 5 and
		// text at (10,0), the points are (5,0) and (-5,0).
		Point2d vr = GeoMath.unitVector(new Point2d(v1.x,v1.y), c.getRadius());
		
		Point2d p1 = pc.add(vr);
		Point2d p2 = pc.substract(vr);
		
		newShape = DimEngine.createDiameterDim(m_Document, p1,p2, p1,p2, p);
		
		if(!tentative) {
			insertShapes();
		}
	}
}
