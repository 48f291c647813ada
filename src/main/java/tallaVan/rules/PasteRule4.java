/*
 * Sets up a linear paste from the dialog's parameters with N copies. It then collects a start and
 * an end point and hands them to pasteIt() with its boolean argument false.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.PasteTransform;

/*******************************************************************
 * Line Paste Rule: copies along a line from a start to an end point.
 *******************************************************************/
public class PasteRule4 extends PasteRule1
{
public void solve(boolean tentative)
  {
  m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
  m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
  m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
  // Clears the FORMATION bits of the dialog's mode and sets LINEAR, keeping any other mode bits.
  m_PasteMode = (m_Document.m_PasteParametersDialog.getPasteMode() & ~PasteTransform.FORMATION) | PasteTransform.LINEAR;
  m_NM = m_PasteN;
  Point2d [] points = new Point2d[2];

  points[0] = solver.getArgPoint2d("enter start point");
  points[1] = solver.getArgPoint2d("end point");

  solver.argsDone();

  pasteIt(points,false,tentative);
  }
}
