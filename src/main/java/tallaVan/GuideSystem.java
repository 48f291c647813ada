/*
 * Keeps a non-modal HTML window showing what the rule solver's active tool has been given and what
 * it still needs. showGuide creates the dialog once and shows it, updateGuide rebuilds the text
 * from the solver's actual and missing arguments and the current command, and hideGuide disposes
 * of the dialog. Argument kinds are bit fields: the kSHAPEMASK bits say which shapes may be
 * picked, and the kTYPEMASK bits give the value type.
 */
package tallaVan;

import jApp.Command;

import java.util.LinkedHashSet;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

/**
	Help > eGuide: a small window that tells what the active tool expects next.
	The solver refreshes it (updateGuide) whenever the arguments or the command change.
*/
public class GuideSystem implements ArgTypes
{
	private DraftDocument	m_Document;
	private JDialog			m_Dialog;
	private JEditorPane		m_Text;

	public GuideSystem(DraftDocument document)
	{
		m_Document = document;
	}

	public void showGuide()
	{
		if (m_Dialog == null)
		{
			m_Dialog = new JDialog(m_Document.getActiveWindow(), "eGuide", false);
			m_Text = new JEditorPane("text/html", "");
			m_Text.setEditable(false);
			m_Dialog.getContentPane().add(new JScrollPane(m_Text));
			m_Dialog.setSize(360, 260);
			m_Dialog.setLocationRelativeTo(m_Dialog.getOwner());
		}
		m_Dialog.setVisible(true);
		// updateGuide is called after setVisible because it does nothing while the dialog is
		// hidden.
		updateGuide();
	}

	public void hideGuide()
	{
		if (m_Dialog != null)
		{
			// Dropping the dialog means the next showGuide builds a new one, owned by whichever
			// window is active then.
			m_Dialog.dispose();
			m_Dialog = null;
		}
	}

	public void updateGuide()
	{
		if (m_Dialog == null || !m_Dialog.isVisible())
		{
			return;
		}
		m_Text.setText(guideText());
		m_Text.setCaretPosition(0);
	}

	private String guideText()
	{
		DraftRuleSolver solver = m_Document.m_RuleSolver;
		StringBuilder s = new StringBuilder("<html><body>");
		RuleSet ruleSet = solver.getActiveRuleSet();
		if (ruleSet == null)
		{
			return s.append("No tool is active.</body></html>").toString();
		}
		String tool = ruleSet.getToolTipText();
		s.append("<b>Tool:</b> ").append(tool != null ? tool : "(no name)").append("<br>");

		// Kinds of the non-tentative arguments are collected here, deduplicated and kept in
		// first-seen order.
		LinkedHashSet<String> done = new LinkedHashSet<String>();
		for (DraftArgument arg : solver.getActualArgs())
		{
			if (!arg.isTentative())
			{
				done.add(kindName(arg.getKind()));
			}
		}
		if (!done.isEmpty())
		{
			s.append("<b>Given:</b> ").append(String.join(", ", done)).append("<br>");
		}

		// one line per distinct missing argument, whichever rule asks for it
		LinkedHashSet<String> next = new LinkedHashSet<String>();
		for (DraftArgument arg : solver.getMissingArgs())
		{
			String d = arg.getDescription();
			// Entries are deduplicated by their full text, so two rules missing the same
			// description and kind produce one list item.
			next.add((d != null && d.length() > 0 ? d + ": " : "") + howToEnter(arg.getKind()));
		}
		if (next.isEmpty())
		{
			s.append("<b>Next:</b> nothing more is needed.<br>");
		}
		else
		{
			s.append("<b>Next, one of:</b><ul>");
			for (String n : next)
			{
				s.append("<li>").append(n).append("</li>");
			}
			s.append("</ul>");
		}

		Command command = m_Document.getCommand();
		if (command instanceof DraftCommand)
		{
			s.append("<b>Snap:</b> ").append(((DraftCommand) command).getGuideText()).append("<br>");
		}
		return s.append("</body></html>").toString();
	}

	private static String howToEnter(int kind)
	{
		int type = kind & kTYPEMASK;
		if ((kind & kSHAPEMASK) != 0)
		{
			// With kLINE and kARC set and type kTANGENTTO this reads "pick a line or arc (tangent
			// snap)"; a plain kSHAPE type adds no snap text.
			return "pick a " + shapeNames(kind) + (type == kSHAPE ? "" : " (" + typeName(type) + " snap)");
		}
		if (type == kPOINT2D)
		{
			return "click a point";
		}
		// Every other value kind, including unknown ones, is to be typed in the numeric fields.
		return "type the " + typeName(type) + " below the drawing";
	}

	private static String kindName(int kind)
	{
		if ((kind & kSHAPEMASK) != 0)
		{
			return shapeNames(kind);
		}
		return typeName(kind & kTYPEMASK);
	}

	private static String typeName(int type)
	{
		switch (type)
		{
			case kPOINT2D:		return "point";
			case kRADIUS:		return "radius";
			case kDIAMETER:		return "diameter";
			case kLENGTH:		return "length";
			case kVERTICAL:		return "vertical distance (dY)";
			case kHORIZONTAL:	return "horizontal distance (dX)";
			case kANGLE:		return "angle";
			case kDANGLE:		return "arc angle";
			case kPARALLEL:		return "parallel";
			case kEXTENDSTO:	return "extends-to";
			case kORTHOGONALTO:	return "orthogonal";
			case kTANGENTTO:	return "tangent";
			case kSHAPE:		return "shape";
			case kNUMBEROF:		return "count";
			case kPERCENTAGE:	return "scale %";
			default:			return "value";
		}
	}

	private static String shapeNames(int kind)
	{
		LinkedHashSet<String> shapes = new LinkedHashSet<String>();
		if ((kind & kLINE) != 0) shapes.add("line");
		if ((kind & kARC) != 0) shapes.add("arc");
		if ((kind & kCIRCLE) != 0) shapes.add("circle");
		if ((kind & kOTHER) != 0) shapes.add("shape");
		// Shape names are joined with "or" in the fixed order line, arc, circle, shape.
		return String.join(" or ", shapes);
	}
}
