package tallaVan.rules;

import tallaVan.ArgTypes;
import tallaVan.DraftRule;
import tallaVan.e2.DraftShape;

import java.awt.Graphics2D;

/**
 * InsertShapeRule class is used internally to insert shapes
 * after they have been solved for.
 */
public class InsertShapeRule extends DraftRule implements ArgTypes
{
    protected DraftShape newShape;

    public void init()
    {
        super.init();
        newShape = null;
    }

    public void paint(Graphics2D g)
    {
        if (newShape != null)
            newShape.paint(g,getAsNewContext(),null);
    }

    /**
     * newShape is cleared so it is not painted or inserted again; markDirty runs even when nothing
     * was inserted.
     */
    protected void insertShapes(String mark)
    {
        if (newShape != null)
            m_Document.insertNewShape(null,newShape);
        newShape = null;
        m_Document.markDirty(mark);
    }
}
