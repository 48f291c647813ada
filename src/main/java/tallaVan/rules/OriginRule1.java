package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

public class OriginRule1 extends OriginRule implements ArgTypes
{
/**
 * Sets the UCS origin from a point and the X-axis angle.
 */
public void solve(boolean tentative)
{
CoordinateSystem ucs;

p = solver.getArgPoint2d("enter new origin");

// The angle is stored negated, and paint draws the icon with that same value.
a = -solver.getArgAngle("X-axis angle");

solver.argsDone();

// The UCS changes only on a final solve. Tentative passes only feed the icon.
if(!tentative)
  {
  ucs = m_Document.getCoordinateSystem();
  ucs.setOrigin(p);
  ucs.setRotation(a);
  }
}
}
