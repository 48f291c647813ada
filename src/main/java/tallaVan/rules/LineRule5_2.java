/*
 * Same argument order as the circle variant, but the tangent target is the circle of a picked arc.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;

public class LineRule5_2 extends LineRule5
{
@Override
protected void getArgs()
  {
  p1 = solver.getArgPoint2d("enter start point");
  ArcShape arc = solver.getArgArc(12,"tangential arc",details);
  solver.argsDone();
  c = arc.asGeoMathCircle();
  }

}
