/*
 * Circle from a center point and a typed radius.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;

public class CircleRule2 extends CircleRule implements ArgTypes
{
	Point2d p;
    double  r;

    public CircleRule2(boolean asGuide)
    {
    	super(asGuide);
    }
    
     
    @Override
    public void solve( boolean tentative )
    {		
		newShape = null;
		p = solver.getArgPoint2d("enter center point");
		r = solver.getArgRadius ("radius");
		solver.argsDone();
		
		// The circle is set through the point that lies r to the right of the center. Example:
		// center (1,2) and r = 3 give (4,2).
		newShape = new CircleShape(m_Document.getLineStyle());
		((CircleShape)newShape).set(p,new Point2d(p.x+r,p.y+0));
		  
		if(tentative) return;
		insertShape( (CircleShape)newShape );
    }

}
