/*
 * Inserts drawn lines as separate shapes or, when a PolylineRuleSet is active, as successive
 * vertices of one polyline that the rule set keeps between solves.
 */
package tallaVan.rules;

import tallaVan.RuleArgDetails;
import tallaVan.RuleSet;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.Graphics2D;

public class InsertLineRule extends InsertShapeRule
{
    protected RuleArgDetails details = new RuleArgDetails();

    public void paint(Graphics2D g)
    {
        RuleSet rs = solver.getActiveRuleSet();
        if (rs instanceof PolylineRuleSet)
        {
            PolylineRuleSet plrs = (PolylineRuleSet)rs;
            // Until the polyline has two points there is nothing of it to draw, so the plain
            // newShape preview is painted.
            if (plrs.getPolyline() == null || plrs.getPointCount()< 2)
                super.paint(g);
            else
                plrs.paint(g);
        }
        else
            super.paint(g);
    }

    public void insertLine(DraftShape s, boolean tentative)
    {
        RuleSet rs = solver.getActiveRuleSet();
        LineShape l = (LineShape)s;
        if (rs instanceof PolylineRuleSet)
        {
            PolylineRuleSet plrs = (PolylineRuleSet)rs;
            plrs.setTentative(tentative);
            // The first final segment creates the polyline with both of its ends and inserts it
            // into the document; a tentative first segment creates nothing.
            if (plrs.getPolyline() == null)
            {
                if (!tentative)
                {
                    plrs.createPolyline();
                    plrs.addPoint(l.getPoint(0));
                    plrs.addPoint(l.getPoint(1));
                    DraftShape line = plrs.getPolyline();
                    m_Document.insertNewShape("Insert "+line.getName(),line);
                }
            }
            else
            {
                // A segment that ends on the polyline's first point closes it through
                // endPolyline(true); otherwise only that end point is added, and this happens on
                // tentative calls too.
                if (plrs.getPointCount() > 0 && (plrs.getPoint(0)).equals(l.getPoint(1)))
                    plrs.endPolyline(true);
                else
                    plrs.addPoint(((LineShape)s).getPoint(1));
            }
            // The rule set sees the tentative flag only during this call.
            plrs.setTentative(false);
        }
        else if (!tentative)
            m_Document.insertNewShape("Insert Line",newShape);
    }
}
