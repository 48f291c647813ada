package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;

/**
 * Point Mirror rule.<br>
 * This rule mirror the selection target using a single point.
 *
 *
 * @see jApp.Point2d
 * @see jApp.Transform2d
 * @see tallaVan.RuleSolver
 */
public class PointMirrorRule extends TransformRule implements ArgTypes
{
/**
 * String literal keys and option switches:<br>
 * M = Mirror Point.<br>
 */
public void solve(boolean tentative)
{
Transform2d t;

Point2d p = solver.getArgPoint2d("enter mirror point");

solver.argsDone();

boolean duplicate = getOption("duplicate",this);


// Mirroring through a point is a half-turn about it, so (x,y) maps to (2px-x, 2py-y).
t = TransformFactory.getRotateInstance(Math.PI,p.x,p.y);


if (!setTransformX(true,false,t))
  {
  return;
  }

if (!tentative)
  {
  // The duplicate option is passed on when the transform is applied.
  applyTransform(duplicate);

  m_Document.markDirty("Point Mirror Selection");
  }
}

}
