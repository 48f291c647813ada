/*
 * Dimensions the angle between two picked lines. The intersection of the picked segments is the
 * vertex, and one endpoint of each segment, picked relative to the text position, gives the arms.
 * The sweep follows the clockwise option.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.DimEngine;
import tallaVan.e2.LineShape;

/**
 * AngleDimRule
 */
public class AngleRule2 extends InsertDimensionRule 
{
	public void solve(boolean tentative)
	{ newShape = null;		
		LineShape l1 = solver.getArgLine(13,"pick first line",details1);    
		LineShape l2 = solver.getArgLine(13,"second line",details2);        
		Point2d px = solver.getArgPoint2d("enter dim text pos");      
		solver.argsDone();
		GeoMath.Line tl1 = l1.getSegment(details1.segment);
		GeoMath.Line tl2 = l2.getSegment(details2.segment);
		Point2d p = GeoMath.intersect(tl1,tl2)[0];
		// Lines that do not intersect give no shape, since newShape was cleared first.
		if(p==null) 
		{ return; // lines do not intersect		
		}
		Point2d p1 = GeoMath.selectMax(px,tl1.getP1(), tl1.getP2());
		Point2d p2 = GeoMath.selectMax(px,tl2.getP1(), tl2.getP2());
		double a = GeoMath.angle(p,p1);
		double d = GeoMath.arcAngle(a,GeoMath.angle(p,p2),getOption("clockwise",this));
		newShape = DimEngine.createArcDim(m_Document,p,a,d,p1,p2,px,0);
		if(!tentative) insertShapes();
	}
	
}
