package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CircleShape;
import tallaVan.e2.LineShape;

/**
 * Two-point line normal to circle rule.
 *
 * Solution:<br>
 * p = arg(kPOINT2D,"P1");<br>
 * CircleShape c = (CircleShape)arg(kCIRCLE,"C1");<br>
 * Line gl = new Line(p, c.getCenter());<br>
 * Pts[] pnts = GeoMath.intersect(gl,c);<br>
 * ...<br>
 *
 * @see tallaVan.RuleSolver
 */
public class LineRule10_2 extends InsertLineRule implements ArgTypes
{
/**
 * String literal keys and option switches:<br>
 * P1 = Start point of new line<br>
 * P2 = End point of new line<br>
 */
public void solve(boolean tentative)
{
Point2d p, p2;
CircleShape a;
GeoMath.Line gl;
GeoMath.Circle gc;
Point2d pnts[];

p = solver.getArgPoint2d("enter start point");

a = solver.getArgCircle(11,"extend to circle",details);

solver.argsDone();

// The line runs through the start point and the circle center, so where it meets the circle it is
// normal to the circle.
gl = new GeoMath.Line(p,a.getCenter());
gc = a.asGeoMathCircle();
pnts = GeoMath.intersect(gl,gc);
// When intersect returns null, nothing is inserted.
if(pnts != null)
  {
  // Of the intersection points, the one nearest the start point ends the line.
  p2 = GeoMath.findNearest(p,pnts);
  newShape = new LineShape(m_Document.getLineStyle());
  ((LineShape)newShape).addPoint(p);
  ((LineShape)newShape).addPoint(p2);

  insertLine(newShape,tentative);
  }
}
}
