package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.RuleArgDetails;
import tallaVan.e2.LineShape;

/**
 * Line tangent to two circles or arcs; subclasses supply the circles in getArgs().
 */
public class LineRule6 extends InsertLineRule implements ArgTypes
{
/**
 * Each pick point selects the tangent candidate on its own circle.
 */
protected  RuleArgDetails details1 = new RuleArgDetails();
protected  RuleArgDetails details2 = new RuleArgDetails();

protected  GeoMath.Circle c1;
protected  GeoMath.Circle c2;

@Override
public void solve(boolean tentative)
{
Point2d p1, p2;


getArgs();

p1 = details1.point;
p2 = details2.point;

// Both pick points are passed in to steer which tangent line the solver returns.
Point2d [] pnts = GeoMath.tangent(c1,p1,c2,p2);

/* Get the line endpoint which is closest to the click point */

p1 = GeoMath.findNearest(p1,pnts);
// p2 still holds the second pick point here, so the second end is chosen against that pick.
p2 = GeoMath.findNearest(p2,pnts);
// Nothing is inserted unless both ends are found.
if(p1 != null && p2 != null)
  {
  newShape = new LineShape(m_Document.getLineStyle());
  ((LineShape)newShape).addPoint(p1);
  ((LineShape)newShape).addPoint(p2);

  insertLine(newShape,tentative);
  }
}
}
