/*
 * Inserts an arc given by a center, a point that fixes the radius, a start angle and a sweep
 * angle.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

/**
 * ArcRule1 
 *  
 */
public class ArcRule1 extends InsertShapeRule implements ArgTypes
{   public void solve(boolean tentative)
    { newShape = null;
    	Point2d pc = solver.getArgPoint2d("enter center point");
    	Point2d p1 = solver.getArgPoint2d("point on arc");
    	double a = solver.getArgAngle("start angle");
    	double da = solver.getArgDeltaAngle("arc angle");
    	// Shows a feedback circle while both points are known. It is replaced by the real arc
    	// after argsDone.
    	if(pc!=null && p1!=null)
    	{ newShape = new CircleShape(m_Document.m_FeebackLine,pc,p1);
    	}
    	solver.argsDone();	
    	// Only the distance to p1 is used. The start direction comes from the separate angle
    	// argument.
    	double r=p1.distance(pc);	
    	newShape = new ArcShape(m_Document.getLineStyle());
    	((ArcShape)newShape).set(pc,r,a,da);
      	if(!tentative) m_Document.insertNewShape("Insert arc",newShape);
    }
 }
