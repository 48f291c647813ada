package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;
import jApp.Selection;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.RenderContext;
import tallaVan.ShapeSelection;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.EllipseArcShape;
import tallaVan.e2.EllipseShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.TransformMode;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * Base for rules that apply one Transform2d to the whole selection. Subclasses call setTransformX
 * first, then paint shows feedback, and applyTransform commits.
 */
public abstract class TransformRule extends DraftRule implements ArgTypes
{
    
    private Transform2d   m_Transform;
    public  boolean       m_Uniscale;
    private boolean       m_Morph;
    private DraftShape    m_FeedbackShape;
    private DocumentView  m_FeedbackView;        // the view that was used to produce the feedback area
    private Area          m_FeedbackArea;
   

    /**
     * The caller proceeds only when this returns true.
     */
    protected boolean setTransformX(boolean uniscale, boolean morph, Transform2d tfm)
    {
        m_Morph = morph;
        m_Uniscale = uniscale;
        m_Transform = tfm;
        return true;    // TODO check for silly parameters
    }
    
    
    /**
     * Apply the transformation that has been set by a previous call to 
     * setTransformX. This performs the transformation on the selection
     * in the document.
     */
    protected void applyTransform(boolean clone)
    {   
        Selection selection = m_Document.getSelection();

        // copy the selected shapes into a list since selection will change
        // when the shapes are added back in
        LinkedList<DraftShape> shapes = new LinkedList<DraftShape>();
        Iterator selIter = ((ShapeSelection)selection).listIterator();
        while( selIter.hasNext())
           shapes.add((DraftShape)selIter.next());

        Iterator shapeIter = shapes.listIterator();
        while(shapeIter.hasNext())
        {   DraftShape shape     = (DraftShape) shapeIter.next();
            // With clone set, new copies are inserted and transformed while the originals stay as
            // they were.
            if(clone)
            {   shape = (DraftShape) shape.clone();
                m_Document.insertNewShape(null, shape);
            }
            traverse(shape, null);  // do the transform
        }
        // Listeners are notified once, after every shape has been transformed.
        selection.fireSelectionChangedEvent();
    }

    /**
     * The feedback outline is cached per view and recomputed only when a different view paints.
     */
    private void updateFeedbackStateVariables(DocumentView view)
    {   if( m_FeedbackView != view)   // update cached feedback bounds on initialization or if view changes
        {   m_FeedbackView = view;
            m_FeedbackArea = m_Document.getShapeSpace().getFeedbackArea(view, m_Document.getSelection().listIterator() );
            m_FeedbackShape = m_Document.getShapeSpace().getKeyShape();
        }
    }
    
    
    @Override
    public void init()
    {   super.init();
        // Cleared so the first paint recomputes the feedback and nothing is drawn until a
        // transform is set.
        m_FeedbackView = null;
        m_FeedbackShape = null;
        m_FeedbackArea  = null;
        m_Transform = null;
       
        ShapeSelection.ShapeLayerInfo info = m_Document.getSelection().getShapeInfo();
        // Locked shapes abort the move. The user is warned, the selection is cleared and the
        // select action runs.
        if(info.getLocked())       // some shapes may be locked
        {   String msg = "because they are on locked"  + (info.getHidden()?" and invisible":"")+" layers.";
             m_Document.getApplication().showWarningMessage("Selection contains shapes that cannot be moved\n"+msg, "Move Shapes");
             m_Document.getSelection().clear();  // lets try and be good sports and clear the selection since we're not doing anything now
             m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, ""));
        }
    }

    /**
     * replace(shape, with) replaces one shape with another in the drawing.
     */
    private void replace(DraftShape shape, DraftShape with)
    {  m_Document.m_ShapeSpace.replace(shape, with);
    }
    
    
    /**
     * Apply the transformation to the specified shape (and, for groups, to
     * its children). If 'g2' is not null, a transformed copy is drawn onto
     * the feedback graphics and the shape itself is left alone. If 'g2' is
     * null, the shape in the drawing is transformed.
     */
    private void traverse(DraftShape shape, Graphics2D g2)
    {   
        // Children are transformed first, then the group shape itself goes through the same steps.
        if(shape.isGroup())
            for (DraftShape child : (ShapeGroup) shape)
                traverse(child, g2);   // recursive call
        
       
        // Only for non-uniform scaling with morph, circles and arcs become ellipse shapes with
        // equal axes r, so the scale can stretch them.
        if(!m_Uniscale )
        {   // ok, since the shape is being converted to an ellipse
            // we want to both substitute a new, transformed shape 
            // for the existing one and use that for feedback.
            if(shape instanceof CircleShape)
            {
                if(m_Morph)
                {   CircleShape circle = (CircleShape) shape;
                    double r = circle.getRadius();
                    Point2d axisX = new Point2d(r, 0);
                    Point2d axisY = new Point2d(0, r);
                    DraftShape clone = new EllipseShape(circle.getLineStyle(), circle.getCenter(), axisX, axisY);
                    if(g2 == null)
                        replace(shape, clone);
                    shape = clone;
                }
            }
            else if(shape instanceof ArcShape)
            {   if(m_Morph)
                {   ArcShape arc = (ArcShape) shape;
                    double r = arc.getRadius();
                    Point2d axisX = new Point2d(r, 0);
                    Point2d axisY = new Point2d(0, r);
                    DraftShape clone = new EllipseArcShape(arc.getLineStyle(), arc.getCenter(), axisX, axisY, arc.getAngle(), arc.getArcAngle());
                    if(g2 == null)
                        replace(shape, clone);
                    shape = clone;
                }
            }
        }

 
        if(g2 != null)  //draw the transformed image as lines with the appropriate pen to the feedback graphics object
        {   // feedback
            shape = (DraftShape) shape.clone();
            // Non-uniform scaling without morph passes POSITION_ONLY. Every other case passes a
            // null mode.
            shape.transform(m_Transform, ((!m_Uniscale) && (!m_Morph)) ? TransformMode.POSITION_ONLY : null, false, true);
            shape.paint(g2, RenderContext.AS_NORMAL, null);
        } 
        else    // actual update
        {   shape.transform(m_Transform, ((!m_Uniscale) && (!m_Morph)) ? TransformMode.POSITION_ONLY : null, false, g2 != null);
        }
    }
    
    @Override
    public void paint(Graphics2D g2, DocumentView view)
    {   
    
        // Feedback is refreshed for the view holding the mouse, or on the first paint.
        if(view.hasMouseFocus() || m_FeedbackView == null)
            updateFeedbackStateVariables(view);

        if(m_Transform != null)
        {
            // Feedback works on clones and replaces nothing, so the live selection can be iterated
            // directly.
            for (DraftShape shape : m_Document.getSelection())
                traverse(shape, g2);  // do the transform
            
            // The graphics transform is saved and restored so that drawing the outline in
            // transformed space does not leak into later painting.
            AffineTransform save = g2.getTransform();
            g2.transform(m_Transform);
            LineStyle.setBoxBorderPen(g2);
            if(m_FeedbackArea != null)
                g2.draw(m_FeedbackArea);
            g2.setTransform(save);
        }
        
    }
}
