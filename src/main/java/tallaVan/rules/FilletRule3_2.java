/*
 * Picks an arc and then a circle and, after argsDone(), converts both through asGeoMathCircle(),
 * keeping the order they were picked in.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

/**
 * Fillet between an arc and a circle.
 */
public class FilletRule3_2 extends FilletRule3
{
	@Override
	protected void getArgs()
	{
		shape1 = solver.getArgArc(12, "pick tangent arc", details1);
		shape2 = solver.getArgCircle(12, "tangent circle", details2);
		solver.argsDone();
		c1 = ((ArcShape) shape1).asGeoMathCircle();
		c2 = ((CircleShape) shape2).asGeoMathCircle();
	}
}
