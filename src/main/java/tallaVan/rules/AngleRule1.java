/*
 * Inserts an angular dimension from a center, a start point, an end point and a text position. The
 * arc starts at the direction from center to start and sweeps to the end direction, in the sense
 * the clockwise option selects.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;

/**
 * AngleDimRule
 */
public class AngleRule1 extends InsertDimensionRule 
{
	public void solve(boolean tentative)
	{ newShape = null;
		Point2d p = solver.getArgPoint2d("enter center point");    
		Point2d p1 = solver.getArgPoint2d("start point");    
		Point2d p2 = solver.getArgPoint2d("end point");			
		Point2d px = solver.getArgPoint2d("dim text pos");    			
		solver.argsDone();
		double a = GeoMath.angle(p,p1);
		double d = GeoMath.arcAngle(a,GeoMath.angle(p,p2),getOption("clockwise",this));
		newShape = DimEngine.createArcDim(m_Document,p,a,d,p1,p2,px,0);		
		if(!tentative) insertShapes();
	}	
}
