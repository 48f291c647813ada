/*
 * Picks a line and a circle, then uses the point recorded in details1 during the line pick to
 * choose a line segment and converts the circle through asGeoMathCircle().
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

/**
 * Fillet between a picked line segment and a circle.
 */
public class FilletRule2_2 extends FilletRule2
{
	@Override
	protected void getArgs()
	{
		shape1 = solver.getArgLine(12, "pick tangent line", details1);
		shape2 = solver.getArgCircle(12, "tangent circle", details2);
		solver.argsDone();
		segment1 = ((LineShape) shape1).pickSegment(details1.point);
		l = ((LineShape) shape1).getSegment(segment1);
		c = ((CircleShape) shape2).asGeoMathCircle();
	}
}
