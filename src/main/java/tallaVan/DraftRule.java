package tallaVan;

import jApp.DocumentView;
import jApp.Point2d;

import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.util.LinkedList;

/**
	Base of the drawing rules. The solver calls solve(tentative): the rule asks the solver
	for its arguments (solver.getArg*), calls solver.argsDone() once it has them all, and then
	builds its shape; a tentative solve only shows the result as feedback.
*/
public class DraftRule extends Rule
{
	protected DraftRuleSolver	solver;
	protected DraftDocument		m_Document;

	// called when the rule is added to the solver
	public void init()
	{
	}

	// called when the rule becomes the matching rule
	public void restart()
	{
	}

	public void solve(boolean tentative)
	{
	}

	// rules that share a solve() fetch their own arguments here
	protected void getArgs()
	{
	}

	public boolean hasFormalArguments()
	{
		return formalArguments != null;
	}

	public void addFormalArg(DraftArgument arg)
	{
		if (formalArguments == null)
		{
			formalArguments = new LinkedList<Argument>();
		}
		formalArguments.add(arg);
	}

	// a rule may lock the clicked point; null leaves it to the solver
	public Point2d applyLockXY(InputEvent e, Point2d p)
	{
		return null;
	}

	// boolean tool option, shown as a toggle in the options panel
	public boolean getOption(String name, DraftRule client)
	{
		return m_Document.m_OptionManager.getBooleanOption(name, client);
	}

	public RenderContext getAsNewContext()
	{
		return m_Document.getAsNewContext();
	}

	public void paint(Graphics2D g, DocumentView view)
	{
		paint(g);
	}

	public void paint(Graphics2D g)
	{
	}
}
