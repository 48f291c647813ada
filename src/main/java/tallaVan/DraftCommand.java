package tallaVan;

import jApp.Command;
import jApp.Document;
import jApp.DocumentView;
import jApp.Point2d;
import jApp.Rectangle2d;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

/**
	Base of the snap and pick commands. The active command turns the mouse into arguments
	for the rule solver: moving gives tentative arguments (the rubber-band preview), a click
	or the end of a drag a definite one. The icon key names the icon (icons/<key>.gif) and
	the tooltip (ToolTips).
*/
public abstract class DraftCommand extends Command<DraftDocument>
{
	// the command that was active before the latest switch, and when that was (DraftWindow: held shortcut keys)
	public static Command<?>	m_LatestCommand;
	public static long		m_LatestTime;

	// where the mouse was pressed in a DraftCommand (null: elsewhere), and whether it was dragged since
	private static Point	m_PressedAt;
	private static boolean	m_Dragged;
	private static boolean	m_AltDown;

	protected DraftRuleSolver	m_Solver;
	private DraftArgument		m_TentativeArg;

	public DraftCommand(DraftDocument document, String name, String icon)
	{
		super(document, name, DraftWindow.loadIcon(icon + ".gif"));
		m_Solver = document.m_RuleSolver;
		putValue(SHORT_DESCRIPTION, ToolTips.getToolTip(icon));
	}

	// a switch by the user (an event with a time) remembers the command it replaces, for DraftWindow's held shortcut keys
	public void actionPerformed(ActionEvent e)
	{
		Command<?> current = m_Document.getCommand();
		if (current != this)
		{
			if (e.getWhen() != 0)
			{
				m_LatestCommand = current;
				m_LatestTime = e.getWhen();
			}
			super.actionPerformed(e);
		}
	}

	// the argument kind this command produces (ArgTypes)
	public abstract int getArgType();

	// what the command expects the user to click (eGuide)
	public abstract String getGuideText();

	// alt was held at the latest mouse or key event
	public static boolean isAltDown()
	{
		return m_AltDown;
	}

	// ------------------------------------------------------------------ arguments

	public void addArg(DraftArgument arg)
	{
		m_TentativeArg = arg.isTentative() ? arg : null;
		m_Solver.addArg(arg);
	}

	// takes back the tentative argument this command gave last
	public void removeTentativeArg()
	{
		if (m_TentativeArg != null && m_Solver.getActualArgs().contains(m_TentativeArg))
		{
			m_Solver.removeActualArg(m_TentativeArg);
		}
		m_TentativeArg = null;
	}

	// turns a mouse event into an argument
	protected abstract void handleMouse(MouseEvent e, boolean tentative);

	// the mouse is at one place: what it gives now (an argument, or nothing) replaces every tentative argument, of any snap
	private void handle(MouseEvent e, boolean tentative)
	{
		m_Solver.beginChangeArguments();
		m_Solver.removeTentativeArgs();
		handleMouse(e, tentative);
		m_Solver.endChangeArguments();
	}

	// moves point to the snap target; img[0] may be set to the snap icon
	protected Point2d snapIt(Point2d point, MouseEvent e, ColoredImage[] img)
	{
		return point;
	}

	public Point2d toWorldPoint(MouseEvent e)
	{
		return ((DocumentView) e.getSource()).viewToWorld(e.getPoint());
	}

	// world extents of the square of radius r pixels around p
	public Rectangle2d getPickExtents(DocumentView view, Point p, int r)
	{
		Rectangle2d extents = new Rectangle2d(view.viewToWorld(new Point(p.x - r, p.y - r)), view.viewToWorld(new Point(p.x + r, p.y + r)));
		extents = extents.union(view.viewToWorld(new Point(p.x - r, p.y + r)));
		return extents.union(view.viewToWorld(new Point(p.x + r, p.y - r)));
	}

	// ------------------------------------------------------------------ feedback

	public void clearFeedback()
	{
	}

	// paints the command's own feedback (snap icon, picked shape) over the view
	public void paint2(Graphics2D g, DocumentView view)
	{
	}

	// the active tool may bring its own cursor
	public void setCursor(DocumentView view)
	{
		RuleSet ruleSet = m_Solver.getActiveRuleSet();
		if (ruleSet == null || !ruleSet.setCursor(view))
		{
			view.setCursor(Cursor.getPredefinedCursor(Cursor.CROSSHAIR_CURSOR));
		}
	}

	// the active tool adds its items ("End Polyline", ...)
	protected void addItemsToRightClick(Document document, JPopupMenu popup)
	{
		RuleSet ruleSet = m_Solver.getActiveRuleSet();
		if (ruleSet != null)
		{
			ruleSet.addRightClickItems(popup);
		}
	}

	// ------------------------------------------------------------------ mouse and keys

	public void init()
	{
		super.init();
		m_TentativeArg = null;
	}

	// forgets a pending press: SelectionCommand hands over a pressed mouse, whose drag then ends on release
	public void clearMousePressedStatus()
	{
		m_PressedAt = null;
		m_Dragged = false;
	}

	public void mouseMoved(MouseEvent e)
	{
		m_AltDown = e.isAltDown();
		if (isEnabled())
		{
			handle(e, true);
		}
	}

	public void mouseDragged(MouseEvent e)
	{
		if (m_PressedAt == null || m_PressedAt.distance(e.getPoint()) > 2)
		{
			m_Dragged = true;
		}
		mouseMoved(e);
	}

	public void mousePressed(MouseEvent e)
	{
		m_AltDown = e.isAltDown();
		if (e.getButton() != MouseEvent.BUTTON1)
		{
			return;
		}
		m_PressedAt = e.getPoint();
		m_Dragged = false;
		if (isEnabled())
		{
			handle(e, false);
		}
	}

	// the end of a drag is a definite argument too
	public void mouseReleased(MouseEvent e)
	{
		m_AltDown = e.isAltDown();
		if (e.getButton() != MouseEvent.BUTTON1)
		{
			return;
		}
		boolean dragged = m_Dragged;
		clearMousePressedStatus();
		if (dragged && isEnabled())
		{
			handle(e, false);
		}
	}

	// the preview goes when the mouse leaves the view
	public void mouseExited(MouseEvent e)
	{
		clearFeedback();
		if (m_Solver.isTentative())
		{
			m_Solver.beginChangeArguments();
			m_Solver.removeTentativeArgs();
			m_Solver.endChangeArguments();
		}
	}

	public void keyPressed(KeyEvent e)
	{
		m_AltDown = (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0;
		if (e.getKeyCode() == KeyEvent.VK_TAB)
		{
			tabPressed();
			e.consume();
		}
	}

	public void keyReleased(KeyEvent e)
	{
		m_AltDown = (e.getModifiersEx() & InputEvent.ALT_DOWN_MASK) != 0;
	}

	// cycles through overlapping shapes (PickShapesCommand)
	protected void tabPressed()
	{
	}
}
