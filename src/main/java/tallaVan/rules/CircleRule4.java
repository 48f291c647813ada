/*
 * Circle through three picked points, the circumcircle of their triangle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class CircleRule4 extends CircleRule implements ArgTypes
{
	
	
	public CircleRule4(boolean asGuide)
	{
		super(asGuide);
	}
	
	@Override
	public void solve( boolean tentative )
		{
			Point2d p0 = solver.getArgPoint2d("enter first point");
			Point2d p1 = solver.getArgPoint2d("second point");
			Point2d p2 = solver.getArgPoint2d("third point on circle");
			solver.argsDone();
			
			try
			{
				Point2d v1 = p1.substract(p0);
				Point2d v2 = p2.substract(p0);
				// plane area
				double A = 0.5*(v1.x*v2.y - v2.x*v1.y);
				// A is the signed triangle area, taken as half the cross product of v1 and v2.
				// When A is zero the points are collinear and no circle exists.
				if(A==0.0) return; // all points in a line
				
				double l10 =p1.substract(p0).length();
				double l20 =p2.substract(p0).length();
				
				// center
				double x = p0.x + ((1.0/(4.0*A))*(( v2.y*l10*l10) - ( v1.y *l20*l20 )));
				// Both center offsets from p0 are divided by 4A. Example: p0 = (0,0), p1 = (2,0)
				// and p2 = (0,2) give A = 2 and x = (1/8)(2·4 − 0) = 1, and likewise y = 1. The
				// center is then (1,1) with r = √2.
				if(Double.isNaN(x) || Double.isInfinite(x)) return;
				double y = p0.y + ((1.0/(4.0*A))*(( v1.x*l20*l20) - ( v2.x *l10*l10 )));
				if(Double.isNaN(y) || Double.isInfinite(y)) return;
			    Point2d c = new Point2d(x,y);
			    
			    //radius
			    double x2 = x-p0.x;
			    double y2 = y-p0.y;
			    double D = x2*x2 + y2*y2; 
			    if(D<0) return;
			    double r = Math.sqrt(D);
			    if(Double.isNaN(r) || Double.isInfinite(r)) return;
			    
			    CircleShape circle = new CircleShape(m_Document.getLineStyle());
			    circle.set(c,c.add(new Point2d(r,0.0)));
			    newShape = circle;
			    if(tentative) return;
			    insertShape(circle); // a guide circle (circguide3) in the guide style  			        			
			}
			catch (NullPointerException e) { System.out.println(e); }
		
			
		}

   
}
