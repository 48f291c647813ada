/*
 * Draws a line from an entered start point to a point on a picked line segment, where that
 * segment's line meets a second line built from it and the start point, then inserts it
 * tentatively or for good.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * Line from a start point orthogonal to a picked line.
 */
public class LineRule3 extends InsertLineRule implements ArgTypes
{
public void solve(boolean tentative)
{
Point2d p1,p2;
GeoMath.Line l1,l2;
LineShape l;
Point2d []pnts;

p1 = solver.getArgPoint2d("enter start point");

l = solver.getArgLine(11,"orthogal to line",details);

solver.argsDone();

l1 = l.getSegment(details.point);
l2 = new GeoMath.Line(l1,p1);
pnts = GeoMath.intersect(l1,l2);
// Only the first intersection is used, so the intersection must return at least one point.
p2 = pnts[0];


newShape = new LineShape(m_Document.getLineStyle());
((LineShape)newShape).addPoint(p1);
((LineShape)newShape).addPoint(p2);

insertLine(newShape,tentative);
}


}
