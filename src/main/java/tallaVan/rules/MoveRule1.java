package tallaVan.rules;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.Func;

import java.awt.event.ActionEvent;

/**
 * Move rule.
 *
 * @see jApp.Point2d
 * @see jApp.TransformFactory
 * @see tallaVan.RuleSolver
 */
public class MoveRule1 extends TransformRule implements ArgTypes
{
/**
 * String literal keys and option switches:<br>
 * P1 = First point of distance vector<br>
 * P2 = Second point of distance vector<br>
 */
public void solve(boolean tentative)
{
Point2d p, p0;

p0 = solver.getArgPoint2d("enter move from point");

p = solver.getArgPoint2d("to point");

solver.argsDone();


Point2d dp = Func.delta(p0,p);


// If the transform is not accepted, the rule stops without moving anything.
if (!setTransformX(true,false,TransformFactory.getTranslateInstance(dp.x,dp.y)))
  {
  return;
  }


// A tentative solve only sets the transform for feedback. A final solve applies it, marks the
// document dirty and fires the select action.
if(!tentative)
  {
  applyTransform(false);

  m_Document.markDirty("Move Selection");
  m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this, 0,null));
  }
}

}
