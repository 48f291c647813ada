/*
 * Places a tangential guide from a picked circle, passing the pick point with the circle's center
 * and radius to addTangentialGuide, which chooses among eight tangents.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.CircleShape;

/**
 * Tangential Guide.
 */
public class GuideRule5_1 extends GuideRule5 implements ArgTypes
{
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();
        CircleShape C = solver.getArgCircle(12,
            "pick tangential circle",details);
        solver.argsDone();
        addTangentialGuide(details.point,C.getCenter(),C.getRadius(),tentative);
    }
}
