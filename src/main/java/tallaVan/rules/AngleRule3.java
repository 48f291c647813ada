/*
 * Dimensions the full sweep of a picked arc about its center, with the text position asked before
 * the arc.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.ArcShape;

/**
 * AngleDimRule
 */
public class AngleRule3 extends InsertDimensionRule 
{
	public void solve(boolean tentative)
	{ newShape = null;		
		Point2d px = solver.getArgPoint2d("enter dim text pos");  	
		ArcShape arc = solver.getArgArc(13,"pick arc",null);     				
		solver.argsDone();
		Point2d p = arc.getCenter();
		double a = arc.getAngle();
		double d = arc.getArcAngle();
		// A negative sweep is turned into a positive one that starts at the other end. For
		// example, a=1.0 and d=-0.5 become a=0.5 and d=0.5, which covers the same arc.
		if(d<0) 
		{ a+=d; // start=end
			d =-d; // positive angle from end -> start				
		}
		double r = arc.getRadius();		
		Point2d p1 = p.add(GeoMath.vector(a,r));
		Point2d p2 = p.add(GeoMath.vector(a+d,r));
		newShape = DimEngine.createArcDim(m_Document,p, a,d,p1,p2,px,0);
		if(!tentative) insertShapes();
	}	
	
}
