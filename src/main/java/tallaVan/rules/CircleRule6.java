/*
 * Circle from the two ends of a diameter.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class CircleRule6 extends CircleRule implements ArgTypes
{
	
	
    public CircleRule6(boolean asGuide)
    {
    	super(asGuide);
    }
		 
    @Override
    public void solve( boolean tentative )
    {		
		newShape = null;
		Point2d p1 = solver.getArgPoint2d("enter end of diameter point");
		Point2d p2 = solver.getArgPoint2d ("other end of diameter");
		solver.argsDone();
		double r = p1.distance(p2)/2.0;
		   
		newShape = new CircleShape(m_Document.getLineStyle());
		// The center is the midpoint and p2 lies on the circle. Example: ends (0,0) and (4,0) give
		// center (2,0) and radius 2.
		Point2d p = new Point2d((p1.x+p2.x)/2,(p1.y+p2.y)/2);
		((CircleShape)newShape).set(p,p2);
		  
		if(tentative) return;
		insertShape( (CircleShape)newShape );
    }
	
}
