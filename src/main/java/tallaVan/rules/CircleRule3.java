/*
 * Builds a circle tangent to three picked lines. The picked segments are intersected pairwise to
 * give the corners of a triangle. The internal angle bisectors at two of those corners meet at the
 * center, and the radius is the center's distance to the third line. solve previews the circle
 * through newShape and inserts it only when the call is not tentative.
 */
package tallaVan.rules;

import geomath.GeoMath;
import geomath.GeoMath.Line;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

public class CircleRule3 extends CircleRule implements ArgTypes
{
	
	
	public CircleRule3(boolean asGuide)
	{
		super(asGuide);
	}
	
	@Override
	public void solve( boolean tentative )
		{
			LineShape l0 = solver.getArgLine(12, "pick first tangent line",details1);
			LineShape l1 = solver.getArgLine(12, "second tangent line",details2);
			LineShape l2 = solver.getArgLine(12, "third tangent line",details3);
			solver.argsDone();
			
			try
			{
       			Line g0 = l0.getSegment(details1.point);
       			Line g1 = l1.getSegment(details2.point);
       			Line g2 = l2.getSegment(details3.point);

       			//find capp points
       			Point2d p0 = GeoMath.intersect(g0,g1)[0];
       			// p0, p1 and p2 are the corners opposite g2, g1 and g0 respectively, so every pair
       			// of picked lines must cross.
       			Point2d p1 = GeoMath.intersect(g0,g2)[0];
       			Point2d p2 = GeoMath.intersect(g1,g2)[0];
       		
       			// find halfers
       			Line h0 = halfer(p0,p1,p2);
       			Line h1 = halfer(p1,p0,p2);
       			// find center
       			Point2d c = GeoMath.intersect(h0,h1)[0];
       			//find radius
       			double r = GeoMath.distance(g2,c);
       			
       			CircleShape circle = new CircleShape(m_Document.getLineStyle());
       			circle.set(c,c.add(new Point2d(r,0.0)));
       			newShape = circle;
       			if(tentative) return;
       			insertShape(circle);
			        			
			}
			catch (NullPointerException e) { } // { some of lines are parallel } 			
		
			
		}
	
	/**
	 * The line through b runs along the sum of unit vectors pointing from the other two corners
	 * toward b, which is the bisector of the angle at b. For example, b=(0,0), p0=(4,0) and
	 * p1=(0,4) give d=(-1,-1), the diagonal through the corner.
	 */
	private Line halfer(Point2d b, Point2d p0, Point2d p1)
	{
		Point2d u0 = GeoMath.unitVector(b.substract(p0));
		Point2d u1 = GeoMath.unitVector(b.substract(p1));
		Point2d d = u0.add(u1);
		return new Line(b,d.x,d.y);	
	}

   
}
