/*
 * Picking command that takes one argument per click: either the picked shape, typed by its kind,
 * or a bare point when nothing is under the cursor. handleMouse asks the solver whether that
 * argument type is enabled before adding it, and wraps the change between beginChangeArguments and
 * endChangeArguments.
 */
package tallaVan.commands;

import jApp.Point2d;

import tallaVan.ArgTypes;
import tallaVan.DraftArgument;
import tallaVan.DraftDocument;
import tallaVan.PickRecord;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineShape;

import java.awt.event.MouseEvent;

/**
 * Class derived from PickShapesCommand, and expecting exactly one shape/point
 * argument
 */
public abstract class PickOneShapeCommand extends PickShapesCommand implements ArgTypes
	{
	int type = 0;
	int shapes = 0;
	int cnt;

	@Override
	public int getArgType()
		{
		// Reports the base type combined with the shape-kind bits 0x100, 0x200, 0x400 and 0x800
		// taken from shapes.
		return type + (0x200 & shapes) | (0x400 & shapes) | (0x800 & shapes) | (0x100 & shapes);
		}

	public PickOneShapeCommand(DraftDocument document, int type, int shapes, String name, String icon)
		{
		super(document, name, icon);
		this.type = type;
		this.shapes = shapes;
		}

	@Override
	protected void handleMouse(MouseEvent e, boolean tentative)
		{
		((DraftDocument) getDocument()).m_RuleSolver.beginChangeArguments();

		DraftShape hit = pickShapes(e);
		if (hit != null)
			{
			Point2d wp = toWorldPoint(e);
			int x = 0;
			int s = 0;

			// the shape kind bit is added to the argument type
			if ((shapes & 0x200) != 0 && hit instanceof LineShape)
				{
				x = 0x200;
				s = ((LineShape) hit).pickSegment(wp);
				}
			if ((shapes & 0x400) != 0 && hit instanceof ArcShape) x = 0x400;
			// A later matching kind overrides an earlier one. For example, shapes 0x600 with an
			// arc hit gives x 0x400, so the argument type becomes type plus 0x400.
			if ((shapes & 0x800) != 0 && hit instanceof CircleShape) x = 0x800;
			// A shape that matches no requested kind falls back to the generic 0x100 bit.
			if (x == 0) x = 0x100;
			// If the solver does not enable that type, the highlight is cleared and no argument is
			// added.
			if (m_Solver.getEnabled(type + x)) addArg( new DraftArgument("", this, type + x, new PickRecord(null, hit, s, wp), tentative));
			else rejectPick();
			}
		else
			{
			// add Point arg			
			removeTentativeArg();
			// With no hit, any tentative argument is dropped first, and then a point argument of
			// type 1 is added if the solver enables it.
			if (m_Solver.getEnabled(1)) addArg( new DraftArgument("", this, 1, toWorldPoint(e), tentative));
			}
		((DraftDocument) getDocument()).m_RuleSolver.endChangeArguments();
		}
	}
