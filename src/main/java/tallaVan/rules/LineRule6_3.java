/*
 * Feeds LineRule6 two picked arcs, each converted to a GeoMath circle before the tangent line is
 * computed.
 */
package tallaVan.rules;

import tallaVan.e2.ArcShape;

public class LineRule6_3 extends LineRule6
{
@Override
protected  void getArgs()
  {
  ArcShape C1 = solver.getArgArc(12,"pick first tangential arc",details1);
  ArcShape C2 = solver.getArgArc(12,"second tangential arc",details2);
  solver.argsDone();
  c1 =  C1.asGeoMathCircle();
  c2 =  C2.asGeoMathCircle();
  }
}
