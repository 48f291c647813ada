package tallaVan.rules;

import geomath.GeoMath;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.Func;
import tallaVan.RenderContext;
import tallaVan.e2.ArcShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

/**
 * Drags one handle of a single shape. For lines and arcs the target point is pulled onto the shape
 * unless the "unconstrained" option is set.
 */
public class StretchHandleRule extends DraftRule implements ArgTypes
{
    private Point2d startPoint;
    private int         m_HandleNo;   // index of the handle being stretched
    private DraftShape  m_Shape;
    private Point2d[]   m_Handles;
    private Point2d     m_Delta = new Point2d();
    
    public void initStretch(DraftShape shape, int handle)
    {
        m_Shape     =  shape;
        m_HandleNo  = handle;
        m_Delta = new Point2d();
        // Cleared so the next solve reads the handles of the new shape.
        m_Handles = null;
    }
    
    @Override
    public void paint(Graphics2D g, DocumentView view)
    {   super.paint(g, view);
        if(m_Shape != null)
        {   DraftShape cloned = (DraftShape) m_Shape.clone();
            // Feedback works on a clone, so the shape in the drawing stays unchanged until the
            // stretch is committed.
            applyTransform(cloned);
            cloned.paint(g, RenderContext.AS_HILITED, null);
        }
    }

    /**
     * Moves the stretched handle by the current delta and stores the resulting handles in the shape.
     */
    protected void applyTransform(DraftShape shape)
    {   Point2d[] newh = new Point2d[m_Handles.length];
        
        System.arraycopy(m_Handles, 0, newh, 0, m_Handles.length);
        // A handle index beyond the handle count leaves the shape unchanged.
        if(m_HandleNo < newh.length)
        {    newh[m_HandleNo] = Func.move(m_Handles[m_HandleNo], m_Delta);
            shape.setHandles(newh, m_HandleNo);
        }
    }

    @Override
    public void solve(boolean tentative)
    {   
        // Handles are read once, so each tentative solve measures the delta from the original
        // handle positions and not from already moved ones.
        if(m_Handles == null) 
            m_Handles = m_Shape.getHandles(m_Document.getCoordinateSystem());
        startPoint = m_Handles[m_HandleNo];
        boolean constrained = false;
        if(m_Shape instanceof LineShape || m_Shape instanceof ArcShape)
            constrained = !getOption("unconstrained", this);
        Point2d p = solver.getArgPoint2d("to point");
        solver.argsDone();
        
        // now we have the positions set up, but we have to constrain to a line 
        // if we're dealing with a line and the unconstrained modifier is NOT
        // being applied.
        if(constrained)
        {
            if(m_Shape instanceof LineShape)
            {   LineShape line = (LineShape) m_Shape;
                // The handle index wraps onto the segment count. With 3 segments, handle 3 maps to
                // segment 0.
                GeoMath.Line l1 = line.getSegment(m_HandleNo % line.getSegmentCount());
                // Direction (dy, -dx) is perpendicular to l1's (dx, dy), so the intersection is
                // the foot of the perpendicular from p.
                GeoMath.Line l2 = new GeoMath.Line(p, l1.y2 - l1.y1, -(l1.x2 - l1.x1));  // normal to l1 thru p
                Point2d[] px = GeoMath.intersect(l1, l2);
                // Without an intersection the point stays unconstrained.
                if(px != null)
                    p = px[0];
            }
            if(m_Shape instanceof ArcShape)
            {   ArcShape arc = (ArcShape) m_Shape;
                GeoMath.Circle c = arc.asGeoMathCircle();
                GeoMath.Line l = new GeoMath.Line(p, c.getCenter());  // line from p to ctr
                // The line through the center meets the circle twice. The nearer hit is p
                // projected radially onto the circle.
                Point2d px = GeoMath.findNearest(p, GeoMath.intersect(c, l));  // nearest point on circle to p
                if(px != null)
                    p = px;
            }
        }

       
            
        // now we have found the point on the line that will produce the "to point"
        m_Delta= Func.delta(startPoint, p);

        // A tentative solve only updates the delta for painting.
        if(!tentative)
        {   
            
            applyTransform(m_Shape);
            m_Document.markDirty("Stretch Selection");
            return;
        }
    }
}
