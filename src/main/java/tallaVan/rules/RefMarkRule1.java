/*
 * Inserts one reference mark at the entered point when the solve is not tentative, using the layer
 * and temporary flag from the guide parameters dialog.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.e2.ReferenceMark;

public class RefMarkRule1 extends InsertShapeRule
{

    @Override
    public void solve(boolean tentative)
    {
        Point2d p = solver.getArgPoint2d("enter ref mark pos");
        solver.argsDone();

        if (!tentative) m_Document.insertNewShape("Insert Reference Point",
                m_Document.m_GuideParametersDialog.getInsertLayer(),
                new ReferenceMark(p, m_Document.m_GuideParametersDialog.getCreateTempRefMarks()),false,true);
    }
}
