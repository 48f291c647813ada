package tallaVan;

import jApp.PartFactory;
import jApp.Point2d;

import tallaVan.e2.CoordinateSystem;

import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.util.LinkedList;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

/**
	The numeric-entry panel below the drawing: typed coordinates, lengths, angles and counts
	(expressions allowed) become arguments of the active tool when Enter is pressed.
	Values are in the preferred units of the current coordinate system; with "Rel" on,
	typed coordinates are relative to the last point.
*/
public class NumericEntryHandler implements ArgTypes
{
	private DraftDocument	m_Document;
	private DraftRuleSolver	m_Solver;

	private LinkedList<Field> m_Fields = new LinkedList<Field>();
	private Field			m_X;
	private Field			m_Y;
	private Field			m_NumberOf;
	private DraftArgument	m_PresetCount;	// the count presetNUMBEROF gave; a typed one replaces it
	private JToggleButton	m_Relative;

	// a labelled number field feeding one kind of argument
	private class Field implements ActionListener
	{
		final String		m_Label;
		final int			m_Kind;
		final JTextField	m_Field;

		Field(String label, int kind, int columns)
		{
			m_Label = label;
			m_Kind = kind;
			m_Field = new JTextField(columns);
			m_Field.setEnabled(false);
			m_Field.addActionListener(this);
			m_Field.addFocusListener(new FocusAdapter()
			{
				public void focusGained(FocusEvent e)
				{
					m_Solver.setLastNumericField(m_Field);
				}
			});
			m_Fields.add(this);
		}

		boolean isEmpty()
		{
			return m_Field.getText().trim().length() == 0;
		}

		// the typed value, null (after a beep) if it cannot be evaluated
		Double value()
		{
			try
			{
				return m_Document.m_NumericExpressionEvaluator.evaluate(m_Field.getText(), null);
			}
			catch (ExpressionException e)
			{
				Toolkit.getDefaultToolkit().beep();
				m_Field.selectAll();
				return null;
			}
		}

		public void actionPerformed(ActionEvent e)
		{
			if (m_Kind == kPOINT2D)
			{
				enterPoint(this == m_X ? m_Y : m_X);
			}
			else
			{
				Double v = value();
				if (v != null)
				{
					addArg(m_Label, m_Kind, toArgValue(m_Kind, v));
					m_Field.selectAll();
				}
			}
		}
	}

	public NumericEntryHandler(DraftDocument document, DraftRuleSolver solver)
	{
		m_Document = document;
		m_Solver = solver;
	}

	public JPanel createNumericEntryPanel(DraftDocument document, PartFactory.Alligner alligner)
	{
		JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, 4, 2));
		m_Relative = new JToggleButton("Rel");
		m_Relative.setFocusable(false);
		m_Relative.setToolTipText("Coordinates relative to the last point");
		m_Relative.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				m_Document.updateFeedback();
			}
		});
		panel.add(m_Relative);
		m_X = add(panel, "X", kPOINT2D, 6);
		m_Y = add(panel, "Y", kPOINT2D, 6);
		add(panel, "Length", kLENGTH, 6);
		add(panel, "Angle", kANGLE, 5);
		add(panel, "dX", kHORIZONTAL, 6);
		add(panel, "dY", kVERTICAL, 6);
		add(panel, "Radius", kRADIUS, 6);
		add(panel, "Diameter", kDIAMETER, 6);
		add(panel, "Arc", kDANGLE, 5);
		m_NumberOf = add(panel, "Count", kNUMBEROF, 3);
		add(panel, "Scale %", kPERCENTAGE, 4);
		enableFields();
		return panel;
	}

	private Field add(JPanel panel, String label, int kind, int columns)
	{
		Field field = new Field(label, kind, columns);
		panel.add(new JLabel(label));
		panel.add(field.m_Field);
		return field;
	}

	// a field is usable while the active tool still misses its kind of argument, Count also while it holds the preset count
	public void enableFields()
	{
		for (Field field : m_Fields)
		{
			field.m_Field.setEnabled(m_Solver.getEnabled(field.m_Kind) || field == m_NumberOf && m_Solver.getActualArgs().contains(m_PresetCount));
		}
	}

	// empties the fields; the count stays, presetNUMBEROF offers it again
	public void clear()
	{
		for (Field field : m_Fields)
		{
			if (field != m_NumberOf)
			{
				field.m_Field.setText("");
			}
		}
	}

	// gives the count typed last to a tool that asks for a number of divisions
	public void presetNUMBEROF()
	{
		if (m_NumberOf.isEmpty())
		{
			return;
		}
		Double v = m_NumberOf.value();
		if (v != null)
		{
			m_PresetCount = addArg(m_NumberOf.m_Label, kNUMBEROF, v);
			enableFields();	// addArg enabled the fields before m_PresetCount was set
		}
	}

	public boolean isRelativeMode()
	{
		return m_Relative != null && m_Relative.isSelected();
	}

	private void enterPoint(Field other)
	{
		if (other.isEmpty())
		{
			other.m_Field.requestFocus();
			return;
		}
		Double x = m_X.value();
		Double y = m_Y.value();
		if (x == null || y == null)
		{
			return;
		}
		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		Point2d p = new Point2d(m_Document.fromPrefUnits(x), m_Document.fromPrefUnits(y));
		if (isRelativeMode())
		{
			p = ucs.toUCS(m_Solver.getLastPoint()).add(p);
		}
		addArg("point", kPOINT2D, ucs.toWCS(p));
		m_X.m_Field.setText("");
		m_Y.m_Field.setText("");
		m_X.m_Field.requestFocus();
	}

	// typed value (preferred units, UCS) to the value the rules expect (document units, WCS)
	private Object toArgValue(int kind, double v)
	{
		CoordinateSystem ucs = m_Document.getCoordinateSystem();
		switch (kind)
		{
			case kLENGTH:
			case kRADIUS:
			case kDIAMETER:
				return ucs.toUCSScale(m_Document.fromPrefUnits(v));
			case kHORIZONTAL:
			case kVERTICAL:
				return m_Document.fromPrefUnits(v);
			case kANGLE:
				return ucs.toWCSa(m_Document.getPreferredAngleUnit().convertFrom(v));
			case kDANGLE:
				return ucs.toWCSdA(m_Document.getPreferredAngleUnit().convertFrom(v));
			default:
				return v;
		}
	}

	private DraftArgument addArg(String description, int kind, Object value)
	{
		if (kind == kNUMBEROF && m_Solver.getActualArgs().contains(m_PresetCount))
		{
			m_Solver.beginChangeArguments();
			m_Solver.removeActualArg(m_PresetCount);
			m_Solver.endChangeArguments();
		}
		DraftArgument arg = new DraftArgument(description, null, kind, value, false);
		m_Solver.beginChangeArguments();
		m_Solver.addArg(arg);
		m_Solver.endChangeArguments();
		return arg;
	}
}
