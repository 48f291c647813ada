/*
 * Builds a diameter dimension from two measured points, placing the dimension line through the
 * picked text position, parallel to the line joining the two points.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.DraftArgument;
import tallaVan.DraftCommand;
import tallaVan.e2.ShapeGroup;

/**
 * Diameter dimension rule.
 */
public class DiameterRule extends InsertDimensionRule {
	
	
	/**
	 * l1 and l2 run through mp1 and mp2 at right angles to the mp1-mp2 direction, and lx runs
	 * through the text point parallel to it. Their crossings dp1 and dp2 are the ends of the
	 * dimension line.
	 */
	protected ShapeGroup createDiameter(Point2d mp1, Point2d mp2, DraftArgument parg) {
		Point2d p = (Point2d) parg.getValue();

		// make a line using the two points

		double dx = mp2.x - mp1.x;
		double dy = mp2.y - mp1.y;
		
		// orthogonal
		double ux = -dy;
		double uy = dx;
		
		GeoMath.Line l1 = new GeoMath.Line(mp1,ux,uy);
		GeoMath.Line l2 = new GeoMath.Line(mp2,ux,uy);

		GeoMath.Line lx = new GeoMath.Line(p, dx,dy);

		// find reference points
		Point2d dp1 = GeoMath.intersect(l1, lx)[0] ;
		Point2d dp2 = GeoMath.intersect(l2, lx)[0] ;

		Point2d hp;
		// Holding Alt anchors the dimension at the first foot; otherwise it uses the second.
		if(DraftCommand.isAltDown()) {
			hp = dp1;
		} else {
			hp = dp2;
		}
		
		return DimEngine.createDiameterDim(m_Document, dp1,dp2, mp1,mp2, hp);
	}
}
