package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

/**
Line from a start point tangent to a circle or arc.<br>
Subclasses supply the start point <i>p1</i> and the circle <i>c</i> in getArgs();
the picked point in <i>details</i> selects which tangent point is used.

@see Point2d
@see LineShape
@see GeoMath
@see tallaVan.RuleSolver
 */
public class LineRule5 extends InsertLineRule implements ArgTypes
{

private LineShape line;
protected GeoMath.Circle c;
protected Point2d p1;
/**
 * The subclass pick fills this in, and its point selects which tangent point is used.
 */
protected RuleArgDetails details = new RuleArgDetails();

/**
 * String literal keys and option switches:<br>
 * P1 = Start point of line<br>
 * P2 = Terminating point of line (inferred from the circle)<br>
 * C1 = a.k.a. C as above
 */
public void solve(boolean tentative)
{
GeoMath.Circle c1;
Point2d p2;

// Subclasses must set p1, c and details here before anything below reads them.
getArgs();

p2 = null;


// A zero-radius circle at the start point lets the point-to-circle tangent be solved as a tangent
// between two circles.
c1 = new GeoMath.Circle(p1.x,p1.y,0);
Point2d [] points = GeoMath.tangent(c1,p1,c,details.point);

 /* Get the line endpoint which is closest to the cue point */
 p2 = GeoMath.findNearest(details.point,points);

// A line is inserted only when both end points exist.
if(p1 != null && p2 != null)
  {
  newShape = new LineShape(m_Document.getLineStyle());
  ((LineShape)newShape).addPoint(p1);
  ((LineShape)newShape).addPoint(p2);

  insertLine(newShape,tentative);
  }
}


}
