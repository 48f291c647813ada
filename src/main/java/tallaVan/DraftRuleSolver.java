/*
 * Works out which drafting rule of the active tool the user's input satisfies, and builds the snap
 * commands, tool rule sets and edit actions that feed it. Rules are solved over and over against
 * this solver: each solve pulls its arguments through getArg. Depending on whether m_GetArgs and
 * m_CatchArgs are set, getArg hands out a matching actual argument, records the request as a
 * missing formal argument, or throws. Argument changes are bracketed by beginChangeArguments and
 * endChangeArguments, and the outermost end runs updateArguments. That method finds the matching
 * rule, solves it tentatively or definitely, and enables only the commands and numeric fields
 * whose argument kinds are still missing. init must run before any argument handling, because it
 * creates the numeric entry handler, the commands and the selection command those steps use.
 */
package tallaVan;

import jApp.Application;
import jApp.Command;
import jApp.DocumentView;
import jApp.MenuAction;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Rectangle2d;
import jApp.Transform2d;
import jApp.TransformFactory;

import tallaVan.commands.ExtendsToCommand;
import tallaVan.commands.OrthogonalToCommand;
import tallaVan.commands.ParallelCommand;
import tallaVan.commands.PickShapeCommand;
import tallaVan.commands.SelectionCommand;
import tallaVan.commands.SnapCenterCommand;
import tallaVan.commands.SnapEndCommand;
import tallaVan.commands.SnapGridCommand;
import tallaVan.commands.SnapIntersectionCommand;
import tallaVan.commands.SnapNotCommand;
import tallaVan.commands.SnapRefCommand;
import tallaVan.commands.SnapVIntersectionCommand;
import tallaVan.commands.TangentToCommand;
import tallaVan.dialogs.ConfigParameters;
import tallaVan.e2.ArcShape;
import tallaVan.e2.CircleShape;
import tallaVan.e2.DraftShape;
import tallaVan.e2.HatchedArea;
import tallaVan.e2.Layer;
import tallaVan.e2.LineShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ReferenceMark;
import tallaVan.e2.SegmentType;
import tallaVan.e2.ShapeGroup;
import tallaVan.e2.Spline;
import tallaVan.e2.TextPrimitive;
import tallaVan.icons.Icons;
import tallaVan.rules.AngleRule1;
import tallaVan.rules.AngleRule2;
import tallaVan.rules.AngleRule3;
import tallaVan.rules.ArcRule1;
import tallaVan.rules.ArcRule2;
import tallaVan.rules.ArcRule3;
import tallaVan.rules.ArcRule4;
import tallaVan.rules.ArcRule5;
import tallaVan.rules.ArcRule6;
import tallaVan.rules.ChamferRule1;
import tallaVan.rules.CircleRule1;
import tallaVan.rules.CircleRule2;
import tallaVan.rules.CircleRule3;
import tallaVan.rules.CircleRule4;
import tallaVan.rules.CircleRule5;
import tallaVan.rules.CircleRule6;
import tallaVan.rules.CircleRule7_1;
import tallaVan.rules.CircleRule7_2;
import tallaVan.rules.CircleRule7_3;
import tallaVan.rules.CoordinateDimRule;
import tallaVan.rules.CopyRule1;
import tallaVan.rules.DeleteArcRule;
import tallaVan.rules.DeleteCircleRule;
import tallaVan.rules.DeleteLineRule;
import tallaVan.rules.DeleteOtherRule;
import tallaVan.rules.DiameterRule1;
import tallaVan.rules.DiameterRule2;
import tallaVan.rules.DiameterRule2b;
import tallaVan.rules.DiameterRule3;
import tallaVan.rules.DiameterRule4;
import tallaVan.rules.DiameterRule5;
import tallaVan.rules.DragRule;
import tallaVan.rules.DropRule;
import tallaVan.rules.EllipseArcRule1;
import tallaVan.rules.EllipseRule1;
import tallaVan.rules.FilletRule1;
import tallaVan.rules.FilletRule2_1;
import tallaVan.rules.FilletRule2_2;
import tallaVan.rules.FilletRule3_1;
import tallaVan.rules.FilletRule3_2;
import tallaVan.rules.FilletRule3_3;
import tallaVan.rules.GuideRule1;
import tallaVan.rules.GuideRule2;
import tallaVan.rules.GuideRule3;
import tallaVan.rules.GuideRule4;
import tallaVan.rules.GuideRule5_1;
import tallaVan.rules.GuideRule5_2;
import tallaVan.rules.GuideRule6;
import tallaVan.rules.LengthRule1;
import tallaVan.rules.LengthRule2;
import tallaVan.rules.LengthRule3;
import tallaVan.rules.LengthRule4;
import tallaVan.rules.LengthRule5;
import tallaVan.rules.LineAssembler;
import tallaVan.rules.LineMirrorRule;
import tallaVan.rules.LineRule1;
import tallaVan.rules.LineRule10_1;
import tallaVan.rules.LineRule10_2;
import tallaVan.rules.LineRule2;
import tallaVan.rules.LineRule3;
import tallaVan.rules.LineRule4;
import tallaVan.rules.LineRule5_1;
import tallaVan.rules.LineRule5_2;
import tallaVan.rules.LineRule6_1;
import tallaVan.rules.LineRule6_2;
import tallaVan.rules.LineRule6_3;
import tallaVan.rules.LineRule7;
import tallaVan.rules.LineRule8;
import tallaVan.rules.MoveRule1;
import tallaVan.rules.MoveRule2;
import tallaVan.rules.OriginRule1;
import tallaVan.rules.OriginRule2;
import tallaVan.rules.PasteRule1;
import tallaVan.rules.PasteRule2;
import tallaVan.rules.PasteRule3;
import tallaVan.rules.PasteRule4;
import tallaVan.rules.PasteRule5;
import tallaVan.rules.PointMirrorRule;
import tallaVan.rules.PolygonRule;
import tallaVan.rules.PolylineRuleSet;
import tallaVan.rules.RadiusRule1;
import tallaVan.rules.RadiusRule2;
import tallaVan.rules.RadiusRule3;
import tallaVan.rules.RadiusRule4;
import tallaVan.rules.RadiusRule5;
import tallaVan.rules.RadiusRule6;
import tallaVan.rules.RectRule1;
import tallaVan.rules.RectRule2;
import tallaVan.rules.RefMarkArcnRule;
import tallaVan.rules.RefMarkDiv2;
import tallaVan.rules.RefMarkDivnRule;
import tallaVan.rules.RefMarkDivnRule2;
import tallaVan.rules.RefMarkRectRule;
import tallaVan.rules.RefMarkRule1;
import tallaVan.rules.RefMarkRule2;
import tallaVan.rules.RepoBackGroundRule;
import tallaVan.rules.RescaleRule1;
import tallaVan.rules.RescaleRule2;
import tallaVan.rules.RescaleRule3;
import tallaVan.rules.RotateRule1;
import tallaVan.rules.RotateRule2;
import tallaVan.rules.RotateSelectionRule;
import tallaVan.rules.SetGridOriginRule1;
import tallaVan.rules.SetGridOriginRule2;
import tallaVan.rules.SetRotationCenterRule;
import tallaVan.rules.SplitRule1;
import tallaVan.rules.SplitRule3_1;
import tallaVan.rules.SplitRule3_2;
import tallaVan.rules.SplitRule3_3;
import tallaVan.rules.SplitRule3_4;
import tallaVan.rules.SplitRule3_5;
import tallaVan.rules.SplitRule3_6;
import tallaVan.rules.StretchHandleRule;
import tallaVan.rules.StretchSelectionRule;
import tallaVan.rules.StretchSelectionRule2;
import tallaVan.rules.TextRule1;
import tallaVan.rules.TrimArcRule;
import tallaVan.rules.TrimCircleRule;
import tallaVan.rules.TrimLineRule;
import tallaVan.rules.VertexMinusRule;
import tallaVan.rules.VertexPlusRule;
import tallaVan.rules.VertexSplitRule;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Argument kinds are plain ints. The low nibble is the value type: 1 point, 2 radius, 3 diameter,
 * 4 length, 5 vertical, 6 horizontal, 7 angle, 8 arc angle, 14 count and 15 percentage, as the
 * getArg accessors at the end request them. Bits 0x100 to 0x800 mark picked shapes: 0x200 line,
 * 0x400 arc, 0x800 circle, plus 0x100.
 */
public class DraftRuleSolver implements ArgTypes
{

	boolean debug = false;

	public AbstractAction m_AlignLeftAction;
	public AbstractAction m_AlignHCenterAction;
	public AbstractAction m_AlignRightAction;
	public AbstractAction m_AlignTopAction;
	public AbstractAction m_AlignVCenterAction;
	public AbstractAction m_AlignBottomAction;
	public AbstractAction m_SendToBackAction;
	public AbstractAction m_SendBackwardAction;
	public AbstractAction m_SendForwardAction;
	public AbstractAction m_SendToFrontAction;

	/**
	 * Fallback command that enableMissingArguments selects when no snap or pick command fits the
	 * missing arguments; init creates it last.
	 */
	private Command m_SelectionCommand;

	// --------------------------------------------------
	private int m_ArgumentsBeingChanged; // nesting depth of begin/endChangeArguments
	private DraftDocument m_Document;
	/**
	 * findMatchingRule tries these rules in insertion order. That order decides which rule becomes
	 * the partial match (the first that consumes everything) and which becomes the full match (the
	 * last that also lacks nothing).
	 */
	private LinkedList<DraftRule> m_Rules =
		new LinkedList<DraftRule>(); // table
	/**
	 * Arguments supplied so far, in arrival order. addActualArg numbers each one by its 1-based
	 * position, and the mutators only warn when called outside a begin/endChangeArguments bracket.
	 */
	private LinkedList<DraftArgument> m_ActualArgs =
		new LinkedList<DraftArgument>(); // table
	/**
	 * Rebuilt by every findMatchingRule from the formal arguments any rule still asked for, plus
	 * every tentative actual argument. These are gathered once per rule, so entries can repeat.
	 */
	private LinkedList<DraftArgument> m_MissingArgs =
		new LinkedList<DraftArgument>(); // table
	/**
	 * Row 0 holds kinds without shape bits, and rows 1 to 4 hold the shape bits 0x200, 0x400,
	 * 0x800 and 0x100. The column is the low nibble, so 16 columns cover every value type.
	 * enableMissingArguments fills the matrix and getEnabled reads it.
	 */
	private boolean[][] m_Enabled =
		new boolean[5][16]; // missing argument types per shape kind

	private JTextField m_LastNumericField; // used to refocus

	/**
	 * Created in init. clearArgs and enableMissingArguments call it without a null check, so
	 * neither may run before init.
	 */
	public NumericEntryHandler m_NumericEntryHandler;

	/**
	 * Last non-null rule set other than the select set, returned by getPreviousRuleSet.
	 */
	private RuleSet m_LastNotSelectRuleSet;
	private RuleSet m_ActiveRuleSet; // null if not active
	/**
	 * Maps a calcAutoClickKey string to the command that supplied a definite argument in that
	 * state; resetAutoClick writes it and doAutoClick reads it.
	 */
	private Hashtable m_AutoClickCache = new Hashtable();

	private LinkedList m_ChangeListeners = new LinkedList();

	/**
	 * Full match from the last updateArguments, or null. applyLockXY and paint prefer it over the
	 * partial match.
	 */
	private DraftRule m_MatchingRule;
	/**
	 * First rule that consumed every actual argument, even if it still wants more. It supplies
	 * locking and feedback while there is no full match.
	 */
	private DraftRule m_PartialMatchingRule;

	// --------------
	private LinkedList<DraftArgument> m_GetArgs; // list of avaliable
																// args when assessing rules
	private LinkedList<DraftArgument> m_CatchArgs; // collects required
																//  args in CatchRules

	// -----------------
	private Point2d m_Origin = new Point2d(0, 0);

