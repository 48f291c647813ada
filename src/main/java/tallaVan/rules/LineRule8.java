package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

/**
 * Line parallel to a picked line segment at a given distance rule.
 *
 * @see tallaVan.RuleSolver
 */
public class LineRule8 extends InsertLineRule implements ArgTypes
{
/**
 * The cue point selects the side of the picked segment for the new line.
 */
public void solve(boolean tentative)
{
LineShape l;
double d;
Point2d p;

GeoMath.Line ls;
Point2d p1,p2,u,u1,u2;

RuleArgDetails details = new RuleArgDetails();

l = solver.getArgLine(9,"pick parallel line",details);
d = solver.getArgLength("distance");

p = solver.getArgPoint2d("cue point");

solver.argsDone();

// details.segment, set by the line pick, selects which segment is offset.
ls = l.getSegment(details.segment);
p1 = ls.getP1();
p2 = ls.getP2();
// u1 is perpendicular to the segment and scaled to length d. u2 points the opposite way.
u1 = GeoMath.unitVector(GeoMath.orthoVector(p2.substract(p1)),d);
u2 = u1.negate();

// The offset whose shifted start lies closer to the cue point wins, so the cue point picks the
// side. On a tie u2 is used.
u = (p.distance(p1.add(u1)) < p.distance(p1.add(u2)))?u1:u2;

newShape = new LineShape(m_Document.getLineStyle());
((LineShape)newShape).addPoint(ls.getP1().add(u));
((LineShape)newShape).addPoint(ls.getP2().add(u));

insertLine(newShape,tentative);
}
}
