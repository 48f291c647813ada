/*
 * Moves the selected background image so that two reference points on it land on two points of the
 * drawing. The change is recorded for undo and marks the document dirty. A tentative solve only
 * gathers the four points and changes nothing.
 */
package tallaVan.rules;

import geomath.GeoMath;

import jApp.Point2d;
import jApp.TransformFactory;

import tallaVan.ArgTypes;
import tallaVan.e2.BackGroundImage;

public class RepoBackGroundRule extends InsertShapeRule implements ArgTypes
{

    @Override
    public void solve(boolean tentative)
    {
        Point2d p1 = solver.getArgPoint2d("enter back ground ref point 1");
        Point2d p2 = solver.getArgPoint2d("ref point ");
        Point2d p3 = solver.getArgPoint2d("drawing ref point 1");
        Point2d p4 = solver.getArgPoint2d("ref point 2");
        solver.argsDone();

        if (!tentative)
        {
            BackGroundImage image = m_Document.m_BackgroundImagesDialog.selectedBackGroundImage;

            // aboutToChange before the transforms and hasChanged after them bracket the whole move
            // as one undoable change.
            m_Document.getShapeSpace().getUndoer().aboutToChange(image);

            // map the image reference points onto the drawing reference points
            double scale = p3.distance(p4) / p1.distance(p2);
            // The transforms run in order: move image point 1 to the origin, rotate by the angle
            // difference, scale by the distance ratio, then move to drawing point 1. Image points
            // 2 apart and drawing points 4 apart give a scale of 2.
            double rotate = GeoMath.angle(p3, p4) - GeoMath.angle(p1, p2);
            image.transform(TransformFactory.getTranslateInstance(new Point2d(0, 0).substract(p1)));
            image.transform(TransformFactory.getRotateInstance(rotate));
            image.transform(TransformFactory.getScaleInstance(scale, scale));
            image.transform(TransformFactory.getTranslateInstance(p3));

            m_Document.getShapeSpace().getUndoer().hasChanged(image);
            m_Document.markDirty("Reposition Back Ground Image");

        }
    }
}
