/*
 * Inserts a reference mark at an entered length along a picked line segment, using the layer and
 * temporary flag from the guide parameters dialog.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;
import tallaVan.e2.ReferenceMark;

public class RefMarkRule2 extends InsertShapeRule
{

    @Override
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();
        LineShape line = solver.getArgLine(13, "pick line", details);
        double length = solver.getArgLength("enter length from line start");
        solver.argsDone();

        GeoMath.Line ls = line.getSegment(details.segment);
        // split receives the segment ends, the picked point and the length, and the second element
        // of its result becomes the mark position.
        Point2d[] pnts = GeoMath.split(ls.getP1(), ls.getP2(), details.point, length);
        
        if (!tentative) m_Document.insertNewShape("Insert Reference Mark",
                m_Document.m_GuideParametersDialog.getInsertLayer(),
                new ReferenceMark(pnts[1], m_Document.m_GuideParametersDialog.getCreateTempRefMarks()),false,true);
    }
}
