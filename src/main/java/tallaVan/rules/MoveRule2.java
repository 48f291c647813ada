package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.e2.CoordinateSystem;

import java.awt.event.ActionEvent;

/**
 * Move rule based on UCS offset
 *
 * @see jApp.Point2d
 * @see jApp.TransformFactory
 * @see tallaVan.RuleSolver
 */
public class MoveRule2 extends TransformRule implements ArgTypes
{
/**
 * The horizontal and vertical offsets are given in the UCS.
 */
public void solve(boolean tentative)
{
CoordinateSystem ucs;

double dH, dV;
Point2d p, p0;

dH = solver.getArgHorizontal("horizontal move");
dV = solver.getArgVertical("vertical move");

solver.argsDone();



ucs = m_Document.getCoordinateSystem();

// Converting both the offset and the origin to world coordinates and subtracting cancels the UCS
// origin. Example: with an unrotated origin at (10,0), (2,3) gives (12,3) - (10,0) = (2,3).
p = ucs.toWCS(new Point2d(dH,dV));
p0 = ucs.toWCS(new Point2d(0,0));

Point2d dp = p.substract(p0);

// If the transform is not accepted, nothing is moved.
if (!setTransformX(true,false,TransformFactory.getTranslateInstance(dp.x,dp.y)))
  {
  return;
  }

if(!tentative)
  {
  applyTransform(false);

  m_Document.markDirty("Move Selection");
  m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0,null));
  }
}

}
