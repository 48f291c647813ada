/*
 * Feeds LineRule6 two picked circles; each pick fills its own details object, whose point later
 * selects the tangent endpoints.
 */
package tallaVan.rules;

import tallaVan.e2.CircleShape;

public class LineRule6_1 extends LineRule6
{
@Override
protected void getArgs()
  {
  CircleShape C1 = solver.getArgCircle(12,"pick first tangential circle",details1);
  CircleShape C2 = solver.getArgCircle(12,"second tangential circle",details2);
  solver.argsDone();
  c1 =  C1.asGeoMathCircle();
  c2 =  C2.asGeoMathCircle();
  }
}
