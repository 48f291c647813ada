/*
 * A snap command that moves the input point to the centre of the shape under the mouse, and leaves
 * the point unchanged when no shape is picked.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ColoredImage;
import tallaVan.DraftDocument;
import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;
import tallaVan.e2.ShapeGroup;

import java.awt.event.MouseEvent;
import java.util.LinkedList;

public class SnapCenterCommand extends SnapCommand {


    public String getGuideText() {
        return "click shape to snap to center of";
    }

    public SnapCenterCommand(DraftDocument document) 
    {
        super(document, "", "snapCenter");
    }


    /**
     * Adds to list every shape whose extents intersect shape1, excluding shape1 itself. It
     * descends into groups, so only non-group shapes are added, and returns the same list it was
     * given.
     */
    public LinkedList<DraftShape> findIntersectingShapes(LinkedList<DraftShape> list, DraftShape shape1,
            DraftShape shape2) {
        if (shape2 instanceof ShapeGroup) {
            for (DraftShape s : (ShapeGroup)shape2) {
                findIntersectingShapes(list,shape1,s);
            }
            return list;
        }
        if (shape2.intersectsExtents(shape1) && shape2 != shape1) {
            list.add(shape2);
        }
        return list;
    }

    protected Point2d snapIt(Point2d p, MouseEvent e, ColoredImage[] img) {
        DraftShape shape = pickShapes(e);
        if (shape != null) {
            CoordinateSystem ucs = m_Document.getCoordinateSystem();
            boolean selected = getDocument().getSelection().contains(shape);
            // The point is snapped in user coordinates and the result converted back to world
            // coordinates; img receives the icon to show for this snap.
            p = ucs.toWCS(shape.snapToPoint(SnapMode.SNAP_TO_CENTER, ucs.toUCS(p), ucs, selected, img));
        }
        return p;

    }


}
