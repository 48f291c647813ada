/*
 * Draws a two-point line whose direction is snapped to the nearest multiple of 45 degrees in the
 * user coordinate system, keeping the entered length.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.LineShape;

/**
 * 2-point Ortholine rule. Snaps the line angle to 45-degree increments in the UCS.
 *
 * @see tallaVan.RuleSolver
 */
public class LineRule9 extends InsertLineRule implements ArgTypes
{
public void solve(boolean tentative)
{
Point2d p1,p2;

double a,l;
CoordinateSystem ucs;

p1 = solver.getArgPoint2d("enter start point");
p2 = solver.getArgPoint2d("end point");

solver.argsDone();

ucs = m_Document.getCoordinateSystem();

// Snapping is done in UCS so the 45-degree steps follow its axes; both points return to world
// coordinates before the shape is built.
p1 = ucs.toUCS(p1);
p2 = ucs.toUCS(p2);

a = GeoMath.angle(p1,p2);
// Example: 0.9 rad divided by PI/4 is about 1.146, which rounds to 1, giving exactly PI/4.
a = Math.rint(a/(Math.PI/4))*Math.PI/4;

l = p1.distance(p2);

p2 = new Point2d(p1.x+Math.cos(a)*l,p1.y+Math.sin(a)*l);

p1 = ucs.toWCS(p1);
p2 = ucs.toWCS(p2);

newShape = new LineShape(m_Document.getLineStyle());
((LineShape)newShape).addPoint(p1);
((LineShape)newShape).addPoint(p2);

insertLine(newShape,tentative);
}


}
