/*
 * Inserts an arc from a center, radius, start angle and sweep angle, all entered directly. A
 * feedback circle and a start radius line show while these values are known.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

/**
 * ArcRule4 - create arc from center point and radius, a1 and da
 *  
 */
public class ArcRule4 extends InsertShapeRule implements ArgTypes
{ 	
	private LineShape radius;
	
	public void paint(Graphics2D g)
	{ super.paint(g);
		if(radius!=null)
		{ radius.paint(g,m_Document.getAsNewContext(),null);
		}
	}
	
	public void solve(boolean tentative)
    { newShape = null;
    	Point2d pc = solver.getArgPoint2d("enter center point");
    	double r = solver.getArgRadius("radius");
    	double a = solver.getArgAngle("start angle");
    	double da =solver.getArgDeltaAngle("arc angle");
    	radius = null;
    	if(pc!=null)
    	{ if(r>0)
    		{ newShape = new CircleShape(m_Document.m_FeebackLine,pc,r); 
    		}
    		// Uses cos and sin of a, so a is in radians, and shows only for a>0. For example,
    		// pc=(1,1), r=2 and a=π/2 give an end near (1,3).
    		if(a>0)
    		{ radius = new LineShape(m_Document.m_FeebackLine,pc,pc.add(new Point2d(Math.cos(a),Math.sin(a)).scale(r))); 
    		}
    	}
    	solver.argsDone();	    	
    	newShape = new ArcShape(m_Document.getLineStyle());
    	((ArcShape)newShape).set(pc,r,a,da);    	
    	if(!tentative) m_Document.insertNewShape("Insert arc",newShape);
    }	
 }
