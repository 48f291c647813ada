/*
 * Holds an ordered set of child shapes, which may themselves be groups, and converts the whole
 * subtree into the new element model. Conversion walks the children in list order, converts each
 * one recursively, looks up each child's layer by name in the target space and adds the result to
 * a new group. Counting and membership tests recurse into nested groups the same way.
 */
package tallaVan.elements;

import jApp.Point2d;
import jApp.ProgressDialog;

import java.awt.Shape;
import java.io.Serializable;
import java.util.Iterator;
import java.util.ListIterator;

/**
 *  <p>
 *  <code>ShapeGroup</code> is a child class of <code>DraftShape</code>, and
 *  is used to store other shapes including other groups.
 *
 */
public class ShapeGroup extends DraftShape implements Iterable<DraftShape>, Serializable
{
    static final long serialVersionUID = 1L;

    /** Linked list of shapes in this group */
    public ShapeList m_Shapes = new ShapeList(this);

    /** <code>Point2d</code> array of reference points. */
    public Point2d m_ReferencePoints[];

    transient private Shape m_Outline;

    /**
     * Bumps the progress counter once for the group itself and once more per child, before that
     * child's own conversion adds its own steps.
     */
    @Override
    public tallaVan.e2.ShapeGroup converToNewElements(tallaVan.e2.ShapeSpace space, ProgressDialog progress)
    {
        progress.setProgress(progress.getProgress() + 1);
        Point2d refp = null;
        // The first stored reference point becomes the new group's reference; an empty array gives
        // null.
        if (this.m_ReferencePoints.length > 0) {
            refp = m_ReferencePoints[0];
        }
        tallaVan.e2.ShapeGroup newShapeGroup = new tallaVan.e2.ShapeGroup(refp);
        tallaVan.e2.DraftShape newDraftShape;
        tallaVan.e2.Layer layer;
        for (DraftShape shape : this) {
            progress.setProgress(progress.getProgress() + 1);
            newDraftShape = shape.converToNewElements(space, progress);
            // A child whose conversion returns null is dropped, so the new group may hold fewer
            // shapes than this one.
            if (newDraftShape != null) {
                layer = null;
                // Layers are matched by name, so the target space must already hold its layers; a
                // shape without a layer gets a null layer.
                if (shape.m_Layer != null) {
                    layer = space.getLayer(shape.m_Layer.m_Name);
                }
                newDraftShape.setLayer(layer);
                newShapeGroup.quickAdd(newDraftShape, false);
            }
        }
        return newShapeGroup;
    }

    /**
     * Counts this group as 1 plus every descendant; a group holding two children that each report
     * 1 gives 3.
     */
    @Override
    public long countElements() {
        long N = 1;
        for (DraftShape shape : this) {
            N += shape.countElements();
        }
        return N;
    }

    public String getName()
    {
        return "Group";
    }

    /**
     * Tests identity, not equality, and searches nested groups depth-first; a group counts as
     * containing itself.
     */
    public boolean contains(DraftShape x)
    {
        if (this == x) {
            return true;
        }
        DraftShape shape;
        for (ListIterator i = m_Shapes.listIterator(); i.hasNext();) {
            shape = (DraftShape) i.next();
            if (shape == x) {
                return true;
            }
            if ((shape instanceof ShapeGroup) && ((ShapeGroup) shape).contains(x)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Iterator iterator()
    {
        return m_Shapes.listIterator();
    }

}
