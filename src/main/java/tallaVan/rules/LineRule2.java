package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * Length, Angle rule.
 *
 * Solution:<br>
 * p1 = arg(kPOINT2D,"P1");<br>
 * p2 = arg(kPOINT2D,"P2");<br>
 * a = arg(kANGLE,"ANGLE");<br>
 * double r = p1.distance(p2);<br>
 * new p2x= new Point2d(p1.x+Math.cos(a)*r,...);<br>
 *
 * @see tallaVan.RuleSolver
 */
public class LineRule2 extends InsertLineRule implements ArgTypes
{
/**
 * String literal keys and option switches:<br>
 * P1 = Start point of line<br>
 * P2 = Length of line (inferred from P2)<br>
 * ANGLE = Angle of line<br>
 */
public void solve(boolean tentative)
{
Point2d p1,p2,px;
double a, l;

p1 = solver.getArgPoint2d("enter start point");

p2 = solver.getArgPoint2d("end point");

a = solver.getArgAngle("line angle");

solver.argsDone();

// Only the distance to the second pick is kept. Its direction is replaced by the entered angle.
l = p1.distance(p2);

// Example: p1 (0,0), p2 (3,4) and angle 0 give l = 5 and px (5,0).
px = new Point2d(p1.x+Math.cos(a)*l,p1.y+Math.sin(a)*l);

newShape = new LineShape(m_Document.getLineStyle());
((LineShape)newShape).addPoint(p1);
((LineShape)newShape).addPoint(px);

insertLine(newShape,tentative);
}
}
