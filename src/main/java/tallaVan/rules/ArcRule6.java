/*
 * Inserts the arc through a start point, a mid point and an end point by computing the circle that
 * passes through all three.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;

/**
 * ArcRule6 - create arc from start,mid and end points
 *  
 */
public class ArcRule6 extends InsertShapeRule implements ArgTypes
{   
    public void solve(boolean tentative)
    { 
    	Point2d start = solver.getArgPoint2d("enter start point");
    	Point2d mid = solver.getArgPoint2d("mid point");
    	Point2d end = solver.getArgPoint2d("end point");
    	solver.argsDone();	
    	
    	// A null point throws inside this block and is printed, and then no arc is built.
    	try 
    	{ Point2d v1 = mid.substract(start);
    		Point2d v2 = end.substract(start);    			
    		// A is half the cross product of v1 and v2, which is the signed area of the triangle.
    		// Zero means the points are collinear.
    		double A = 0.5 * (v1.x * v2.y - v2.x * v1.y);
    		if (A == 0) return; // collinear points define no arc
    		double l10 = mid.substract(start).length();
    		double l20 = end.substract(start).length();
    		// For example, start=(0,0), mid=(1,1) and end=(2,0) give A=-1, a center of (1,0) and
    		// r=1.
    		double x = start.x + 1/(4*A) * (  v2.y*l10*l10 - v1.y*l20*l20);
    		double y = start.y + 1/(4*A) * ( -v2.x*l10*l10 + v1.x*l20*l20);
    		Point2d c = new Point2d(x,y);
    		
    		double x2=x-start.x;
    		double y2=y-start.y;
    		double r = Math.sqrt(x2*x2+y2*y2);
    		
    		double a = GeoMath.angle(c,start);
    		double a1= GeoMath.angle(c,mid);
    		double a2 = GeoMath.angle(c,end); 
    		double d1 = GeoMath.arcAngle(a,a1,false); 
    		double d2 = GeoMath.arcAngle(a,a2,false);
    		// If the mid point comes before the end point when sweeping with the false flag, that
    		// sweep is kept. Otherwise the opposite sense is used, so the arc still passes the mid
    		// point.
    		double d = (Math.abs(d1)<Math.abs(d2))?d2:GeoMath.arcAngle(a,a2,true);
    		ArcShape arc = new ArcShape(m_Document.getLineStyle());
    		arc.set(c, r, a, d);
    		newShape=arc;
    		if(!tentative) m_Document.insertNewShape("Insert Arc",newShape);    			    			
    	}
    	catch(NullPointerException e)
    	{ System.out.println(e);
    	}				 
    } // solve 
}
