/*
 * Inserts an arc about a center with a radius entered on its own. The start and end points only
 * give directions, so the arc runs at radius r from the start point's direction to the end point's
 * direction and need not pass through either point.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

/**
 * ArcRule5 - create arc from start,center and end points
 *  
 */
public class ArcRule5 extends InsertShapeRule implements ArgTypes
{   
	private boolean cw;
	private LineShape radius=null;
	
	public void paint(Graphics2D g)
	{ super.paint(g);
		if(radius!=null)
		{ radius.paint(g,m_Document.getAsNewContext(),null);
		}
	}
	
    public ArcRule5(boolean cw)
    { this.cw=cw;   	
    }	
    
    public void solve(boolean tentative)
    { Point2d pc = solver.getArgPoint2d("enter center point");
    	Point2d p1 = solver.getArgPoint2d("start point");
    	DraftArgument argp2 = solver.getArg(1,"end point");
    	double r = solver.getArgRadius("radius");
    	radius=null;
    	if(pc!=null)
    	{ if(p1!=null)
    		{ newShape = new CircleShape(m_Document.m_FeebackLine,pc,p1);	 // feedback			
    			radius = new LineShape(m_Document.m_FeebackLine);
    			radius.addPoint(pc);
    			radius.addPoint(p1);
    		}
    		if(argp2!=null)
    		{ radius = new LineShape(m_Document.m_FeebackLine);
    			radius.addPoint(pc);
    			radius.addPoint((Point2d)argp2.getValue());
    		}
    	}
    	solver.argsDone();	
    	Point2d p2 = (Point2d)argp2.getValue();
    	newShape = new ArcShape(m_Document.getLineStyle());
    	double a = GeoMath.angle(pc,p1);
    	// The sweep turns from a to the end direction in the sense given by !(cw^option). This
    	// flag is true when cw and the clockwise option agree, so cw=true with the option off
    	// gives false.
    	double da = GeoMath.arcAngle(a,GeoMath.angle(pc,p2),!(cw^getOption("clockwise",this)));
    	((ArcShape)newShape).set(pc,r,a,da);    	
      if(!tentative) m_Document.insertNewShape("Insert Arc",newShape);
    }
}
