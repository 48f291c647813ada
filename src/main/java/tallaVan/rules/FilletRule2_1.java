/*
 * Picks a line and an arc, then uses the line's recorded pick point in details1 to choose one of
 * its segments and converts the arc through asGeoMathCircle().
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

/**
 * Fillet between a picked line segment and an arc.
 */
public class FilletRule2_1 extends FilletRule2
{
	@Override
	protected void getArgs()
	{
		shape1 = solver.getArgLine(12, "pick tangent line", details1);
		shape2 = solver.getArgArc(12, "tangent arc", details2);
		solver.argsDone();
		segment1 = ((LineShape) shape1).pickSegment(details1.point);
		l = ((LineShape) shape1).getSegment(segment1);
		c = ((ArcShape) shape2).asGeoMathCircle();
	}
}
