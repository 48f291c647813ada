/*
 * Scales the selection about a point through the TransformRule machinery, and highlights
 * selectedShape while painting.
 */
package tallaVan.rules;

import jApp.Point2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.RenderContext;
import tallaVan.e2.PrimitiveShape;

import java.awt.Graphics2D;

public class RescaleRule extends TransformRule implements ArgTypes
{
		protected PrimitiveShape selectedShape;

    @Override
    public void paint(Graphics2D g)
    {
				if (selectedShape != null)
            selectedShape.paint(g, RenderContext.AS_HILITED,null);
    }

    protected void rescale(Point2d p, double scale, boolean tentative)
    {

        // scale about point p
        Transform2d t = TransformFactory.getTranslateInstance(-p.x, -p.y);

        // Each added transform applies after t, so a point q maps to p + scale(q - p). With p
        // (1,1) and scale 2, q (2,1) goes to (3,1).
        t.preConcatenate(TransformFactory.getScaleInstance(scale, scale));
        t.preConcatenate(TransformFactory.getTranslateInstance(p.x, p.y));

        // A false result from setTransformX ends the rescale before anything is applied or marked
        // dirty.
        if (!setTransformX(true, false, t)) return;
        if (!tentative)
        {
            applyTransform(false);
            m_Document.markDirty("Rescale Selection");
        }
    }
}
