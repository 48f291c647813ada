package tallaVan.rules;

import jApp.Point2d;

import tallaVan.PasteTransform;

/*******************************************************************
 * Arc Paste Rule: center, start point and end point.
 *******************************************************************/
public class PasteRule2 extends PasteRule1
{
public void solve(boolean tentative)
  {
  m_Prerotation = m_Document.m_PasteParametersDialog.getPreRotation();
  m_PasteN = m_Document.m_PasteParametersDialog.getPasteN();
  m_PasteM = m_Document.m_PasteParametersDialog.getPasteM();
  m_PasteMode = (m_Document.m_PasteParametersDialog.getPasteMode() & ~PasteTransform.FORMATION) | PasteTransform.CIRCULAR;
  m_NM = m_PasteN;
  Point2d [] points = new Point2d[3];

  points[0] = solver.getArgPoint2d("enter center");
  points[1] = solver.getArgPoint2d("start point");
  points[2] = solver.getArgPoint2d("end point");

  solver.argsDone();

  /* Option "clockwise" sets the turning direction from start to end point */
  pasteIt(points,getOption("clockwise",this),tentative);
  }
}
