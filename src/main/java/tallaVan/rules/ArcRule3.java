/*
 * Inserts an arc from a center, a start point that fixes both the radius and the start angle, and
 * a sweep angle. A feedback circle and radius line show while the center and start point are
 * known.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

/**
 * ArcRule3 - create arc from center point, start point and arc angle
 *  
 */
public class ArcRule3 extends InsertShapeRule implements ArgTypes
{ private LineShape radius;
	
	public void paint(Graphics2D g)
	{ super.paint(g);
		if(radius!=null)
		{ radius.paint(g,m_Document.getAsNewContext(),null);
		}
	}
	
	public void solve(boolean tentative)
    { newShape = null;
    	Point2d pc = solver.getArgPoint2d("enter center point");
    	Point2d p1 = solver.getArgPoint2d("start point");
    	double da = solver.getArgDeltaAngle("arc angle");
    	radius=null;
    	if(pc!=null && p1!=null)
    	{ newShape = new CircleShape(m_Document.m_FeebackLine,pc,p1);	 
    		radius = new LineShape(m_Document.m_FeebackLine);
    		radius.addPoint(pc);
    		radius.addPoint(p1);
    	}
    	solver.argsDone();	    	
    	// For example, pc=(0,0) and p1=(3,4) give r=5, and a is the direction from pc to p1.
    	double r=pc.distance(p1);
    	double a = GeoMath.angle(pc,p1);
    	newShape = new ArcShape(m_Document.getLineStyle());
    	((ArcShape)newShape).set(pc,r,a,da);
    	
      if(!tentative) m_Document.insertNewShape("Insert arc",newShape);
    }
}
