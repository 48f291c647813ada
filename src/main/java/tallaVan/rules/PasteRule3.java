package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;

/*******************************************************************
 * Arc Paste Rule: center, start point and delta angle.
 *******************************************************************/
public class PasteRule3 extends PasteRule2 implements ArgTypes
{
public void solve(boolean tentative)
  {
  m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
  m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
  m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
  // Clears the 0x68 bits of the dialog's mode and sets 8. For example, 0x6F becomes 0x0F.
  m_PasteMode = (m_Document.m_PasteParametersDialog.getPasteMode() & ~0x68) | 8;
  // Only N instances are pasted along the arc. M is not multiplied in.
  m_NM = m_PasteN;
  Point2d [] points = new Point2d[3];
  double a, r,d;

  /* Ask for the centerpoint */
  points[0] = solver.getArgPoint2d("enter center");
  /* Ask for the starting point */
  points[1] = solver.getArgPoint2d("start point");

  d = solver.getArgDeltaAngle("delta angle");

  /* no more options */
  solver.argsDone();

  /* Use the distance from centerpoint to start point as the radius */
  r = points[0].distance(points[1]);
  /* Angle of the end point: start angle plus delta angle */
  a = GeoMath.angle(points[0], points[1]) + d;
  // The end point lies on the circle. Example: center (0,0), start (2,0) and delta pi/2 give
  // (0,2).
  points[2] = new Point2d(points[0].x+Math.cos(a)*r,points[0].y+Math.sin(a)*r);

  // The sign of the delta sets the direction flag. A zero delta passes false.
  pasteIt(points,d > 0,tentative);
  }
}