	/**
	 * While m_LockX or m_LockY is set, applyLockXY forces the locked coordinate onto input points.
	 * lockX, lockY and lockXY set the locks, and unlockXY clears both.
	 */
	private double m_LockedX;
	private boolean m_LockX;
	private double m_LockedY;
	private boolean m_LockY;

	/**
	 * Commands in the order init registers them. enableMissingArguments enables each by its
	 * argument type, and doAutoClick falls back to the first enabled one in this order.
	 */
	public LinkedList<DraftCommand> m_Commands =
		new LinkedList<DraftCommand>();

	boolean m_CatchCalled = false;

	/**************
	 * 
	 * RULE IMPLEMENTATION
	 * 
	 */

	// catch rule support methods
	static class ArgsDone extends RuntimeException
	{
	}

	/**
	 * Thrown by getArg when a rule asks for an argument that is absent while neither test nor
	 * catch mode is on. This happens when updateArguments solves the matched rule for real.
	 */
	static class NoSuchArgument extends RuntimeException
	{
	}

	/**
	 * Lets a rule stop once it has requested all its arguments. In catch mode the ArgsDone throw
	 * ends the solve early and the callers swallow it. In any other mode the call returns and the
	 * rule goes on to build its result.
	 */
	public void argsDone()
	{
		m_CatchCalled = true;
		if (m_CatchArgs != null)
		{
			throw new ArgsDone(); // quick exit
		}
	}

	/**
	 * Records a rule's formal arguments once, through a dry solve in catch mode. Each getArg
	 * request that finds no available argument is added as a valueless DraftArgument. Any
	 * exception the dry solve raises, ArgsDone included, is ignored, and requests made before it
	 * are kept.
	 */
	private void captureFormalArgs(DraftRule rule)
	{
		if (rule.hasFormalArguments())
		{
			return;
		}
		m_CatchArgs = new LinkedList<DraftArgument>();
		try
		{
			rule.solve(false);
		}
		catch (Exception e)
		{
		}
		for (DraftArgument arg : m_CatchArgs)
		{
			rule.addFormalArg(arg);
		}
	}

	/**
	 * Sets the solver and the document on the rule first, so that its init and the dry solve in
	 * captureFormalArgs run with them in place. The rule is appended, so it is tried after all
	 * rules added earlier.
	 */
	public void addRule(DraftRule rule)
	{
		rule.solver = this;
		rule.m_Document = m_Document;
		rule.init();
		m_Rules.add(rule);
		captureFormalArgs(rule);
	}

	/**
	 * Serves a rule's request for an argument of the given kind mask. In test mode it removes and
	 * returns the first unconsumed actual argument that fits. If none fits, or test mode is off,
	 * catch mode records the request and returns null. With neither mode on it throws
	 * NoSuchArgument.
	 */
	public final DraftArgument getArg(int mask, String description)
	{
		//
		// if we are testing the solver, look up in getArgs
		//

		if (m_GetArgs != null)
		{
			for (DraftArgument arg : m_GetArgs)
			{

				// base type must be equal, shape bits (if any) must overlap

				int kind = arg.getKind();
				// An argument fits when its value type equals the mask's and, if the mask has
				// shape bits, at least one of them is shared. Example: mask 0x201 accepts kinds
				// 0x201 and 0x601 but not 0x401, nor a bare point of kind 1. Mask 1 has no shape
				// bits, so it accepts 0x201 too.
				boolean b =
					(kind & 0xf) == (mask & 0xf)
					&& ((mask & 0xf00) == 0
					|| (kind & mask & 0xf00) != 0);

				if (b)
				{
					// Returning right after the removal keeps the for-each from touching the list
					// again; continuing the loop after a removal would throw
					// ConcurrentModificationException.
					m_GetArgs.remove(arg);
					return arg;
				}
			}
		}

		//
		// if we are not in test mode, we must catch next result
		//

		if (m_CatchArgs != null)
		{
			// The recorded argument carries the description and the mask but no value. The null
			// returned may make the rule's later code fail, and the dry-solving callers catch
			// that.
			m_CatchArgs
				.add(new DraftArgument(description, null, mask, null, false));
			return null;
		}

		//
		// if we are not in test mode and not in catch mode, throw exception!!
		//

		throw new NoSuchArgument();
	}

	public LinkedList<DraftRule> getRules()
	{
		return m_Rules;
	}

	public LinkedList<DraftArgument> getActualArgs()
	{
		return m_ActualArgs;
	}

	public LinkedList<DraftArgument> getMissingArgs()
	{
		return m_MissingArgs;
	}

	/**
	 * Empties the actual arguments and the numeric entry fields together. Outside a change bracket
	 * it only prints the calling frame as a warning, then goes ahead anyway.
	 */
	public void clearArgs()
	{
		if (m_ArgumentsBeingChanged == 0)
		{
			StackTraceElement ste = Thread.currentThread().getStackTrace()[3];
			System.err.println(
				"DratfRuleSolver.clearArgs BUG " + ste.getFileName()
					+ ":" + ste.getLineNumber());
		}

		m_ActualArgs.clear();
		m_NumericEntryHandler.clear();
	}

	/**
	 * Appends without any checks and numbers the argument by the new list size, so the first one
	 * gets 1. addArg is the entry point that filters kinds, replaces tentative arguments and
	 * auto-clicks.
	 */
	public void addActualArg(DraftArgument arg)
	{
		if (m_ArgumentsBeingChanged == 0)
		{
			StackTraceElement[] ste =
				Thread.currentThread().getStackTrace();
			System.err.println(
				"DratfRuleSolver.addActualArg BUG ");
			for (int i = 0; i < 8; i++)
			{
				System.out.println(ste[i]);
			}
		}

		m_ActualArgs.add(arg);
		arg.setArgNo(m_ActualArgs.size());
	}

	/**
	 * Arguments after the removed one keep their numbers; nothing renumbers them.
	 */
	public void removeActualArg(DraftArgument arg)
	{
		if (m_ArgumentsBeingChanged == 0)
		{
			StackTraceElement[] ste =
				Thread.currentThread().getStackTrace();
			System.err.println(
				"DratfRuleSolver.removeActualArg BUG ");
			for (int i = 0; i < 8; i++)
			{
				System.out.println(ste[i]);
			}
		}

		m_ActualArgs.remove(arg);
	}

	/**
	 * Returns a new list holding only the definite arguments, in the same order; the list passed
	 * in is not changed.
	 */
	public static LinkedList<DraftArgument> stripTentative(
		LinkedList<DraftArgument> args)
	{
		LinkedList<DraftArgument> kept = new LinkedList<DraftArgument>();
		for (DraftArgument arg : args)
		{
			if (arg.tentative == false)
			{
				kept.add(arg);
			}
		}
		return kept;
	}

	/**
	 * Dry-solves each rule against a fresh copy of the actual arguments with catch mode on. Each
	 * rule consumes what it can and records what it still lacks. With no actual arguments neither
	 * match is set. m_GetArgs is left holding the last rule's leftovers.
	 */
	public DraftRule findMatchingRule()
	{
		m_MissingArgs.clear();
		DraftRule match = null;

		/*
		 * the first rule consuming all actual arguments is the partial match,
		 * the last rule consuming all of them with nothing missing is the match
		 */

		m_PartialMatchingRule = null;

		for (DraftRule rule : m_Rules)
		{

			/*
			 * consume as many arguments as possible for the current rule
			 */

			m_GetArgs = (LinkedList<DraftArgument>) m_ActualArgs.clone();
			m_CatchArgs = new LinkedList<DraftArgument>();

			/*
			 * now solve the rule and any arguments captured are placed in
			 * m_CatchArgs. arguments left in m_GetArgs still unconsumed
			 */

			try
			{
				rule.solve(false);
			}
			catch (Exception e)
			{
			}

			for (DraftArgument missing : m_CatchArgs)
			{
				m_MissingArgs.add(missing);
			}

			// Tentative arguments are also listed as missing, once for each rule tried. Their
			// kinds therefore stay enabled, so addArg still accepts a later argument of that kind
			// and can replace them.
			for (DraftArgument arg : m_ActualArgs)
			{
				if (arg.isTentative())
				{
					m_MissingArgs.add(arg);
				}
			}

			// Example: with one point argument, a rule that needs two points consumes it and
			// records one missing point, so it can become the partial match. A rule that needs a
			// line pick leaves the point unconsumed and matches neither way. A later full match
			// overwrites an earlier one.
			if (m_GetArgs.isEmpty() && !m_ActualArgs.isEmpty())
			{
				if (m_PartialMatchingRule == null)
				{
					m_PartialMatchingRule = rule;
				}

				if (m_CatchArgs.isEmpty())
				{
					match = rule;
				}
			}

			// Catch mode is switched off after each rule. The real solve in updateArguments then
			// throws NoSuchArgument for an absent argument instead of quietly getting null.
			m_CatchArgs = null;
		}

		return match;
	}

	// -----------------------------------------------------------

	public DraftShape findLastGuideShape()
	{
		DraftShape s = null;
		Layer l = m_Document.getCurrentLayer();
		Iterator i = m_Document.getShapeSpace().listIterator();
		while (i.hasNext())
		{
			DraftShape x = (DraftShape) i.next();
			if (x.getLayer() == l)
			{
				if (x instanceof PrimitiveShape)
				{
					LineStyle ls = ((PrimitiveShape) x).getLineStyle();
					if (ls == m_Document.m_GuideLine)
					{
						s = x;
					}
					else
					{
						return s;
					}
				}
				else
				{
					s = x;
				}
			}
		}
		return s;
	}

	class ExitGroupsAction extends DraftAction
	{
		public ExitGroupsAction(
			String name,
			String icon,
			String toolTip)
		{
			super(name, icon, toolTip);
		}
	}

	// ------------------------

	public void fireChangeEvent()
	{
		ChangeEvent ce = new ChangeEvent(this);
		ListIterator i = m_ChangeListeners.listIterator();
		while (i.hasNext())
		{
			ChangeListener cl = (ChangeListener) i.next();
			cl.stateChanged(ce);
		}
	}

	// -----------------------

	public void setActiveRuleSet(RuleSet ruleSet)
	{
		if (ruleSet != m_ActiveRuleSet && ruleSet != null)
		{
			ruleSet.reset();
			m_Document.m_OptionManager.disableOptions(); // a tool's options stay while it is active
		}
		m_ActiveRuleSet = ruleSet;
		// The non-short-circuit & is harmless here because both sides are plain comparisons. The
		// select set is excluded, so getPreviousRuleSet returns the last other tool.
		if (ruleSet != null & ruleSet != m_SelectAction)
		{
			m_LastNotSelectRuleSet = ruleSet;
		}
		fireChangeEvent();
	}

	public RuleSet getPreviousRuleSet()
	{
		return m_LastNotSelectRuleSet;
	}

	public RuleSet getActiveRuleSet()
	{
		return m_ActiveRuleSet;
	}

	// ------------------------

	public void setLastNumericField(JTextField field)
	{
		m_LastNumericField = field;
	}

	/**
	 * Puts keyboard focus back in the last numeric field set, so typing can continue after a
	 * mouse-supplied argument. addArg calls this as its last step.
	 */
	public void refocus()
	{
		if (m_LastNumericField != null)
		{
			m_LastNumericField.requestFocus();
		}
	}

	// -----------------------------

	// ----------------------

	/**
	 * locks the X coordinate (XnotY) or the Y coordinate to v
	 */

	public void lockXY(double v, boolean XnotY)
	{
		// A lock stays until unlockXY. Both axes can be locked at once, and then applyLockXY
		// produces the single locked point unless a rule or Shift overrides it.
		if (XnotY)
		{
			m_LockX = true;
			m_LockedX = v;
		}
		else
		{
			m_LockY = true;
			m_LockedY = v;
		}
	}

	public void lockX(double x)
	{
		m_LockX = true;
		m_LockedX = x;
	}

