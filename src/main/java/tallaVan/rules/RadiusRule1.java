/*
 * Dimensions the picked segment of a line as a radius. The segment index reported with the pick
 * selects which end points are measured, and the second argument places the text.
 */
package tallaVan.rules;

import geomath.GeoMath;

import tallaVan.DraftArgument;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

public class RadiusRule1 extends RadiusRule
{

    @Override
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();
        LineShape l = solver.getArgLine(13, "pick line (radius)", details);
        DraftArgument parg = solver.getArg(1, "enter dim text pos");
        solver.argsDone();

        GeoMath.Line ls = l.getSegment(details.segment);
        
        newShape = createRadius(ls.getP1(), ls.getP2(), parg);
        if (!tentative) insertShapes();
    }
}
