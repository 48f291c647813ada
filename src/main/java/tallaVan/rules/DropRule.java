package tallaVan.rules;

import jApp.Point2d;

import tallaVan.ArgTypes;

import java.awt.event.ActionEvent;

/*******************************************************************
 * Drop Paste Rule: one copy at the drop point, then back to select.
 *******************************************************************/
public class DropRule extends PasteRule1 implements ArgTypes
{
public void solve(boolean tentative)
  {
  m_NM = 1;
  m_PasteN = 1;
  m_PasteM = 1;
  m_PasteMode = 0;
  m_Prerotation = 0;
  Point2d [] p = new Point2d[1];

  p[0] = solver.getArgPoint2d("drop point");

  solver.argsDone();

  pasteIt(p,false,tentative);
  if (!tentative)
    m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,0,null));
  }
}
