/*
 * Scales the selection uniformly about the center of its extents by a percentage argument; e.g.
 * 150 gives a factor of 1.5. The transform uses the same chain as StretchSelectionRule: to UCS,
 * shift to the origin, scale, shift back, then to WCS.
 */
package tallaVan.rules;

import jApp.Rectangle2d;
import jApp.Transform2d;

import tallaVan.ArgTypes;

import java.awt.event.ActionEvent;

public class StretchSelectionRule2 extends TransformRule implements ArgTypes
{
   
    @Override
    public void solve(boolean tentative)
    {   
        double s = solver.getArgPercentage("scale") / 100.0;
        solver.argsDone(); 
        // A zero or negative percentage leaves the document unchanged.
        if(s <= 0.0)
            return;
        
        Rectangle2d sr =  m_Document.m_SelectionInfo.m_Extents;
        if(sr == null)
            return;   // no selection
        // Midpoint of the extents, used as the fixed point of the scale.
        double originx = (sr.x1 + sr.x2) * 0.5;
        double originy = (sr.y1 + sr.y2) * 0.5;
        
        Transform2d t = (Transform2d) Transform2d.getScaleInstance(1.0, 1.0);
        t.preConcatenate(m_Document.getCoordinateSystem().getToUCSTransform());
        t.preConcatenate(Transform2d.getTranslateInstance(-originx, -originy));
        t.preConcatenate(Transform2d.getScaleInstance(s, s));
        t.preConcatenate(Transform2d.getTranslateInstance(originx, originy));
        t.preConcatenate(m_Document.getCoordinateSystem().getToWCSTransform());
        if(!setTransformX(true, false, t))
            return;
        
        // Only the final solve transforms the shapes in place; tentative solves just store the
        // transform for feedback.
        if(!tentative)
        {   applyTransform(false);
            m_Document.markDirty("Stretch Selection");
            m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0, null));
        }
    }
}