	public void lockY(double y)
	{
		m_LockY = true;
		m_LockedY = y;
	}

	// -------------------------------

	public Point2d getLastPoint()
	{
		return lastPoint;
	}

	public void setLastPoint(Point2d p)
	{
		lastPoint = p;
	}

	public double getLastAngle()
	{
		return lastAngle;
	}

	// -------------------------------

	public Point2d applyLockXY(InputEvent e, Point2d p)
	{
		Point2d locked = null;
		if (m_MatchingRule != null)
		{
			locked = m_MatchingRule.applyLockXY(e, p);
		}
		else if (m_PartialMatchingRule != null)
		{
			locked = m_PartialMatchingRule.applyLockXY(e, p);
		}
		if (locked != null)
		{
			return locked;
		}

		double x = p.x;
		double y = p.y;

		if (m_LockX)
		{
			x = m_LockedX;
		}

		if (m_LockY)
		{
			y = m_LockedY;
		}

		// Example: lastPoint (0,0) with input (5,2) gives (5,0), because |dx| 5 beats |dy| 2. A
		// tie such as (3,3) falls to the else branch and gives (0,3). Shift runs after the locks,
		// so it can override a locked coordinate.
		if (e.isShiftDown())
		{
			double dx = x - lastPoint.x;
			double dy = y - lastPoint.y;
			if (Math.abs(dx) > Math.abs(dy))
			{
				y = lastPoint.y;
			}
			else
			{
				x = lastPoint.x;
			}
		}

		return new Point2d(x, y);
	}

	public void unlockXY()
	{
		m_LockX = false;
		m_LockY = false;
	}

	// --------------------------

	public Object calcAutoClickKey()
	{
		String key = "";
		for (Rule rule : getRules())
		{
			key += rule.getClass().getName();
		}
		LinkedList<DraftArgument> args = getActualArgs();
		for (DraftArgument arg : args)
		{
			if (!arg.tentative)
			{
				Command command = arg.getSource();
				if (command != null)
				{
					key += command.getClass().getName();
				}
			}
		}
		return key;
	}

	/**
	 * Names a kind for display. An exact case in the switch names a value type, and the shape-bit
	 * tests after it overwrite that name, the last test that applies winning. For example, 0xA01
	 * reports Circle.
	 */
	private String kindToString(int kind)
	{
		String s = "0x" + Integer.toHexString(kind);
		switch (kind)
		{
		case 7:
			s = "Angle";
			break;
		case 1:
			s = "Point";
			break;
		case 8:
			s = "Arc Angle";
			break;
		case 3:
			s = "Diameter";
			break;
		case 2:
			s = "Radius";
			break;
		case 4:
			s = "Length";
			break;
		}

		if ((kind & 0xd) != 0)
			s = "Object";
		if ((kind & 0x200) != 0)
			s = "Line";
		if ((kind & 0x400) != 0)
			s = "Arc";
		if ((kind & 0x800) != 0)
			s = "Circle";

		return s;
	}

	public LinkedList<DraftCommand> getActions()
	{
		return m_Commands;
	}

	/**
	 * Opens a bracket of argument changes. Brackets nest, and only the outermost
	 * endChangeArguments runs updateArguments. A depth above 10 is reported with the caller frames
	 * as a likely unbalanced begin, but is otherwise accepted.
	 */
	public void beginChangeArguments()
	{
		m_ArgumentsBeingChanged++;
		if (m_ArgumentsBeingChanged > 10)
		{
			StackTraceElement[] ste =
				Thread.currentThread().getStackTrace();
			System.err.println(
				"DratfRuleSolver.beginChangeArguments BUG ");
			System.out.println("  " + ste[2]);
			System.out.println("  " + ste[3]);
			System.out.println("  " + ste[4]);
			System.out.println("  " + ste[5]);
			System.out.println("  " + ste[6]);
		}
	}

	/**
	 * Turns the missing arguments into the m_Enabled matrix, then enables each command whose
	 * argument type getEnabled finds there. A missing argument with shape bits marks only those
	 * bits' rows. Example: a missing 0x201 enables a line-pick command but not one of plain kind
	 * 1.
	 */
	private void enableMissingArguments() // iterate over missing args
	{
		// first run through the missing arguments and determine those
		// still missing

		for (int i = 0; i < m_Enabled.length; i++)
		{ // clear matrix
			for (int j = 0; j < m_Enabled[i].length; j++)
			{
				m_Enabled[i][j] = false;
			}
		}

		for (Argument missing : getMissingArgs())
		{
			int kind = missing.getKind();
			int type = kind & 0xf;
			if ((kind & 0xf00) == 0)
			{
				m_Enabled[0][type] = true;
			}

			if ((kind & 0xf00 & 0x200) != 0)
			{
				m_Enabled[1][type] = true;
			}
			if ((kind & 0xf00 & 0x400) != 0)
			{
				m_Enabled[2][type] = true;
			}
			if ((kind & 0xf00 & 0x800) != 0)
			{
				m_Enabled[3][type] = true;
			}
			if ((kind & 0xf00 & 0x100) != 0)
			{
				m_Enabled[4][type] = true;
			}
		}

		boolean any = false;
		for (Iterator<DraftCommand> i = m_Commands.iterator(); i.hasNext();)
		{
			DraftCommand cmd = i.next();

			boolean enabled = getEnabled(cmd.getArgType());
			any |= enabled;
			cmd.setEnabled(enabled);
		}
		// When no command fits, the selection command takes over, unless it is already current.
		// When some command fits but the current one is a disabled DraftCommand, doAutoClick picks
		// a suitable one.
		if (!any && m_Document.getCommand() != m_SelectionCommand)
		{
			m_Document.selectCommand(m_SelectionCommand);
		}
		else if (any && m_Document.getCommand() instanceof DraftCommand && !m_Document.getCommand().isEnabled())
			doAutoClick(); // the active snap no longer fits the missing arguments

		m_NumericEntryHandler.enableFields();
	}

	private void printActiveRules()
	{
		System.out.print("RULES:  ");
		for (Rule rule : m_Rules)
		{
			System.out.print(rule.getClass().getSimpleName() + " ");
			System.out.print("(");
			if (rule.formalArguments != null)
			{
				for (Argument arg : rule.formalArguments)
				{
					System.out.print(arg + " ");
				}
			}
			System.out.print(")");
		}
		System.out.println();
		System.out.print("MISSING: ");
		for (Argument arg : getMissingArgs())
		{
			System.out.print(arg + " ");
		}
		System.out.println();
		System.out.print("ACTUAL:  ");
		for (Argument arg : getActualArgs())
		{
			System.out.print(arg + " ");
		}
		System.out.println();
	}

