/*
 * Feeds LineRule6 an arc, then a circle; the arc pick fills details1 and c1, the circle pick
 * details2 and c2.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;

public class LineRule6_2 extends LineRule6
{
@Override
protected void getArgs()
  {
  ArcShape C1 = solver.getArgArc(12,"pick tangential arc",details1);
  CircleShape C2 = solver.getArgCircle(12,"tangential circle",details2);
  solver.argsDone();
  c1 =  C1.asGeoMathCircle();
  c2 =  C2.asGeoMathCircle();
  }
}
