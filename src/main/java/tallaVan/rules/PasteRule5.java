/*
 * Sets up an array paste from the dialog's parameters. It then collects an origin and one point in
 * each direction and passes the three points to pasteIt().
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.PasteTransform;

/*******************************************************************
 * Array Paste Rule: N x M copies, origin and one point in each of
 * the two array directions.
 *******************************************************************/
public class PasteRule5 extends PasteRule1
{
public void solve(boolean tentative)
  {
  m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
  m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
  m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
  m_PasteMode = (m_Document.m_PasteParametersDialog.getPasteMode() & ~PasteTransform.FORMATION) | PasteTransform.ARRAY;
  // The copy count is the product of both dialog counts, e.g. N = 3 and M = 4 give 12, while the
  // linear rule uses N alone.
  m_NM = m_PasteN * m_PasteM;
  Point2d [] points = new Point2d[3];

  points[0] = solver.getArgPoint2d("enter origin");
  points[1] = solver.getArgPoint2d("first direction");
  points[2] = solver.getArgPoint2d("second direction");

  solver.argsDone();

  pasteIt(points,false,tentative);
  }
}