	/**
	 * Runs at the end of every outermost argument change. A newly found full match has the tool
	 * options cleared and is restarted before being solved, so it carries no state over from
	 * earlier input. The solve is tentative while any actual argument is tentative, and reActivate
	 * follows only a definite solve. An active rule set is required, because getOptions is called
	 * on it unchecked.
	 */
	public void updateArguments()
	{
		boolean DEBUG = false;
		if (DEBUG)
		{
			printActiveRules();
		}
		DraftRule nmr = findMatchingRule();
		if (nmr != m_MatchingRule && nmr != null)
		{
			m_Document.m_OptionManager.disableOptions();
			nmr.restart();
		}
		m_MatchingRule = nmr;

		boolean tentative = isTentative();
		if (m_MatchingRule != null)
		{
			// resetGet hands the rule a full fresh copy, since findMatchingRule left m_GetArgs
			// holding another rule's leftovers. With catch mode off, an absent argument now throws
			// NoSuchArgument, and the stack trace is printed.
			resetGet();
			try
			{
				m_MatchingRule.solve(tentative); // now make actual if
											 // not tentative
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if (m_MatchingRule != null && !tentative)
		{
			reactivateRuleset();
		}

		enableMissingArguments();
		m_Document.updateFeedback();

		updateGuideSystem();

		getActiveRuleSet().getOptions();
	}

	/**
	 * Errors from the guide update are printed and swallowed, so a guide failure does not abort
	 * argument handling.
	 */
	public void updateGuideSystem()
	{
		if (m_Document.m_GuideSystem != null)
		{
			try
			{
				m_Document.m_GuideSystem.updateGuide();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Closes a bracket. An extra, unbalanced end is reported and the depth is clamped at 0; since
	 * the depth is then 0, updateArguments still runs.
	 */
	public void endChangeArguments()
	{
		m_ArgumentsBeingChanged--;
		if (m_ArgumentsBeingChanged < 0)
		{
			m_ArgumentsBeingChanged = 0;
			StackTraceElement[] ste =
				Thread.currentThread().getStackTrace();
			System.err.println(
				"DratfRuleSolver.endChangeArguments BUG ");
			System.out.println("  " + ste[2]);
			System.out.println("  " + ste[3]);
			System.out.println("  " + ste[4]);
			System.out.println("  " + ste[5]);
			System.out.println("  " + ste[6]);
			System.out.println("  " + ste[7]);
		}

		if (m_ArgumentsBeingChanged == 0)
		{
			updateArguments();
		}
	}

	/**
	 * Resets the active rule set, then calls its reActivate, in that order. A rule set must be
	 * active, since neither call is guarded against null.
	 */
	public void resetRuleSet()
	{
		m_ActiveRuleSet.reset();
		m_ActiveRuleSet.reActivate();
	}

	public void reactivateRuleset()
	{
		m_ActiveRuleSet.reActivate();
	}

	/**
	 * First selects the command remembered for the current state, if any, and stops if the current
	 * command is an enabled DraftCommand. Otherwise it fires the first enabled command in
	 * m_Commands order, so PickShapeCommand wins whenever it is enabled. If no command is enabled
	 * nothing changes.
	 */
	public void doAutoClick()
	{
		Object key = calcAutoClickKey();
		Object action = m_AutoClickCache.get(key);
		if (action != null)
		{
			m_Document.selectCommand((Command) action);
		}

		Command c = m_Document.getCommand();
		if (c != null && c instanceof DraftCommand
			&& ((DraftCommand) c).isEnabled())
		{
			return;
		}

		// fall back to the first enabled command
		for (Iterator<DraftCommand> i = m_Commands.iterator(); i.hasNext();)
		{
			DraftCommand cmd = i.next();
			if (cmd.isEnabled())
			{
				cmd.actionPerformed(new ActionEvent(this,
					ActionEvent.ACTION_PERFORMED, ""));
				return;
			}
		}
	}

	/**
	 * Stores the action under the key of the current state; a null action, from an argument
	 * without a source command, is ignored. addArg calls this before adding a definite argument,
	 * so the key describes the state in which that argument was given. Example: a line tool with
	 * no arguments has key K. An end snap that supplies the first point is stored for K, and
	 * doAutoClick selects it again whenever K recurs.
	 */
	public void resetAutoClick(Action action)
	{
		if (action == null)
		{
			return;
		}
		Object key = calcAutoClickKey();
		m_AutoClickCache.put(key, action);
	}

	/**
	 * Refuses to delete when any selected shape lies on a locked layer, and asks first when some
	 * are hidden. Either refusal switches back to the select rule set. Otherwise each shape is
	 * removed from the document, then the selection is cleared and announced, and a regen is
	 * requested.
	 */
	public void deleteSelection()
	{
		ShapeSelection.ShapeLayerInfo info =
			m_Document.getSelection().getShapeInfo();
		if (info.getLocked())
		{
			String msg =
				"because they are on locked"
					+ (info.getHidden() ? " and invisible" : "")
					+ " layers.";
			m_Document.showWarningMessage(
				"Selection contains shapes that cannot be deleted\n" + msg,
				"Delete Shapes");
			m_Document.m_RuleSolver.m_SelectAction.actionPerformed(
				new ActionEvent(this, 0, ""));
			return;
		}
		// Any answer other than 0 from the confirm dialog cancels the delete.
		if (info.getHidden()
			&& m_Document.showConfirmDialog(
				"Selection contains hidden elements,\nare you sure you want to delete them?",
				"Delete Shapes",
				0) != 0)
		{
			m_Document.m_RuleSolver.m_SelectAction.actionPerformed(
				new ActionEvent(this, 0, ""));
			return;
		}

		// copy first, removing shapes changes the selection
		LinkedList list = new LinkedList();
		Iterator i = m_Document.getSelection().listIterator();
		while (i.hasNext())
		{
			list.add(i.next());
		}
		ListIterator shapeIter = list.listIterator();
		while (shapeIter.hasNext())
		{
			DraftShape shape = (DraftShape) shapeIter.next();
			m_Document.remove(shape);
		}
		m_Document.getSelection().clear();
		m_Document.getSelection().fireSelectionChangedEvent();
		m_Document.causeRegen();
	}

	public Point2d getOrigin()
	{
		return m_Origin;
	}

	public void setOrigin(Point2d origin)
	{
		m_Origin = origin;
	}

	/**
	 * Answers from the matrix that enableMissingArguments fills. A kind without shape bits needs
	 * its value type in row 0. A shape kind needs its type in the row of at least one of its own
	 * bits. Example: after a missing 0x201, kind 0x601 is enabled through the line row, while kind
	 * 1 is not.
	 */
	public boolean getEnabled(int kind)
	{
		int type = kind & 0xf;
		if ((kind & 0xf00) == 0)
		{
			return m_Enabled[0][type];
		}
		if (m_Enabled[1][type] && (kind & 0x200) != 0
			|| m_Enabled[2][type] && (kind & 0x400) != 0
			|| m_Enabled[3][type] && (kind & 0x800) != 0
			|| m_Enabled[4][type] && (kind & 0x100) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Highlights every shape picked by an actual argument. The full match, or failing that the
	 * partial match, then paints its own feedback on top.
	 */
	public void paint(Graphics2D g, DocumentView view)
	{
		for (Argument arg : getActualArgs())
		{
			if (arg.value instanceof PickRecord)
			{
				DraftShape shape = ((PickRecord) arg.value).pickedShape;
				if (shape != null)
				{
					shape.paint(g, RenderContext.AS_HILITED, null);
				}
			}
		}
		if (m_MatchingRule != null)
		{
			m_MatchingRule.paint(g, view);
		}
		else if (m_PartialMatchingRule != null)
		{
			m_PartialMatchingRule.paint(g, view);
		}
	}

	public DraftRule getMatchinRule()
	{
		return m_MatchingRule;
	}

	/**
	 * Drops the first tentative argument of exactly the same kind, shape bits included, so a new
	 * argument replaces the previewed one. Definite arguments of that kind stay.
	 */
	private void removeTentative(DraftArgument a)
	{
		for (DraftArgument arg : getActualArgs())
		{
			if (arg.kind == a.kind && arg.tentative)
			{
				removeActualArg(arg);
				return;
			}
		}
	}

	/**
	 * Iterates a copy, because removeActualArg changes the list being scanned.
	 */
	public void removeTentativeArgs()
	{
		LinkedList<DraftArgument> args =
			(LinkedList<DraftArgument>) getActualArgs().clone();
		for (DraftArgument arg : args)
		{
			if (arg.tentative)
			{
				removeActualArg(arg);
			}
		}
	}

	// ----------------------------------------------

	/**
	 * 
	 * SHORTCUT ACTIONS
	 * 
	 */

	public AbstractAction m_SelectAllAction;

	public DraftAction m_PolySplitAction;
	public DraftAction m_PolyPlusAction;
	public DraftAction m_PolyMinusAction;

	public DraftAction m_DeleteAction;
	public DraftAction m_DeleteAction2;
	public DraftAction m_CopyAction;
	public DraftAction m_CopyOneAction;
	public DraftAction m_CutAction;
	public Action m_CutMenuAction;
	public Action m_CopyMenuAction;
	public Action m_PasteMenuAction;
	public DraftAction m_PasteAction;
	public DraftAction m_PasteOneAction;
	public DraftAction m_PasteDropAction;
	public DraftAction m_PasteOnLineAction;
	public DraftAction m_PasteOnArcAction;
	public DraftAction m_PasteOnGridAction;
	public DraftAction m_GroupItemsAction;
	public DraftAction m_MoveToCurrentLayerAction;
	public DraftAction m_EditGroupAction;
	public DraftAction m_ExitGroupAction;
	public DraftAction m_ExitAllGroupsAction;
	public DraftAction m_UngroupItemsAction;

	public DraftAction m_StretchHandleAction;
	public DraftAction m_PointmirrorAction;
	public DraftAction m_LineMirrorAction;
	public DraftAction m_RescaleAction;
	public DraftAction textAction;
	public RuleSet m_SelectAction;
	public DraftAction m_RotateAction;
	public DraftAction originAction;
	public DraftAction m_MoveAction;
	public DragRule m_DragRule;
	public DraftAction m_DragAction;
	public RotateSelectionRule m_RotateSelectionRule;
	public DraftAction m_RotateSelectionAction;
	public StretchSelectionRule m_StretchSelectionRule;
	public DraftAction m_StretchSelectionAction;
	public SetRotationCenterRule m_SetRotationCenterRule;
	public DraftAction m_SetRotationCenterAction;
	public DraftAction m_LineAction;
	public DraftAction m_EllipseArc1Action;
	public DraftAction m_Ellipse1Action;
	public DraftAction m_Circle1Action;
	public DraftAction m_Circle2Action;
	public DraftAction m_Circle3Action;
	public DraftAction m_CircleGuide1Action;
	public DraftAction m_Circleguide2Action;
	public DraftAction m_CircleGuide3Action;
	public DraftAction m_RectangleAction;
	public DraftAction m_Arc1Action;
	public DraftAction m_Arc3Action;
	public DraftAction m_ChamferAction;
	public DraftAction m_RadiusFilletAction;
	public DraftAction m_DimensionLengthAction;
	public DraftAction m_DimensionLength2Action;
	public DraftAction m_DimensionLength3Action;
	public DraftAction m_DimensionAngleAction;
	public DraftAction m_DimensionDiameterAction1;
	public DraftAction m_DimensionDiameterAction2;
	public DraftAction m_DimensionRadiusAction1;
	public DraftAction m_DimensionRadiusAction2;
	public DraftAction m_PolygonAction;
	public DraftAction m_RefmarkAction;
	public DraftAction m_Refmarkdiv2Action;
	public DraftAction m_RefmarkdivnAction;
	public DraftAction m_RefmarkArcAction;
	public DraftAction m_RefmarkCircleAction;
	public DraftAction m_RefmarkrectAction;
	public DraftAction m_FreeguideAction;
	public DraftAction m_VerticalguideAction;
	public DraftAction m_HorizontalguideAction;
	public DraftAction m_HatchAction;
	public DraftAction m_PolylineAction1;
	public DraftAction m_SplineAction1;
	public DraftAction polylineAction2;
	public DraftAction m_TrimAction;
	public DraftAction m_SplitAction;
	public DraftAction m_RepoDrawOverAction;
	public DraftAction m_SetGridOrigin;

	//
	// internal actions
	//

	public DraftArgument m_OnCrossAction;

	public Action m_ExplodeAction;
	public Action m_JoinAction;

	// snap commands

	public DraftCommand m_NoSnapCommand;
	public DraftCommand m_SnapEndCommand;
	public DraftCommand m_SnapRefCommand;
	public DraftCommand m_SnapGridCommand;
	public DraftCommand m_SnapIntersectionCommand;
	public DraftCommand m_SnapVIntersectionCommand;
	public DraftCommand m_SnapCenterCommand;
	public DraftCommand m_SnapTangentToCommand;
	public DraftCommand m_SnapParallelCommand;
	public DraftCommand m_SnapExtendsToCommand;
	public DraftCommand m_SnapOrthogonalToCommand;
	public DraftCommand m_PickShapeCommand;

	public StretchHandleRule m_StretchHandleRule;

	public JMenu m_AlignMenu;
	public JMenu m_ArrangeMenu;

	// --------------------------

	public DraftRuleSolver(DraftDocument document)
	{
		// Only stores the document and hooks guide updates. Rules, commands and actions come from
		// init, so argument handling must wait until init has run.
		m_Document = document;

		// Whenever the document's active command changes, the guide system, if present, refreshes.
		// Unlike in updateGuideSystem, errors here are not caught.
		document.getActiveCommandVariable().addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent ce)
			{
				if (document.m_GuideSystem != null)
				{
					document.m_GuideSystem.updateGuide();
				}
			}
		});
	}

	// --------------------------
	private Point2d lastPoint = new Point2d();
	/**
	 * lastPoint and lastAngle hold the value of the latest definite argument of kind 1 and kind 7.
	 * applyLockXY, copy and paste use lastPoint as their reference.
	 */
	private double lastAngle = 0;

	/**
	 * Main entry for new input; it belongs inside a change bracket. An argument whose kind nothing
	 * is missing is dropped silently. Otherwise it replaces a tentative argument of the same kind.
	 * For a definite argument, resetAutoClick records the command against the old state before
	 * adding, and doAutoClick looks up the new state after.
	 */
	public void addArg(DraftArgument arg)
	{
		if (m_ArgumentsBeingChanged == 0)
		{
			StackTraceElement ste = Thread.currentThread().getStackTrace()[2];
			System.err.println(
				"DratfRuleSolver.DratfRuleSolver.addArg BUG "
					+ ste.getFileName() + ":" + ste.getLineNumber());
		}

		if (!getEnabled(arg.getKind()))
		{
			return;
		}

		removeTentative(arg);

		if (!arg.tentative)
		{
			resetAutoClick(arg.getSource());
		}

		addActualArg(arg);

		if (!arg.tentative)
		{
			doAutoClick();
		}

		if (!arg.tentative)
		{
			// a definite argument makes all earlier ones definite
			for (Argument t : getActualArgs())
			{
				t.tentative = false;
			}
			// Only an exact kind 1 updates lastPoint. A shape pick carries shape bits and a pick
			// record as its value, so it leaves lastPoint alone.
			if (arg.kind == 1)
			{
				lastPoint = (Point2d) arg.getValue();
			}
			if (arg.kind == 7)
			{
				lastAngle = (Double) arg.getValue();
			}
		}

		refocus();
	}

	//------------------------------------------------------

	public final void resetGet()
	{
		m_GetArgs = (LinkedList<DraftArgument>) getActualArgs().clone();
	}

	// ------------------------------------------------------

	public boolean isTentative()
	{
		for (Argument arg : getActualArgs())
		{
			if (arg.tentative)
			{
				return true;
			}
		}
		return false;
	}

	// -------------------------------------------------------

	public void addChangeListener(ChangeListener c)
	{
		m_ChangeListeners.add(c);
	}

	// ----------------------------------------------------

	public void clearRules()
	{
		m_Rules.clear();
	}

	// ----------------------------------------------

	private void copySelection()
	{
		ShapeTransferHandler th =
			(ShapeTransferHandler) m_Document.getDataTransferHandler();
		Point2d origin = m_Document.m_RuleSolver.getLastPoint();
		Transform2d transform =
			TransformFactory.getTranslateInstance(-origin.x, -origin.y);
		m_Document.getClipboard().setContents(
			th.createTransferable(transform),
			null);
	}

	private void doCopy()
	{
		copySelection();
		m_Document.markDirty("Copy");
	}

	/**
	 * Copies before deleting, because deleteSelection empties the selection. If the delete is
	 * refused for locked or hidden shapes, the copy has still been made and the change is still
	 * marked dirty.
	 */
	private void doCut()
	{
		copySelection();
		deleteSelection();
		m_Document.markDirty("Cut");
	}

	/**
	 * After the import the select rule set is activated.
	 */
	private void doPaste()
	{
		Point2d origin = m_Document.m_RuleSolver.getLastPoint();
		Transform2d tform =
			TransformFactory.getTranslateInstance(origin.x, origin.y);

		ShapeTransferHandler th =
			(ShapeTransferHandler) m_Document.getDataTransferHandler();

		th.importData(
			m_Document.getClipboard().getContents(null),
			tform,
			null);
		m_Document.markDirty("Paste");
		m_SelectAction.actionPerformed(
			new ActionEvent(this, 0, ""));
	}

	// --------------------------------------------------------------------------

	private void doDelete()
	{
		deleteSelection();
		m_Document.markDirty("Delete");
	}

	// --------------------------------------------------------------------------

	// ----------------------------------------------

	private ShapeGroup findContainingGroup(DraftShape shape)
	{
		return m_Document.getShapeSpace().getRootGroup().findParent(shape);
	}

	/**
	 * Returns the selected shape only when exactly one shape is selected and it is a group;
	 * otherwise returns null.
	 */
	private ShapeGroup findSelectedGroup()
	{
		ShapeSelection selection = m_Document.getSelection();
		if (selection.size() != 1)
			return null;
		DraftShape shape = (DraftShape) selection.get(0);
		if (!shape.isGroup())
			return null;
		return (ShapeGroup) shape;
	}

	class MenuItem extends JMenuItem implements ActionListener
	{
		LineStyle lineStyle;

		public void actionPerformed(ActionEvent e)
		{
		}
	}

	/**
	 * Builds everything that needs the document: the align and arrange menus, the numeric entry
	 * handler, the snap and pick commands, and a rule set or action for each tool. The order of
	 * m_Commands fixes the auto-click fallback. The selection command that enableMissingArguments
	 * relies on is created last.
	 */
	public void init()
	{

		m_AlignMenu = new JMenu("Align");
		// Each action is stored in its public field and added to the menu in one expression; the
		// two Center entries differ only in their AlignType.
		m_AlignMenu.add(
			m_AlignLeftAction =
				new AlignAction("Left", AlignAction.AlignType.LEFT, m_Document));
		m_AlignMenu.add(
			m_AlignHCenterAction =
				new AlignAction("Center", AlignAction.AlignType.H_CENTER, m_Document));
		m_AlignMenu.add(
			m_AlignRightAction =
				new AlignAction("Right", AlignAction.AlignType.RIGHT, m_Document));
		m_AlignMenu.addSeparator();
		m_AlignMenu.add(
			m_AlignTopAction = new AlignAction("Top", AlignAction.AlignType.TOP, m_Document));
		m_AlignMenu.add(
			m_AlignVCenterAction =
				new AlignAction("Center", AlignAction.AlignType.V_CENTER, m_Document));
		m_AlignMenu.add(
			m_AlignBottomAction =
				new AlignAction("Bottom", AlignAction.AlignType.BOTTOM, m_Document));

		// --------------
		m_ArrangeMenu = new JMenu("Arrange");
		m_ArrangeMenu.add(
			m_SendToBackAction =
				ArrangeAction.getSendToBackAction("Send To Back", m_Document));
		m_ArrangeMenu.add(
			m_SendBackwardAction =
				ArrangeAction.getSendBackwardAction("Send Backward", m_Document));
		m_ArrangeMenu.add(
			m_SendForwardAction =
				ArrangeAction.getSendForwardAction("Send Forward", m_Document));
		m_ArrangeMenu.add(
			m_SendToFrontAction =
				ArrangeAction.getSendToFrontAction("Send To Front", m_Document));

		// -----------------------------------------

		m_NumericEntryHandler = new NumericEntryHandler(m_Document, this);

		//
		// COMMANDS
		//

		m_Commands.add(
			m_PickShapeCommand =
				new PickShapeCommand(m_Document));
		// Registration order matters: doAutoClick falls back to the first enabled command in this
		// list, which starts with the pick command above.
		m_Commands.add(m_SnapEndCommand = new SnapEndCommand(m_Document));
		m_Commands.add(m_NoSnapCommand = new SnapNotCommand(m_Document));
		m_Commands.add(
			m_SnapGridCommand = new SnapGridCommand(m_Document));
		m_Commands.add(m_SnapRefCommand = new SnapRefCommand(m_Document));
		m_Commands.add(
			m_SnapIntersectionCommand =
				new SnapIntersectionCommand(m_Document));
		m_Commands.add(
			m_SnapVIntersectionCommand =
				new SnapVIntersectionCommand(m_Document));
		m_Commands.add(
			m_SnapCenterCommand = new SnapCenterCommand(m_Document));
		m_Commands.add(
			m_SnapTangentToCommand = new TangentToCommand(m_Document));
		m_Commands.add(
			m_SnapParallelCommand = new ParallelCommand(m_Document));
		m_Commands.add(
			m_SnapExtendsToCommand = new ExtendsToCommand(m_Document));
		m_Commands.add(
			m_SnapOrthogonalToCommand =
				new OrthogonalToCommand(m_Document));

		/**
		 * 
		 * ACTIONS
		 * 
		 */

		m_StretchHandleAction = new RuleSet(m_Document, "select", false)
			{
				{
					addRulex(m_StretchHandleRule = new StretchHandleRule());
				}

				// updateArguments calls reActivate after a definite solve. This override starts
				// the select rule set instead, so each completed handle stretch leads back to
				// selection.
				public void reActivate()
				{
					m_SelectAction.onAction();
				}
			};

		m_DragAction = new RuleSet(m_Document, "move", false)
			{
				{
					addRulex(m_DragRule = new DragRule());
				}
			};

		m_RotateSelectionAction = new RuleSet(m_Document, "move", false)
			{
				{
					addRulex(
						m_RotateSelectionRule = new RotateSelectionRule());
				}
			};

		m_SetRotationCenterAction = new RuleSet(m_Document, "move", false)
			{
				{
					addRulex(
						m_SetRotationCenterRule =
							new SetRotationCenterRule());
				}
			};

		m_StretchSelectionAction = new RuleSet(m_Document, "move", false)
			{
				{
					addRulex(
						m_StretchSelectionRule = new StretchSelectionRule());
				}
			};

		m_MoveAction = new RuleSet(m_Document, "move", false)
			{

				{
					addRulex(new MoveRule1());
					addRulex(new MoveRule2());
				}

				// The cursor is loaded when the rule set is built, with its hot spot at (1,1), and
				// setCursor applies it to the view.
				private Cursor cursor =
					PartFactory.loadCursor(
						Icons.class,
						"movecursor.gif",
						new Point(1, 1));

				public boolean setCursor(DocumentView view)
				{
					view.setCursor(cursor);
					return true;
				}
			};

		new OnSelectedEnabler(m_MoveAction, m_Document);

		m_RescaleAction = new RuleSet(m_Document, "rescale", false)
			{

				{
					addRulex(new RescaleRule1());
					addRulex(new RescaleRule2());
					addRulex(new RescaleRule3());
				}
			};

		new OnSelectedEnabler(m_RescaleAction, m_Document);

		m_PointmirrorAction = new RuleSet(m_Document, "pointmirror", false)
			{

				{
					addRulex(new PointMirrorRule());

				}
			};

		new OnSelectedEnabler(m_PointmirrorAction, m_Document);

		m_LineMirrorAction = new RuleSet(m_Document, "linemirror", false)
			{

				{
					addRulex(new LineMirrorRule());
				}
			};

		new OnSelectedEnabler(m_LineMirrorAction, m_Document);

		m_RotateAction = new RuleSet(m_Document, "rotate", false)
			{

				{
					addRulex(new RotateRule1());
					addRulex(new RotateRule2());
				}

				private Cursor cursor =
					PartFactory.loadCursor(
						Icons.class,
						"rotatecursor.gif",
						new Point(1, 1));

				public boolean setCursor(DocumentView view)
				{
					view.setCursor(cursor);
					return true;
				}
			};

		new OnSelectedEnabler(m_RotateAction, m_Document);

		m_SelectAction = new RuleSet(m_Document, "select", false)
			{
				// Each activation adds a StretchSelectionRule2 and re-evaluates the arguments
				// right away, so the commands that rule needs become enabled.
				public void doOnAction()
				{
					addRule(new StretchSelectionRule2());
					updateArguments();
				}
			};

		// line action

		m_LineAction = new RuleSet(m_Document, "line", true)
			{

				{
					// Rules are tried in this order: the first to take every argument is the
					// partial match and the last full match wins. Reordering therefore changes
					// which rule completes a line.
					addRulex(new LineRule1());
					addRulex(new LineRule2());
					addRulex(new LineRule3());
					addRulex(new LineRule4());
					addRulex(new LineRule5_1());
					addRulex(new LineRule5_2());
					addRulex(new LineRule6_1());
					addRulex(new LineRule6_2());
					addRulex(new LineRule6_3());
					addRulex(new LineRule7());

					addRulex(new LineRule8());
					addRulex(new LineRule10_1());
					addRulex(new LineRule10_2());
				}
			};

		// ellipse
		m_EllipseArc1Action = new RuleSet(m_Document, "ellipsearc1", true)
			{

				{
					addRulex(new EllipseArcRule1(false));
				}
			};

		// ellipse
		m_Ellipse1Action = new RuleSet(m_Document, "ellipse1", true)
			{

				{
					addRulex(new EllipseRule1(false));
				}
			};

		// circle

		m_Circle1Action = new RuleSet(m_Document, "circ1", true)
			{

				{
					addRulex(new CircleRule1(false));
					addRulex(new CircleRule2(false));
					addRulex(new CircleRule3(false));
					addRulex(new CircleRule5(false));

					addRulex(new CircleRule7_1(false));
					addRulex(new CircleRule7_2(false));
					addRulex(new CircleRule7_3(false));
				}
			};

		m_CircleGuide1Action = new RuleSet(m_Document, "circguide1", true)
			{

				{
					// The guide variants reuse the circle rules from the set above; only the
					// constructor flag differs.
					addRulex(new CircleRule1(true));
					addRulex(new CircleRule2(true));
					addRulex(new CircleRule3(true));
					addRulex(new CircleRule5(true));

					addRulex(new CircleRule7_1(true));
					addRulex(new CircleRule7_2(true));
					addRulex(new CircleRule7_3(true));
				}
			};

		m_CircleGuide3Action = new RuleSet(m_Document, "circguide2", true)
			{
				{
					addRulex(new CircleRule6(true));
				}
			};

		m_Circle3Action = new RuleSet(m_Document, "circ2", true)
			{
				{
					addRulex(new CircleRule6(false));
				}
			};

		m_Circleguide2Action = new RuleSet(m_Document, "circguide3", true)
			{

				{
					addRulex(new CircleRule4(true));
				}
			};

		m_Circle2Action = new RuleSet(m_Document, "circ3", true)
			{

				{
					addRulex(new CircleRule4(false));
				}
			};

		// rectangle

		m_RectangleAction = new RuleSet(m_Document, "rect", true)
			{

				{
					addRulex(new RectRule1());
					addRulex(new RectRule2());
				}
			};

		// arc

		m_Arc1Action = new RuleSet(m_Document, "arc1cw", true)
			{

				{
					addRulex(new ArcRule2(true));
					addRulex(new ArcRule1());
					addRulex(new ArcRule3());
					addRulex(new ArcRule4());
					addRulex(new ArcRule5(true));
				}
			};

		m_Arc3Action = new RuleSet(m_Document, "arc3", true)
			{

				{
					addRulex(new ArcRule6());
				}
			};

		// radius fillet

		m_RadiusFilletAction = new RuleSet(m_Document, "fillet", true)
			{

				{
					addRulex(new FilletRule1());
					addRulex(new FilletRule2_1());
					addRulex(new FilletRule2_2());

					addRulex(new FilletRule3_1());
					addRulex(new FilletRule3_2());
					addRulex(new FilletRule3_3());
				}
			};

		// chamfer

		m_ChamferAction = new RuleSet(m_Document, "chamfer", true)
			{
				{
					addRulex(new ChamferRule1());
				}
			};

		// dim

		m_DimensionLengthAction = new RuleSet(m_Document, "length", true)
			{
				{
					addRulex(new LengthRule1());
					addRulex(new LengthRule2());
				}
			};

		m_DimensionLength2Action = new RuleSet(m_Document, "length2", true)
			{
				{
					addRulex(new LengthRule3());
					addRulex(new LengthRule4());
					addRulex(new LengthRule5());
				}
			};

		m_DimensionLength3Action = new RuleSet(m_Document, "length3", true)
			{
				CoordinateDimRule cdr;
				{
					addRulex(cdr = new CoordinateDimRule());
				}

				// Resetting also restarts coordinate dimensioning on the kept rule.
				// setActiveRuleSet resets only on a real switch, so coming back to this tool
				// begins afresh, while staying on it does not.
				public void reset()
				{
					super.reset();
					cdr.restartCoordinateDimensioning();
				}

				public void reActivate()
				{
					super.reActivate();
				}
			};

		m_DimensionAngleAction = new RuleSet(m_Document, "angle", true)
			{
				{
					addRulex(new AngleRule1());
					addRulex(new AngleRule2());
					addRulex(new AngleRule3());
				}
			};

		m_DimensionDiameterAction1 = new RuleSet(m_Document, "diameter1", true)
			{
				{
					addRulex(new DiameterRule4());
					addRulex(new DiameterRule5());
				}
			};

		m_DimensionDiameterAction2 = new RuleSet(m_Document, "diameter2", true)
			{
				{
					addRulex(new DiameterRule1());
					addRulex(new DiameterRule2());
					addRulex(new DiameterRule2b());
					addRulex(new DiameterRule3());
				}
			};

		m_DimensionRadiusAction1 = new RuleSet(m_Document, "radius1", true)
			{
				{
					addRulex(new RadiusRule4());
					addRulex(new RadiusRule6());
				}
			};

		m_DimensionRadiusAction2 = new RuleSet(m_Document, "radius2", true)
			{
				{
					addRulex(new RadiusRule1());
					addRulex(new RadiusRule2());
					addRulex(new RadiusRule3());
					addRulex(new RadiusRule5());
				}
			};

		// spline

		m_SplineAction1 = new PolylineRuleSet(m_Document, "spline1")
			{

				{
					// Same line rules as the line tool, without LineRule10_1 and LineRule10_2. The
					// overrides below keep the spline that the polyline hooks work on.
					addRulex(new LineRule1());
					addRulex(new LineRule2());
					addRulex(new LineRule3());
					addRulex(new LineRule4());
					addRulex(new LineRule5_1());
					addRulex(new LineRule5_2());
					addRulex(new LineRule6_1());
					addRulex(new LineRule6_2());
					addRulex(new LineRule6_3());
					addRulex(new LineRule7());
					addRulex(new LineRule8());
				}

				// actualSpline gathers the definite points. tentativeSpline is a clone of it that
				// takes the preview points and is recloned on the next tentative pass, so previews
				// never change the committed spline.
				private Spline actualSpline;
				private Spline tentativeSpline;
				private SegmentType segmentType;

				// Asks the option manager for a segment type under the key "spline", offering four
				// types. updateArguments calls this after each update, and addPoint uses the
				// answer for each point it adds.
				public void getOptions()
					{
					Object[] polyLineOptions =
						{	SegmentType.SPLINE_SEGMENT,
							SegmentType.QUADRATIC_SEGMENT,
							SegmentType.CUBIC_SEGMENT,
							SegmentType.LINEAR_SEGMENT };
					
					this.segmentType = 
							(SegmentType) m_Document.m_OptionManager.getOption("spline", this, polyLineOptions);
					}

				// Entering tentative mode reclones the committed spline, so each preview starts
				// from the definite points. While no committed spline exists, the previous
				// tentative one is kept.
				public void setTentative(boolean t)
				{
					super.setTentative(t);

					if (tentative && actualSpline != null)
					{
						tentativeSpline = (Spline) actualSpline.clone();
					}
				}

				private Spline getSpline()
				{
					return tentative ? tentativeSpline : actualSpline;
				}

				public void reset()
				{
					super.reset();
					tentativeSpline = null;
					actualSpline = null;
				}

				// Only the tentative spline is painted as feedback, in the document's new-shape
				// context.
				public void paint(Graphics2D g)
				{
					if (tentativeSpline != null)
					{
						tentativeSpline.paint(
							g,
							m_Document.getAsNewContext(),
							null);
					}
				}

				public String getShapeName()
				{
					getSpline();
					return Spline.getNameStatic();
				}

				// Starts a new spline in the slot that the current mode selects, using the
				// document's current line style.
				public void createPolyline()
				{
					if (tentative)
					{
						tentativeSpline =
							new Spline(m_Document.getLineStyle());
					}
					else
					{
						actualSpline = new Spline(m_Document.getLineStyle());
					}
				}

				public DraftShape getPolyline()
				{
					return getSpline();
				}

				// Closes the spline when asked. A definite end drops both references, so the next
				// point starts a new spline, while a tentative end keeps them. With no spline in
				// the current slot this does nothing.
				public void endPolyline(boolean close)
				{
					Spline s = getSpline();
					if (s == null)
					{
						return;
					}
					if (close)
					{
						getSpline().closePolyline();
					}
					if (!tentative)
					{
						actualSpline = null;
						tentativeSpline = null;
					}
				}

				public int getPointCount()
				{
					return getSpline().getPointCount();
				}

				public Point2d getPoint(int i)
				{
					return getSpline().getPoint(i);
				}

				public void addPoint(Point2d p)
				{
					getSpline().addPoint(p, segmentType);
				}
			};

		// polyline

		m_PolylineAction1 = new PolylineRuleSet(m_Document, "polyline1")
			{

				{
					addRulex(new LineRule1());
					addRulex(new LineRule2());
					addRulex(new LineRule3());
					addRulex(new LineRule4());
					addRulex(new LineRule5_1());
					addRulex(new LineRule5_2());
					addRulex(new LineRule6_1());
					addRulex(new LineRule6_2());
					addRulex(new LineRule6_3());
					addRulex(new LineRule7());
					addRulex(new LineRule8());
				}

				// Same actual/tentative pair as the spline tool, but with a LineShape. getOptions
				// offers nothing, and addPoint passes no segment type.
				private LineShape actualLine;
				private LineShape tentativeLine;

				public void setTentative(boolean t)
				{
					super.setTentative(t);

					if (tentative && actualLine != null)
					{
						tentativeLine = (LineShape) actualLine.clone();
					}
				}

				private LineShape getLine()
				{
					return tentative ? tentativeLine : actualLine;
				}

				public void reset()
				{
					super.reset();
					tentativeLine = null;
					actualLine = null;
				}
				
				public void getOptions()
				{}

				
				public void paint(Graphics2D g)
				{
					if (tentativeLine != null)
					{
						tentativeLine.paint(
							g,
							m_Document.getAsNewContext(),
							null);
					}
				}

				public String getShapeName()
				{
					getLine();
					return LineShape.getNameStatic();
				}

				public void createPolyline()
				{
					if (tentative)
					{
						tentativeLine =
							new LineShape(m_Document.getLineStyle());
					}
					else
					{
						actualLine = new LineShape(m_Document.getLineStyle());
					}
				}

				public DraftShape getPolyline()
				{
					return getLine();
				}

				public void endPolyline(boolean close)
				{
					LineShape s = getLine();
					if (s == null)
					{
						return;
					}
					if (close)
					{
						getLine().closePolyline();
					}
					if (!tentative)
					{
						actualLine = null;
						tentativeLine = null;
					}
				}

				public int getPointCount()
				{
					return getLine().getPointCount();
				}

				public Point2d getPoint(int i)
				{
					return getLine().getPoint(i);
				}

				public void addPoint(Point2d p)
				{
					getLine().addPoint(p);
				}
			};
		// polygon

		m_PolygonAction = new RuleSet(m_Document, "polygon", true)
			{

				{
					addRulex(new PolygonRule());
				}

				// presetNUMBEROF runs after the inherited onAction, so it comes last in the
				// activation; the divide-into-n reference mark tools below do the same.
				public void onAction()
				{
					super.onAction();
					m_NumericEntryHandler.presetNUMBEROF();
				}
			};

		// refmark

		m_RefmarkAction = new RuleSet(m_Document, "refmark", true)
			{

				{
					addRulex(new RefMarkRule1());
					addRulex(new RefMarkRule2());
				}
			};

		m_Refmarkdiv2Action = new RuleSet(m_Document, "refmarkdiv2", true)
			{

				{
					addRulex(new RefMarkDiv2());
				}
			};

		m_RefmarkdivnAction = new RuleSet(m_Document, "refmarkdivn", true)
			{

				{
					addRulex(new RefMarkDivnRule());
					addRulex(new RefMarkDivnRule2());
				}

				public void onAction()
				{
					super.onAction();
					m_NumericEntryHandler.presetNUMBEROF();
				}
			};

		m_RefmarkArcAction = new RuleSet(m_Document, "refmarkarcn", true)
			{

				{
					// Five variants of the same rule, told apart by the integer argument; the
					// circle tool below uses variant 5.
					addRulex(new RefMarkArcnRule(0));
					addRulex(new RefMarkArcnRule(1));
					addRulex(new RefMarkArcnRule(2));
					addRulex(new RefMarkArcnRule(3));
					addRulex(new RefMarkArcnRule(4));

				}

				public void onAction()
				{
					super.onAction();
					m_NumericEntryHandler.presetNUMBEROF();
				}

			};

		m_RefmarkCircleAction =
			new RuleSet(m_Document, "refmarkcirclen", true)
			{

				{
					addRulex(new RefMarkArcnRule(5));
				}

				public void onAction()
				{
					super.onAction();
					m_NumericEntryHandler.presetNUMBEROF();
				}
			};

		m_RefmarkrectAction = new RuleSet(m_Document, "refmarkrect", true)
			{

				{
					addRulex(new RefMarkRectRule());
				}
			};

		// guide

		m_FreeguideAction = new RuleSet(m_Document, "freeguide", true)
			{

				{
					addRulex(new GuideRule3());
					addRulex(new GuideRule4());
				}
			};

		m_VerticalguideAction = new RuleSet(m_Document, "verticalguide", true)
			{

				{
					addRulex(new GuideRule2());
					addRulex(new GuideRule5_1());
					addRulex(new GuideRule5_2());
					addRulex(new GuideRule6());
				}
			};

		m_HorizontalguideAction = new RuleSet(m_Document, "horizontalguide", true)
			{

				{
					addRulex(new GuideRule1());
					addRulex(new GuideRule5_1());
					addRulex(new GuideRule5_2());
					addRulex(new GuideRule6());
				}
			};

		//
		// HATCH ACTION
		//

		m_HatchAction = new DraftAction("", "hatch", null)
			{

				// Builds a single hatched area from the selected shapes with the selected fill
				// pattern; an empty selection does nothing.
				public void onAction()
				{
					if (m_Document.getSelection().isEmpty())
						return;

					HatchedArea ha =
						new HatchedArea(
							m_Document.getSelectedFillPattern(),
							AreaEngine.createArea(
								m_Document,
								m_Document.getSelection().listIterator()));

					// place the hatched area after the leading guide shapes
					// of the current layer, if there are any

					DraftShape lgs = findLastGuideShape();

					// insertAfter places the area right behind the leading guide shapes of the
					// current layer; when there are none, insertNewShape is used instead.
					if (lgs != null)
					{
						m_Document.insertAfter(
							ha,
							lgs,
							m_Document.getCurrentLayer());

					}
					else
					{
						m_Document.insertNewShape(null, ha, true, false);
					}

					m_Document.markDirty("Create Hatched Area");
				}
			};

		new OnSelectedEnabler(m_HatchAction, m_Document);

		// ----------------------------------------------------------

		m_EditGroupAction = new DraftAction("Edit Group", "activategroup", null)
			{
				// Ignores the requested state and enables the action only when exactly one group
				// is selected.
				public void setEnabled(boolean selected)
				{
					super.setEnabled(findSelectedGroup() != null);
				}

				// Entering the group clears the selection and announces the change, so no shape
				// outside the group stays selected.
				public void onAction()
				{
					ShapeGroup group = findSelectedGroup();
					if (group != null)
					{
						m_Document.getShapeSpace().setActiveGroup(group);
						m_Document.getSelection().clear();
						m_Document.getSelection().fireSelectionChangedEvent();
						m_Document.causeRegen();
					}
				}
			};

		new OnSelectedEnabler(m_EditGroupAction, m_Document);

		// ----------------------------------------------------------

		m_ExitGroupAction = new DraftAction("Exit Group", "popgroup", null)
			{
				// Makes the group containing the active group the active one; when no containing
				// group is found, nothing changes.
				public void onAction()
				{
					ShapeGroup group =
						findContainingGroup(
							m_Document.getShapeSpace().getActiveGroup());
					if (group != null)
					{
						m_Document.getShapeSpace().setActiveGroup(group);
						m_Document.getSelection().clear();
						m_Document.causeRegen();
					}
				}

				// Enabled only while a group other than the root is active, whatever state was
				// requested.
				public void setEnabled(boolean selected)
				{
					super.setEnabled(
						m_Document.getShapeSpace().getActiveGroup()
							!= m_Document.getShapeSpace().getRootGroup());
				}
			};
		new OnSelectedEnabler(m_ExitGroupAction, m_Document);

		// ----------------------------------------------------------

		m_ExitAllGroupsAction =
			new DraftAction("Exit All Groups", "popgroup", null)
				{
					// Climbs one level per pass until no containing group is found, clearing the
					// selection and requesting a regen at each level.
					public void onAction()
					{
						ShapeGroup group;
						while ((group =
							findContainingGroup(
								m_Document.getShapeSpace().getActiveGroup()))
							!= null)
						{
							m_Document.getShapeSpace().setActiveGroup(group);
							m_Document.getSelection().clear();
							m_Document.causeRegen();
						}
					}

					public void setEnabled(boolean selected)
					{
						super.setEnabled(
							m_Document.getShapeSpace().getActiveGroup()
								!= m_Document.getShapeSpace().getRootGroup());
					}
				};
		new OnSelectedEnabler(m_ExitAllGroupsAction, m_Document);

		// ---------------------------------------------------------------

		m_MoveToCurrentLayerAction =
			new ActOnSelectionAction("Move To Current Layer", "tolayer", m_Document)
				{
					// Moves each selected shape to the current layer, then clears the selection.
					public void actionPerformed(ActionEvent ae)
					{
						ShapeSelection selection = m_Document.getSelection();
						Layer layer = m_Document.getCurrentLayer();
						Iterator i = selection.listIterator();
						while (i.hasNext())
						{
							DraftShape shape = (DraftShape) i.next();
							shape.moveToLayer(layer);
						}
						m_Document.getSelection().clear();
						m_Document.markDirty("Move To Current Layer");
					}
				};

		// ------------------------------------------------------------------------------

		KeyStroke groupShortcutKey =
			KeyStroke.getKeyStroke(KeyEvent.VK_G, Application.getMenuShortcutKeyMask());

		m_GroupItemsAction =
			new ActOnSelectionAction("Group Selected Items", "group", m_Document,
				groupShortcutKey)
				{
					// Reference marks among the selected shapes give the group's reference points;
					// without any, the four corners of the selection's bounding box are used. The
					// group is inserted first. Each shape is then removed from the document and
					// added to the group, which ends up as the only selected shape.
					public void actionPerformed(ActionEvent ae)
					{
						ShapeSelection selection = m_Document.getSelection();

						LinkedList refs = new LinkedList();

						// shapes is a separate list, so the later remove-and-add loop does not run
						// over the live selection.
						LinkedList shapes = new LinkedList();
						Iterator i = selection.listIterator();
						
						while (i.hasNext())
						{
							DraftShape shape = (DraftShape) i.next();
							shapes.add(shape);
							
							if (shape instanceof ReferenceMark)
							{
								refs.add(new Point2d(((ReferenceMark) shape).getPoint()));
							}
						}
						
						// without reference marks the extents of the selection are used

						if (refs.isEmpty())
						{
							// use extents of selections
							Transform2d utf = m_Document.getCoordinateSystem().getToUCSTransform();

							Rectangle2d xr = new Rectangle2d();

							Iterator shapeIter = selection.listIterator();

							while (shapeIter.hasNext())
							{
								DraftShape shape =
									(DraftShape) shapeIter.next();
								shape.getExtents(utf, false); 
								Rectangle2d xs = new Rectangle2d();
								// Extents are taken in the user coordinate system so the box
								// follows its axes; its corners then go back to world coordinates,
								// so in a rotated system the four points form a rotated rectangle.
								xr = xr.union(shape.getExtents(utf, false)); // ucs
							}

							// convert these extents to points in the wcs system as refs

							Transform2d wtf = m_Document.getCoordinateSystem().getToWCSTransform();

							// Corners are listed in order around the box: (x1,y1), (x1,y2),
							// (x2,y2), (x2,y1).
							Point2d rp1 = wtf.transform(new Point2d(xr.x1, xr.y1));
							Point2d rp2 = wtf.transform(new Point2d(xr.x1, xr.y2));
							Point2d rp3 = wtf.transform(new Point2d(xr.x2, xr.y2));
							Point2d rp4 = wtf.transform(new Point2d(xr.x2, xr.y1));

							refs.add(rp1);
							refs.add(rp2);
							refs.add(rp3);
							refs.add(rp4);
						}
						

						ShapeGroup group = new ShapeGroup(refs);

						m_Document.insertNewShape(
							null,
							group,
							false,
							false);
						
						Iterator shapeIter = shapes.listIterator();
						while (shapeIter.hasNext())
						{
							DraftShape shape = (DraftShape) shapeIter.next();
							m_Document.remove(shape);
							group.add(shape);
						}

						m_Document.getSelection().clear();
						
						m_Document.getSelection().add(group);
						m_Document.getSelection().fireSelectionChangedEvent();
						m_Document.markDirty("Group");
					}
				};

		KeyStroke ungroupShortcutKey =
			KeyStroke.getKeyStroke(KeyEvent.VK_U, Application.getMenuShortcutKeyMask());

		m_UngroupItemsAction =
			new ActOnSelectionAction("Ungroup", "ungroup", m_Document, ungroupShortcutKey)
				{
					// Only ShapeGroup members of the selection are ungrouped, and other selected
					// shapes end up unselected. Each group is taken out of its container, and its
					// children move into that container and into the selection, so the result
					// selects exactly the released children.
					public void actionPerformed(ActionEvent ae)
					{
						ShapeSelection selection = m_Document.getSelection();
						LinkedList groups = new LinkedList();
						Iterator i = selection.listIterator();
						while (i.hasNext())
						{
							DraftShape shape = (DraftShape) i.next();
							if (shape instanceof ShapeGroup)
								groups.add(shape);
						}

						m_Document.getSelection().clear();

						Iterator groupIter = groups.listIterator();
						while (groupIter.hasNext())
						{
							ShapeGroup group = (ShapeGroup) groupIter.next();
			
							ShapeGroup container = findContainingGroup(group);
			
							// When this throws, groups handled earlier in the loop stay dissolved.
							if (!container.remove(group))
							{
								throw new RuntimeException(
									"failed to remove the group being ungrouped from the parent group");
							}
			
							Iterator j = group.iterator();
							while (j.hasNext())
							{
								DraftShape shape = (DraftShape) j.next();
								selection.add(shape);
								container.add(shape);
							}
						}

						selection.fireSelectionChangedEvent();
						m_Document.causeRegen();
						m_Document.markDirty("Ungroup");
					}
				};

		// ----------------------------------------------------------------

		m_CopyAction = new DraftAction("Copy")
			{
				{
					putValue(
						AbstractAction.SMALL_ICON,
						Application.getNullIcon());
					putValue(
						AbstractAction.ACCELERATOR_KEY,
						m_Document.getCopyShortcut());
				}

				public void actionPerformed(ActionEvent ae)
				{
					doCopy();
				}
			};

		new OnSelectedEnabler(m_CopyAction, m_Document);

		// ----------------------------------------------------------------

		m_DeleteAction = new DraftAction("Delete")
			{
				{
					putValue(
						AbstractAction.SMALL_ICON,
						Application.getNullIcon());
					putValue(
						AbstractAction.ACCELERATOR_KEY,
						m_Document.getDeleteShortcut());
				}

				public void actionPerformed(ActionEvent ae)
				{
					doDelete();
				}
			};

		new OnSelectedEnabler(m_DeleteAction, m_Document);

		// ----------------------------------------------------------------

		m_CutAction = new DraftAction("Cut")
			{
				{
					putValue(
						AbstractAction.SMALL_ICON,
						Application.getNullIcon());
					putValue(
						AbstractAction.ACCELERATOR_KEY,
						m_Document.getCutShortcut());
				}

				public void actionPerformed(ActionEvent ae)
				{
					doCut();
				}
			};

		new OnSelectedEnabler(m_CutAction, m_Document);

		// ----------------------------------------------------------------

		m_PasteAction = new DraftAction("Paste")
			{
				{
					putValue(
						AbstractAction.SMALL_ICON,
						Application.getNullIcon());
					putValue(
						AbstractAction.ACCELERATOR_KEY,
						m_Document.getPasteShortcut());
				}

				public void actionPerformed(ActionEvent ae)
				{
					doPaste();
				}
			};

		// Paste enablement follows the clipboard: each flavor change asks the document whether the
		// new flavors can be pasted. Until the first change, the action keeps its initial state.
		m_Document.getClipboard().addFlavorListener(new FlavorListener()
			{
				public void flavorsChanged(FlavorEvent e)
				{
					m_PasteAction.setEnabled(
						m_Document.canPaste(
							m_Document.getClipboard().getAvailableDataFlavors()));
				}
			});

		// -------------------------------------------------------
		m_DeleteAction2 = new RuleSet(m_Document, "delete", true)
			{

				{
					addRulex(new DeleteLineRule());
					addRulex(new DeleteArcRule());
					addRulex(new DeleteCircleRule());
					addRulex(new DeleteOtherRule());
				}

				// With shapes selected it deletes them at once. With nothing selected it runs as a
				// rule set, so the delete rules let the user pick shapes to delete.
				public void actionPerformed(ActionEvent ae)
				{
					if (m_Document.getSelection().isEmpty())
					{
						super.actionPerformed(ae);
					}
					else
					{
						doDelete();
					}
				}

				private Cursor cursor =
					PartFactory.loadCursor(
						Icons.class,
						"deletecursor.gif",
						new Point(7, 7));

				public boolean setCursor(DocumentView view)
				{
					view.setCursor(cursor);
					return true;
				}
			};

		m_CopyOneAction = new RuleSet(m_Document, "copy_o", false)
			{

				{
					addRulex(new CopyRule1());
				}

				// Like the handle stretch set, a completed copy hands control to the select rule
				// set instead of using the inherited reActivate.
				public void reActivate()
				{
					m_SelectAction.onAction();
				}
			};

		new OnSelectedEnabler(m_CopyOneAction, m_Document);

		m_PasteOneAction = new RuleSet(m_Document, "paste_o", false)
			{

				{
					addRulex(new PasteRule1());
				}
			};

		m_PasteDropAction = new RuleSet(m_Document, "paste_o", false)
			{

				{
					addRulex(new DropRule());
				}
			};

		m_PasteOnLineAction = new RuleSet(m_Document, "paste_l", false)
			{

				{
					addRulex(new PasteRule4());
				}

				// The formation code is set before the inherited activation, so the dialog is
				// configured when the rule set starts; the on-arc and on-grid tools do the same
				// with their own codes.
				public void actionPerformed(ActionEvent e)
				{
					m_Document.m_PasteParametersDialog.setFormation(32);
					super.actionPerformed(e);
				}
			};

		m_PasteOnArcAction = new RuleSet(m_Document, "paste_c", false)
			{

				{
					addRulex(new PasteRule2());
					addRulex(new PasteRule3());
				}

				public void actionPerformed(ActionEvent e)
				{
					m_Document.m_PasteParametersDialog.setFormation(8);
					super.actionPerformed(e);
				}
			};

		m_PasteOnGridAction =
			new RuleSet(m_Document, "paste_a", true)
				{

					{
						addRulex(new PasteRule5());
					}

					public void actionPerformed(ActionEvent e)
					{
						m_Document.m_PasteParametersDialog.setFormation(64);
						super.actionPerformed(e);
					}
				};

		// --------------------------------------------------------

		originAction = new RuleSet(m_Document, "origin", true)
			{

				{
					addRulex(new OriginRule1());
					addRulex(new OriginRule2());
				}
			};

		textAction = new RuleSet(m_Document, "alpha", true)
			{
				boolean first;
				{
					addRulex(new TextRule1(false));
					addRulex(new TextRule1(true));
				}

				// A reset marks the next activation as the first one.
				public void reset()
				{
					super.reset();
					first = true;
				}

				// In enter-text-first mode, the first activation after a reset opens the text
				// editor on a new text primitive at the origin, built with the editor's current
				// primitive. Later activations do not, until the next reset. first is cleared
				// whatever the mode.
				public void onAction()
				{
					super.onAction();
					if (ConfigParameters.enterTextFirstMode())
					{
						if (first)
						{
							TextPrimitive t =
								m_Document.m_TextEditor.getTextPrimitive();
							m_Document.m_TextEditor.edit(
								new TextPrimitive(new Point2d(), t));
						}
					}
					first = false;
				}
			};

		m_SplitAction = new RuleSet(m_Document, "split", true)
			{

				{
					addRulex(new SplitRule1(true));
					addRulex(new SplitRule3_1(true));
					addRulex(new SplitRule3_2(true));
					addRulex(new SplitRule3_3(true));
					addRulex(new SplitRule3_4(true));
					addRulex(new SplitRule3_5(true));
					addRulex(new SplitRule3_6(true));
				}
			};

		m_TrimAction = new RuleSet(m_Document, "trim", true)
			{

				{
					addRulex(new TrimLineRule());
					addRulex(new TrimArcRule());
					addRulex(new TrimCircleRule());
				}
			};

		// --------------------------------------------------------------------

		m_RepoDrawOverAction = new RuleSet(m_Document, "nullicon", true)
			{
				{
					addRulex(new RepoBackGroundRule());
				}
			};

		m_SetGridOrigin = new RuleSet(m_Document, "nullicon", true)
			{
				{
					addRulex(new SetGridOriginRule1());
					addRulex(new SetGridOriginRule2());
				}
			};

		// --------------------------------------------------------------------------

		m_ExplodeAction = new AbstractAction("Explode", Application.getNullIcon())
			{
				// The selection is copied first so that clearing it does not lose the shapes; each
				// shape then explodes itself into the document.
				public void actionPerformed(ActionEvent ae)
				{
					LinkedList<DraftShape> list = new LinkedList<DraftShape>();
					ShapeSelection s = m_Document.getSelection();
					for (DraftShape shape : m_Document.getSelection())
					{
						list.add(shape);
					}
					m_Document.getSelection().clear();
					for (DraftShape shape : list)
					{
						shape.explode(m_Document);
					}
					m_Document.getSelection().fireSelectionChangedEvent();
					m_Document.markDirty("Explode");
				}

				// A requested true is kept only if at least one selected shape can explode; false
				// is passed on unchanged.
				public void setEnabled(boolean b)
				{
					if (b)
					{
						b = false;
						ShapeSelection s = m_Document.getSelection();
						Iterator i = s.listIterator();
						while (i.hasNext())
						{
							DraftShape shp = (DraftShape) i.next();
							if (shp.canExplode())
							{
								b = true;
								break;
							}
						}
					}
					super.setEnabled(b);
				}
			};

		new OnSelectedEnabler(m_ExplodeAction, m_Document);

		// ----------------------------

		m_JoinAction = new AbstractAction("Join", Application.getNullIcon())
			{
				// Each selected LineShape is handed to a LineAssembler, which reassembles the
				// pieces into the document; other selected shapes are ignored.
				public void actionPerformed(ActionEvent ae)
				{
					ShapeSelection s = m_Document.getSelection();
					LineAssembler asm = new LineAssembler();
					Iterator i = s.listIterator();
					while (i.hasNext())
					{
						DraftShape shp = (DraftShape) i.next();
						if (shp instanceof LineShape)
						{
							asm.disassemble((LineShape) shp);
						}
					}
					asm.reassemble(m_Document, true);
					m_Document.markDirty("Join");
				}

				// Enabled only with at least two selected line shapes; for example, one line plus
				// one arc leaves it disabled.
				public void setEnabled(boolean b)
				{
					if (b)
					{
						int cnt = 0;
						ShapeSelection s = m_Document.getSelection();
						Iterator i = s.listIterator();
						while (i.hasNext())
						{
							DraftShape shp = (DraftShape) i.next();
							if (shp instanceof LineShape)
							{
								cnt++;
							}
						}
						b = (cnt >= 2);
					}
					super.setEnabled(b);
				}
			};

		new OnSelectedEnabler(m_JoinAction, m_Document);

		// --------------------------------------------------

		m_PolySplitAction = new RuleSet(m_Document, "polysplit", true)
			{
				{
					addRulex(new VertexSplitRule());
				}
			};

		m_PolyPlusAction = new RuleSet(m_Document, "polyplus", true)
			{
				{
					addRulex(new VertexPlusRule());
				}

				// After activation the pick command fires with the same event, so the next click
				// picks a shape; the minus tool below does the same.
				public void actionPerformed(ActionEvent e)
				{
					super.actionPerformed(e);
					m_PickShapeCommand.actionPerformed(e);
				}
			};
		m_PolyMinusAction = new RuleSet(m_Document, "polyminus", true)
			{
				{
					addRulex(new VertexMinusRule());
				}

				public void actionPerformed(ActionEvent e)
				{
					super.actionPerformed(e);
					m_PickShapeCommand.actionPerformed(e);
				}
			};

		// -----------------------------------------------------------------

		m_SelectAllAction =
			new MenuAction(
				"Select All",
				KeyStroke.getKeyStroke(
					KeyEvent.VK_A,
					Application.getMenuShortcutKeyMask()))
				{
					// Replaces the selection with every shape the document iterates, announces the
					// change once, then activates the select rule set with the same event.
					public void actionPerformed(ActionEvent ae)
					{
						ShapeSelection s = m_Document.getSelection();
						s.clear();
						Iterator i = m_Document.iterator();
						while (i.hasNext())
						{
							s.add((DraftShape) i.next());
						}
						s.fireSelectionChangedEvent();
						m_SelectAction.actionPerformed(ae);
					}
				};

		// ---------------------------------------------------------------------

		m_SelectionCommand = new SelectionCommand(m_Document);

	}

	// accessor

	private final double getArgDouble(int mask)
	{
		return getArgDouble(mask, "");
	}

	/**
	 * In catch mode getArg returns null and the result is 0.0, which lets the rule keep running
	 * through its dry solve.
	 */
	private final double getArgDouble(int mask, String descriptor)
	{
		DraftArgument arg = getArg(mask, descriptor);

		if (arg != null)
			return ((Double) arg.getValue()).doubleValue();

		return 0.0;
	}

	public final Object getArgValue(int mask, RuleArgDetails details)
	{
		return getArgValue(mask, "", details);
	}

	/**
	 * Returns the picked shape of a pick argument. When details is given, it also receives the
	 * pick's point, shape, layer, segment and order number. In catch mode this returns null and
	 * leaves details untouched.
	 */
	public final Object getArgValue(
		int mask,
		String description,
		RuleArgDetails details)
	{
		DraftArgument arg = getArg(mask, description);

		if (arg == null)
			return null;

		fillInDetails(details, arg);

		return ((PickRecord) arg.getValue()).pickedShape;
	}

	public final double getArgLength()
	{
		return getArgLength("");
	}

	public final double getArgLength(String decriptor)
	{
		// The numeric accessors differ only in the kind they request: length 4, vertical 5,
		// horizontal 6, angle 7, delta angle 8, radius 2 and percentage 15.
		return getArgDouble(4, decriptor);
	}

	public final double getArgVertical()
	{
		return getArgVertical("");
	}

	public final double getArgVertical(String decriptor)
	{
		return getArgDouble(5, decriptor);
	}

	public final double getArgHorizontal()
	{
		return getArgHorizontal("");
	}

	public final double getArgHorizontal(String decriptor)
	{
		return getArgDouble(6, decriptor);
	}

	public final double getArgAngle()
	{
		return getArgAngle("");
	}

	public final double getArgAngle(String decriptor)
	{

		return getArgDouble(7, decriptor);
	}
	public final double getArgDeltaAngle()
	{
		return getArgDeltaAngle("");
	}

	public final double getArgDeltaAngle(String decriptor)
	{
		return getArgDouble(8, decriptor);
	}

	public final Point2d getArgPoint2d()
	{
		return getArgPoint2d("");
	}

	public final Point2d getArgPoint2d(String decriptor)
	{
		DraftArgument arg = getArg(1, decriptor);
		if (arg == null)
			return null;
		return (Point2d) arg.getValue();
	}

	public final double getArgRadius()
	{
		return getArgRadius("");
	}

	public final double getArgRadius(String decriptor)
	{
		return getArgDouble(2, decriptor);
	}

	public final double getArgPercentage(String decriptor)
	{
		return getArgDouble(15, decriptor);
	}

	public final int getArgNumberOf()
	{
		return getArgNumberOf("");
	}

	public final int getArgNumberOf(String decriptor)
	{
		// Adding 0.5 before the cast rounds non-negative values to the nearest integer: 2.4 gives
		// 2 and 2.6 gives 3. The cast truncates toward zero, so -2.6 gives -2.
		return (int) (getArgDouble(14, decriptor) + 0.5); // rounded
	}

	/**
	 * Nothing happens when details is null. The value is expected to be a pick record, which holds
	 * for shape kinds requested through getArgValue.
	 */
	private void fillInDetails(RuleArgDetails details, Argument arg)
	{
		if (details == null)
			return;

		PickRecord pick = (PickRecord) arg.getValue();
		details.point = pick.pickPoint;
		details.shape = pick.pickedShape;
		details.layer = pick.pickLayer;
		details.orderNo = arg.orderNo;
		details.segment = pick.pickSegment;
	}

	public final LineShape getArgLine(int type, RuleArgDetails details)
	{
		return getArgLine(type, "", details);
	}

	/**
	 * Adds the line shape bit 0x200 to the value type, so type 1 asks for kind 0x201; getArgArc
	 * and getArgCircle do the same with 0x400 and 0x800.
	 */
	public final LineShape getArgLine(
		int type,
		String descriptor,
		RuleArgDetails details)
	{
		return (LineShape) getArgValue(type + 512, descriptor, details);
	}

	public final ArcShape getArgArc(int type, RuleArgDetails details)
	{
		return getArgArc(type, "", details);
	}

	public final ArcShape getArgArc(
		int type,
		String descriptor,
		RuleArgDetails details)
	{
		return (ArcShape) getArgValue(type + 1024, descriptor, details);
	}

	public final CircleShape getArgCircle(int type, RuleArgDetails details)
	{
		return getArgCircle(type, "", details);
	}

	public final CircleShape getArgCircle(
		int type,
		String descriptor,
		RuleArgDetails details)
	{
		return (CircleShape) getArgValue(type + 2048, descriptor, details);
	}

}
