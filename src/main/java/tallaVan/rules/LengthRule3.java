/*
 * Dimensions a picked line segment parallel to itself, with the text at the entered point; a
 * tentative solve only leaves the result in newShape for preview.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class LengthRule3 extends LengthRule
{
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();
        LineShape line = (LineShape)solver.getArgLine(13,
                "pick line to dim",details);
        Point2d p3 = solver.getArgPoint2d("enter dim text pos");
        solver.argsDone();

        GeoMath.Line ls = line.getSegment(details.segment);
        newShape = createAlignedMeasurement(m_Document,
            ls.getP1(),ls.getP2(),p3);
        if (!tentative)
            insertShapes();
    }
}
