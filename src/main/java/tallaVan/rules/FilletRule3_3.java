/*
 * Picks two circles from the solver in order and, after argsDone(), converts each through
 * asGeoMathCircle(), the first picked first.
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;

/**
 * Fillet between two circles.
 */
public class FilletRule3_3 extends FilletRule3
{
	@Override
	protected void getArgs()
	{
		shape1 = solver.getArgCircle(12, "pick first tangent circle", details1);
		shape2 = solver.getArgCircle(12, "second tangent circle", details2);
		solver.argsDone();
		c1 = ((CircleShape) shape1).asGeoMathCircle();
		c2 = ((CircleShape) shape2).asGeoMathCircle();
	}
}
