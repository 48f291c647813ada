/*
 * Base for rule sets that build a polyline point by point, leaving point storage, painting and
 * finishing to subclasses. Its two popup actions end the polyline open or closed, then clear the
 * solver's arguments and mark the document dirty, and reset ends it open. On reactivation it feeds
 * the last point of an unfinished polyline back to the solver, so drawing carries on from there.
 */
package tallaVan.rules;

import jApp.Point2d;

import tallaVan.DraftArgument;
import tallaVan.DraftDocument;
import tallaVan.RuleSet;
import tallaVan.e2.DraftShape;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public abstract class PolylineRuleSet extends RuleSet
{

    abstract public String getShapeName();

    abstract public void createPolyline();

    abstract public DraftShape getPolyline();

    abstract public void endPolyline(boolean close);

    abstract public int getPointCount();

    abstract public Point2d getPoint(int index);

    abstract public void addPoint(Point2d p);

    abstract public void paint(Graphics2D g2);
    private DraftDocument document;

    public void setTentative(boolean tentative)
    {
        this.tentative = tentative;
    }
		protected boolean tentative;

    /**
     * getShapeName runs while this field is initialised, which is before any subclass constructor
     * body runs. An override of it must therefore not rely on subclass fields.
     */
    final AbstractAction endPolyLineAction = new AbstractAction("End " + getShapeName())
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            endPolyline(false);
            document.m_RuleSolver.clearArgs();
            document.markDirty("End Polyline");
        }
    };

    final AbstractAction closePolyLineAction = new AbstractAction("Close " + getShapeName())
    {
        @Override
        public void actionPerformed(ActionEvent ae)
        {
            endPolyline(true);
            document.m_RuleSolver.clearArgs();
            document.markDirty("Close Polyline");
        }
    };

		@Override
    public void addRightClickItems(JPopupMenu menu)
    {
        menu.add(new JMenuItem(endPolyLineAction));
        menu.add(new JMenuItem(closePolyLineAction));
    }

    @Override
    public void reset()
    {
        endPolyline(false);
    }

    public PolylineRuleSet(DraftDocument doc, String icon)
    {
        super(doc, icon, true);
        document = doc;
    }

    
		/**
		 * Guards reActivate against re-entry. A call that arrives while super.reActivate or the
		 * argument change is still running returns at once.
		 */
		private boolean inprogress;

    @Override
    public void reActivate()
    {
        if (inprogress) return;

        inprogress = true;
        super.reActivate();
        if (getPolyline() != null)
        {
            // With no points yet, nothing is fed back and the next point starts a fresh polyline.
            if (getPointCount() > 0)
            {
                // continue the polyline from its last point
                Point2d p = getPoint(getPointCount() - 1);
                // The last point is added as an argument between beginChangeArguments and
                // endChangeArguments, so the solver treats the change as one update.
                solver.beginChangeArguments();
                solver.addArg(new DraftArgument("", null, 1, p, false));
                solver.endChangeArguments();
            }
        }
        inprogress = false;
    }
}
