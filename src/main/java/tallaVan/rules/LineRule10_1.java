package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.ArcShape;
import tallaVan.e2.LineShape;

/**
 * Two-point line normal to arc/circle rule.
 *
 * Solution:<br>
 * p = arg(kPOINT2D,"P1");<br>
 * c = arc(kARC,"C");<br>
 * Line gl = new Line(p, c.getCenter());<br>
 * Pts[] pnts = GeoMath.intersect(gl,c);<br>
 * ...<br>
 *
 *
 * @see tallaVan.RuleSolver
 */
public class LineRule10_1 extends InsertLineRule implements ArgTypes
{
/**
 * String literal keys and option switches:<br>
 * P1 = Start point of line<br>
 * P2 = End point of line
 */
public void solve(boolean tentative)
{
Point2d p, p2;
ArcShape a;
GeoMath.Line gl;
GeoMath.Circle gc;
Point2d pnts[];

p = solver.getArgPoint2d("enter start point");

a = solver.getArgArc(11,"extend to arc",details);

solver.argsDone();

// The line runs through the start point and the arc's center, so where it meets the circle it is
// normal to the arc.
gl = new GeoMath.Line(p,a.getCenter());
gc = a.asGeoMathCircle();
pnts = GeoMath.intersect(gl,gc);
// When intersect returns null, no line is inserted.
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
