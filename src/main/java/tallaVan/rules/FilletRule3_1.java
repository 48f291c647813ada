/*
 * Picks two arcs from the solver and, once the arguments are done, converts each through
 * asGeoMathCircle() in pick order.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;

/**
 * Fillet between two arcs.
 */
public class FilletRule3_1 extends FilletRule3
{
	@Override
	protected void getArgs()
	{
		shape1 = solver.getArgArc(12, "pick first tangent arc", details1);
		shape2 = solver.getArgArc(12, "second tangent arc", details2);
		solver.argsDone();
		c1 = ((ArcShape) shape1).asGeoMathCircle();
		c2 = ((ArcShape) shape2).asGeoMathCircle();
	}
}
