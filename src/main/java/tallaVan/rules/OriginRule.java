/*
 * Base for rules that set the user coordinate system origin: subclasses store the entered point p
 * and angle a, and paint draws an origin icon there as feedback until p is set.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.DraftView;
import tallaVan.e2.CoordinateSystem;

import java.awt.Graphics2D;

public class OriginRule extends DraftRule implements ArgTypes
{
protected Point2d p;
protected double a;

@Override
public void paint(Graphics2D g, DocumentView view)
{
CoordinateSystem ucs;


    /* Feedback icon for the origin being entered */
    if (p != null)
      {
      ucs = m_Document.getCoordinateSystem();
      CoordinateSystem.paintOriginIcon(g, (DraftView)view, null, p, a, ucs.getHandedness()==0);
      }

}

}
