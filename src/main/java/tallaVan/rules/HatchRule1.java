/*
 * Collects picked arcs into shapes and paints the union of their outlines filled in red.
 */
package tallaVan.rules;

import tallaVan.e2.PrimitiveShape;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Area;
import java.util.ListIterator;

public class HatchRule1 extends HatchRule
{
    public void init()
    {
    }

    public void solve(boolean tentative)
    {
        PrimitiveShape shape = solver.getArgArc(13,null);
        solver.argsDone();
        // Tentative solves add nothing; on a final solve a shape already in the list is skipped,
        // so each arc appears only once.
        if (!tentative)
        {
            if (!shapes.contains(shape))
                shapes.add(shape);
        }
    }

    public void paint(Graphics2D g2)
    {
        Area area = new Area();
        ListIterator i = shapes.listIterator();
        while (i.hasNext())
        {
            PrimitiveShape shape = (PrimitiveShape)i.next();
            // Combining everything into one Area means overlapping regions are filled once, as a
            // single union.
            area.add(new Area(shape.getShape()));
        }

        g2.setPaint(Color.red);
        g2.fill(area);
    }
}
