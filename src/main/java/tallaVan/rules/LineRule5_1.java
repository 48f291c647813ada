/*
 * Supplies LineRule5 with a start point and a picked circle, converted to a GeoMath circle for the
 * tangent computation.
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;

public class LineRule5_1 extends LineRule5
{
@Override
protected void getArgs()
  {
  p1 = solver.getArgPoint2d("enter start point");
  CircleShape circle = solver.getArgCircle(12,"tangential circle",details);
  solver.argsDone();
  c =  circle.asGeoMathCircle();
  }
}
