/*
 * Builds a circle of a given radius tangent to two picked lines, previews it through newShape, and
 * inserts it only when solve is not tentative.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class CircleRule5 extends CircleRule implements ArgTypes
{
	
	public CircleRule5(boolean asGuide)
	{
		super(asGuide);
	}

	@Override
	public void solve( boolean tentative )
	{
		RuleArgDetails details0 = new RuleArgDetails();
		RuleArgDetails details1 = new RuleArgDetails();
		LineShape l0 = solver.getArgLine(12, "pick first tangent line",details0);
		LineShape l1 = solver.getArgLine(12, "second tangent line",details1);
		
		double r = solver.getArgRadius ("radius");
	
		solver.argsDone();
			
		try
		{
			Point2d p0 = details0.point;
			Point2d p1 = details1.point;
			// This is the midpoint of the two pick points, so (0,0) and (4,2) give (2,1). fillet
			// receives it along with the radius r.
			Point2d p= new Point2d((p1.x+p0.x)/2,(p1.y+p0.y)/2);
			Point2d [] pnts = GeoMath.fillet(l0.getSegment(details0.point),  l1.getSegment(details1.point),
	                                            	 p, r);
				
			CircleShape circle = new CircleShape(m_Document.getLineStyle());
			// As with the center and rim point passed in the three-line rule, pnts[0] serves as
			// the center and pnts[1] as a point on the circle.
			circle.set(pnts[0],pnts[1]);
			newShape = circle;
			if(tentative) return;
			insertShape(circle);
				        			
			}
		catch (NullPointerException e) { System.out.println(e); } 			
	}
}
