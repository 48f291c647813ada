/*
 * Places a tangential guide from a picked arc; only the arc's center and radius are used, so the
 * chosen tangent point can lie off the arc.
 */
package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.ArcShape;

/**
 * Tangential Guide.
 */
public class GuideRule5_2 extends GuideRule5 implements ArgTypes
{
    public void solve(boolean tentative)
    {
        RuleArgDetails details = new RuleArgDetails();
        ArcShape C = solver.getArgArc(12,
            "pick tangential arc",details);
        solver.argsDone();
        addTangentialGuide(details.point,C.getCenter(),C.getRadius(),tentative);
    }
}
