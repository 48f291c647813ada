/*
 * Stretches or moves the current selection by dragging one of its bounding handles to a picked
 * point. solve reads the "to point" argument and converts it to UCS, and formTransform turns it
 * into a scale about the handle opposite the dragged one, or a plain translation for the center
 * handle, wrapped between the UCS and WCS conversions. The result is stored through
 * TransformRule.setTransformX and, on the final solve, applied to the selected shapes.
 * setStretchHandle must be called before solve, because the handle type drives the switch in
 * formTransform.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;
import tallaVan.commands.SelectionCommand;

import java.awt.event.ActionEvent;
import java.awt.geom.AffineTransform;

public class StretchSelectionRule extends TransformRule implements ArgTypes
{
    
    /**
     * Handle the user is dragging, set through setStretchHandle and passed to formTransform on
     * every solve.
     */
    private SelectionCommand.HandleType m_Handle;
   
    public void setStretchHandle(SelectionCommand.HandleType handle)
    {   m_Handle = handle; }
    
    /**
     * Prints the type bit mask of t as four hex digits, then the name of each AffineTransform flag
     * found in it, all on one line.
     */
    private void dumpTransformType(AffineTransform t)
    {   System.out.printf("TRANSFORM TYPE %04X\n", t.getType());
        if((t.getType() & AffineTransform.TYPE_FLIP) != 0)
            System.out.print("TYPE_FLIP ");
        if((t.getType() & AffineTransform.TYPE_GENERAL_ROTATION) != 0)
            System.out.print("TYPE_GENERAL_ROTATION ");
        if((t.getType() & AffineTransform.TYPE_GENERAL_SCALE) != 0)
            System.out.print("TYPE_GENERAL_SCALE ");
        if((t.getType() & AffineTransform.TYPE_UNIFORM_SCALE) != 0)
            System.out.print("TYPE_UNIFORM_SCALE ");
        if((t.getType() & AffineTransform.TYPE_GENERAL_TRANSFORM) != 0)
            System.out.print("TYPE_GENERAL_TRANSFORM ");
        if((t.getType() & AffineTransform.TYPE_IDENTITY) != 0)
            System.out.print("TYPE_IDENTITY ");
        if((t.getType() & AffineTransform.TYPE_TRANSLATION) != 0)
            System.out.print("TYPE_TRANSLATION ");
        if((t.getType() & AffineTransform.TYPE_QUADRANT_ROTATION) != 0)
            System.out.print("TYPE_QUADRANT_ROTATION ");
 
        System.out.println();
        
    }
    
    /**
     * Return the 'opposite' of the specified handle type. Throw exception if
     * there is no 'opposite'
     */
    private SelectionCommand.HandleType opposite(SelectionCommand.HandleType type)
    {
        // Edge handles map to the opposite edge and corner handles to the diagonally opposite
        // corner; CENTER, START_ANGLE, ARC_ANGLE and any other value throw.
        switch(type)
        {
            case CENTER:    throw new IllegalArgumentException();
            case LEFT:      return SelectionCommand.HandleType.RIGHT;
            case RIGHT:     return SelectionCommand.HandleType.LEFT;
            case TOP:       return SelectionCommand.HandleType.BOTTOM;
            case BOTTOM:    return SelectionCommand.HandleType.TOP;
            case LEFT_TOP:  return SelectionCommand.HandleType.RIGHT_BOTTOM;
            case RIGHT_TOP: return SelectionCommand.HandleType.LEFT_BOTTOM;
            case LEFT_BOTTOM: return SelectionCommand.HandleType.RIGHT_TOP;
            case RIGHT_BOTTOM: return SelectionCommand.HandleType.LEFT_TOP;
            case START_ANGLE: throw new IllegalArgumentException();
            case ARC_ANGLE: throw new IllegalArgumentException();
            default:
               throw new IllegalArgumentException();
        }
    }
    
    /**
     * Create the transformation being interpreted and defined by the specified
     * modifiers and the current SelectionInfo in the Document
     */
    private Transform2d formTransform(boolean uniscale, boolean morph, SelectionCommand.HandleType type, Point2d stretchPoint)
    {
        double scalex   = 1.0;
        double scaley   = 1.0;
        double originx  = 0.0;
        double originy  = 0.0;
        double deltax   = 0.0;
        double deltay   = 0.0;
        
      
        // stretchPoint is to point in UCS
        
        // find which handle is opposite
        SelectionCommand.HandleType anchor = null;
        // Same mapping as opposite(), except that CENTER anchors to itself so that it yields a
        // translation; the angle handles fall to default and throw.
        switch(type)
        {
            case CENTER:    anchor = SelectionCommand.HandleType.CENTER; break;
            case LEFT:      anchor = SelectionCommand.HandleType.RIGHT; break;
            case RIGHT:     anchor = SelectionCommand.HandleType.LEFT; break;
            case TOP:       anchor = SelectionCommand.HandleType.BOTTOM; break;
            case BOTTOM:    anchor = SelectionCommand.HandleType.TOP; break;
            case LEFT_TOP:  anchor = SelectionCommand.HandleType.RIGHT_BOTTOM; break;
            case RIGHT_TOP: anchor = SelectionCommand.HandleType.LEFT_BOTTOM; break;
            case LEFT_BOTTOM: anchor = SelectionCommand.HandleType.RIGHT_TOP;    break;
            case RIGHT_BOTTOM: anchor = SelectionCommand.HandleType.LEFT_TOP; break;
            default:
               throw new IllegalArgumentException();
        }
           
        // Both locations are treated as UCS points, because the transform below subtracts the
        // anchor only after converting to UCS.
        Point2d anchorPoint = m_Document.m_SelectionInfo.getHandleLocation(anchor);
        Point2d handlePoint = m_Document.m_SelectionInfo.getHandleLocation(type);
 
        // find how much the handle has to move to get to the specified location:
        //
        // The center handle is just like any other handle but instead of a scaling
        // operation, we do a translation.  That is the 'origin' and the 'handlePoint'
        // are just the select extents center in the case of the center handle.
        originx = anchorPoint.x;
        originy = anchorPoint.y;
        // For CENTER the anchor and the handle are the same point, so only a delta is set and both
        // scales stay 1; e.g. center (10,10) dragged to (15,12) gives delta (5,2).
        if(type == SelectionCommand.HandleType.CENTER)
        {   deltax = stretchPoint.x - anchorPoint.x;
            deltay = stretchPoint.y - anchorPoint.y;
        } else
        {                    // delta mouse from anchor
            // Ratio of the new handle distance to the old one, measured from the anchor; e.g.
            // anchor x 0, handle x 10, stretch x 15 gives scalex 1.5. If the handle and the anchor
            // share an x, the division gives infinity or NaN and the scale falls back to 1.
            scalex = (stretchPoint.x - anchorPoint.x) / (handlePoint.x - anchorPoint.x);
            if(Double.isInfinite(scalex) || Double.isNaN(scalex))
                scalex = 1.0;  // this can happen if the selection is perfectly vertical.
            scaley = (stretchPoint.y - anchorPoint.y) / (handlePoint.y - anchorPoint.y);
            if(Double.isInfinite(scaley) || Double.isNaN(scaley))
                scaley = 1.0;

            // The axis with the larger mouse displacement from the anchor sets both scales; e.g. a
            // displacement of (8,3) copies scalex into scaley.
            if(uniscale)   // adjust to keep the scale uniform
            {   if( Math.abs(stretchPoint.x - anchorPoint.x) > Math.abs(stretchPoint.y - anchorPoint.y))
                    scaley = scalex;
                else 
                    scalex = scaley;
            }
        }

        // cant be 0 or negative, can't scale that
        if(scalex < 0.01)
            scalex = 0.01;
        // Dragging past the anchor gives a negative ratio, e.g. x -5 with anchor 0 and handle 10
        // gives -0.5, which is clamped to 0.01, so the selection never flips or collapses.
        if(scaley < 0.01)
            scaley = 0.01;

        // Each preConcatenate applies after the steps before it, so a point goes to UCS, is
        // shifted so the anchor is at the origin, is scaled, is moved by the delta, is shifted
        // back, and is then returned to WCS.
        Transform2d t = (Transform2d) Transform2d.getScaleInstance(1.0, 1.0);
        t.preConcatenate(m_Document.getCoordinateSystem().getToUCSTransform());
        t.preConcatenate(Transform2d.getTranslateInstance(-originx, -originy));
        t.preConcatenate(Transform2d.getScaleInstance(scalex, scaley));
        t.preConcatenate(Transform2d.getTranslateInstance(deltax, deltay));
        t.preConcatenate(Transform2d.getTranslateInstance(originx, originy));
        t.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());
        return  t;
        
    }
    
     
    
    @Override
    public void solve(boolean tentative)
    {   
        // Uniform scaling is the default and is turned off only by the "notuniscale" option; the
        // point is converted to UCS before formTransform uses it.
        Point2d p = solver.getArgPoint2d("to point");
        solver.argsDone(); 
        boolean uniscale = !getOption("notuniscale", this);
        boolean morph    = getOption("morph", this);
        Transform2d t = formTransform(uniscale, morph, m_Handle, m_Document.getCoordinateSystem().toUCS(p));
        if(!setTransformX(uniscale, morph, t))
            return;
        
        // Tentative solves only store the transform, which TransformRule.paint draws as feedback;
        // the final solve transforms the selected shapes in place (no clone), marks the document
        // dirty, triggers the select action and notifies selection listeners.
        if(!tentative)
        {   applyTransform(false);
            m_Document.markDirty("Stretch Selection");
            m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
            m_Document.getSelection().fireSelectionChangedEvent();
        }
    }
}
