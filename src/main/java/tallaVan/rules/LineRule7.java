package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * Start point, angle and length line rule.
 *
 * Solution:<br>
 * p = arg(kPOINT2D,"P1");<br>
 * a = arg(kANGLE,"Angle of line");<br>
 * r = arg(kDISTANCE,"Length of line");<br>
 * p2 = new Point2d(p.x+Math.cos(a)*r,...);
 *
 *
 * @see tallaVan.RuleSolver
 * @see Point2d
*/
public class LineRule7 extends InsertLineRule implements ArgTypes
{
/**
 * String literal keys and option switches:<br>
 * P1 = Start point of line<br>
 * DISTANCE = Length of line<br>
 * Angle = angle of line
 */
public void solve(boolean tentative)
{
Point2d p1;
double a, r;

p1 = solver.getArgPoint2d("enter start point");
a = solver.getArgAngle("line angle");
r = solver.getArgLength("line length");

solver.argsDone();

newShape = new LineShape(m_Document.getLineStyle());
((LineShape)newShape).addPoint(p1);
((LineShape)newShape).addPoint(p1.add(new Point2d(Math.cos(a)*r,Math.sin(a)*r)));

insertLine(newShape,tentative);
}
}
