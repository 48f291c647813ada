package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

public class OriginRule2 extends OriginRule implements ArgTypes
{
/**
 * Sets the UCS origin from a point and a second point on the X-axis.
 */
public void solve(boolean tentative)
{
CoordinateSystem ucs;
Point2d p2;

p = solver.getArgPoint2d("enter new origin");

p2 = solver.getArgPoint2d("point on X-axis");

solver.argsDone();

// The angle from the origin to the second point sets the X axis. It is negated as in OriginRule1.
a = -geomath.GeoMath.angle(p,p2);


// The UCS is changed only on a final solve.
if(!tentative)
  {
  ucs = m_Document.getCoordinateSystem();
  ucs.setOrigin(p);
  ucs.setRotation(a);
  }
}
}
