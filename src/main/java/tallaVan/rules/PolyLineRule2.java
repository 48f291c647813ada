package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.e2.LineShape;

/**
 * N- point continuous line rule.
 *
 * Solution:<br>
 * if p1 == null<br>
 *   p1 = argument(kPOINT2D,"P1")<br>
 * else<br>
 *   p2 = argument(kPOINT2D,"P1")<br>
 *   Line l = new Line(p1,p2)<br>
 *   ...<br>
 *
 * @see tallaVan.RuleSolver
 */
public class PolyLineRule2 extends InsertShapeRule implements ArgTypes
{

/**
 * The last committed point of the chain. It is null until the chain starts.
 */
private Point2d p1;
/*-------------------------------------------------------------------
 p1 seeds the chain
 *-------------------------------------------------------------------*/
@Override
public void restart()
  {
  // Dropping the previous point makes the next pick begin a new chain.
  p1 = null;
  }

public void solve(boolean tentative)
{
Point2d p2;
String txt;


// Cleared so that a solve for the first point leaves no shape behind.
newShape = null;

if(p1 == null)
  {
  txt = "enter start point";
  }
else
  {
  txt = "enter next point";
  }

p2 = solver.getArgPoint2d(txt);
solver.argsDone();

// The first point of a chain produces no segment.
if(p1 != null && p2 != null)
  {
  newShape = new LineShape(m_Document.getLineStyle());
  ((LineShape)newShape).addPoint(p1);
  ((LineShape)newShape).addPoint(p2);

  /* The shape is only inserted into the document when not tentative */
  if(!tentative)
    m_Document.insertNewShape("Insert line",newShape);
  }

/* The entered point starts the next segment of the chain */
if(!tentative)
  p1 = p2;
}
}
