/*
 * Previews and inserts reference marks: points holds the solved positions, paint draws the shared
 * icon at each one, and insertPoints turns each into a ReferenceMark on the guide insert layer.
 */
package tallaVan.rules;

import jApp.DocumentView;
import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.e2.ReferenceMark;
import tallaVan.icons.Icons;

import java.awt.Graphics2D;

/**
 * InsertRefMarkRule class is used internally to insert reference marks
 * after they have been solved for.
 */
public class InsertRefMarkRule extends InsertShapeRule
{
    protected Point2d[] points;

    public void init()
    {
        // With points null, nothing is painted or inserted until a caller sets it.
        points = null;
    }

    public void paint(java.awt.Graphics2D g, DocumentView view)
    {
        if (points != null)
            for (int i=0; i<points.length; i++)
                DocumentView.paintIcon(g,view,points[i],icon.getImage(),-7,-7);
    }

    public void insertPoints(boolean tentative)
    {
        // Marks are inserted only on a final solve, and the document is marked dirty once after
        // the loop, even when points is empty.
        if (!tentative & points != null)
        {
            for (int i=0; i<points.length; i++)
                m_Document.insertNewShape(null,
                    m_Document.m_GuideParametersDialog.getInsertLayer(),
                    new ReferenceMark(points[i],
                    m_Document.m_GuideParametersDialog.getCreateTempRefMarks()),
                    false,true);
            m_Document.markDirty("Insert Reference Points");
        }
    }

    private static ColoredImage icon =
        new ColoredImage(Icons.class.getResourceAsStream("refmarkicon.gif"));
}
