/*
 * Circle from a center point and a point on the circle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class CircleRule1 extends CircleRule implements ArgTypes
{
	Point2d p;
    double  r;

    public CircleRule1(boolean asGuide)
    {
    	super(asGuide);
    }

    @Override
    public void solve( boolean tentative )
        {		
			newShape = null;
			p = solver.getArgPoint2d("enter center point");
			Point2d tp = solver.getArgPoint2d ("point on circle");
			solver.argsDone();
			// r is the distance between the two picks, but the shape itself is set from the center
			// and the picked point.
			r = p.distance(tp);
			
			newShape = new CircleShape(m_Document.getLineStyle());
			((CircleShape)newShape).set(p,tp);
			
			// A tentative solve keeps newShape only as a preview.
			if(tentative) return;
			insertShape( (CircleShape)newShape );
        }
    
}
