package tallaVan.rules;

import java.awt.event.ActionEvent;

/*******************************************************************
 * Drop Paste Rule: one copy at the drop point, then back to select.
 *******************************************************************/
public class DropRule extends PasteRule1
{
public void solve(boolean tentative)
  {
  super.solve(tentative);
  if (!tentative)
    m_Document.m_RuleSolver.m_SelectAction.actionPerformed(new ActionEvent(this,0,null));
  }
}
