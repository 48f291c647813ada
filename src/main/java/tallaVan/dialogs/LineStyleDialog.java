/*
 * Edits the shape space's line-style list in a table with name, width, colour and dash columns,
 * and rewrites the shared LineStyle object in place on each edit, so every shape that uses it
 * changes at once. Before showing, showDialog takes a copy of the list and clones of each style's
 * values. On any result other than OK it restores the list's membership and order and resets each
 * original object to its saved values, so the shapes' references stay on the same objects. Both
 * the edit path and the close path clear caches, update variables and regenerate.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.e2.DraftShape;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeGroup;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JTable;

/**
 * Settings > Line Styles...: edits the line styles of the document. The shapes
 * share the styles, so they change at once; Cancel restores the styles.
 */
public final class LineStyleDialog extends ModalDialog
{
	private DraftDocument document;

	private TableModel m_Model = new TableModel();

	private class TableModel extends ColumnsTableModel
	{
		TableModel()
		{
			super(new String[] { "Name", "Width", "Color", "Dashes" },
					new Class[] { String.class, Double.class, Color.class, String.class });
		}

		public void addRow(int i)
		{
			// Numbering starts at the style count plus one: with 2 styles it tries "Line Style 3"
			// and moves on while that name is taken. The new style is 0.35 mm wide, solid (null
			// dashes) and black, and is inserted at row i.
			int n = getLineStyles().size() + 1;
			while (document.getShapeSpace().getLineStyle("Line Style " + n) != null)
				n++;
			getLineStyles().add(i, new LineStyle("Line Style " + n, Unit.MM.convertFrom(0.35), null, Color.black));
			document.getShapeSpace().updateVariables();
		}

		public boolean canRemove(JTable table)
		{
			int row = table.getSelectedRow();
			// A style referenced by any primitive shape, at any depth of the tree, cannot be
			// removed.
			return row >= 0 && !isUsed(getLineStyles().get(row), document.getShapeSpace().getRootGroup());
		}

		public void removeRow(int i)
		{
			getLineStyles().remove(i);
			document.getShapeSpace().updateVariables();
		}

		public void swapRows(int i, int j)
		{
			document.getShapeSpace().getLineStyleListModel().swapLineStyles(i, j);
		}

		public int getRowCount()
		{
			// With no shape space the table has no rows.
			return document.getShapeSpace() == null ? 0 : getLineStyles().size();
		}

		public Object getValueAt(int row, int col)
		{
			LineStyle style = getLineStyles().get(row);
			switch (col)
			{
				case 0: return style.getName();
				// Width is stored in internal units and shown in the document's preferred unit;
				// setValueAt converts it back.
				case 1: return Double.valueOf(document.getPreferredUnit().convertTo(style.getWidth()));
				case 2: return style.getColor();
				case 3: return dashesToString(style.getDashes());
			}
			return null;
		}

		public void setValueAt(Object value, int row, int col)
		{
			// All four current values are read first and only the edited one is replaced, because
			// resetStyle takes all four together.
			LineStyle style = getLineStyles().get(row);
			String name = style.getName();
			double width = style.getWidth();
			Color color = style.getColor();
			double dashes[] = style.getDashes();
			switch (col)
			{
				case 0: name = (String) value; break;
				case 1: width = document.getPreferredUnit().convertFrom((Double) value); break;
				case 2: color = (Color) value; break;
				case 3:
					try
					{
						dashes = stringToDashes((String) value);
					}
					catch (NumberFormatException e)
					{
						// Dash text that does not parse discards the edit, leaving the style
						// unchanged.
						return;
					}
					break;
			}
			style.resetStyle(name, width, dashes, color);
			// This is the same clear, update and regenerate sequence that showDialog ends with.
			document.getShapeSpace().clearAllCaches();
			document.getShapeSpace().updateVariables();
			document.causeRegen();
			fireTableCellUpdated(row, col);
		}
	}

	public LineStyleDialog(DraftDocument doc)
	{
		super(doc, "Line Styles");
		document = doc;

		PropertyEditor editor = new PropertyEditor(m_Model);
		JTable table = editor.getTable();
		TableUtils.minimizeWidths(table);
		// The width column gets a double editor using the "0.00" pattern.
		TableUtils.setUpDoubleEditor(table.getColumnModel().getColumn(1), "0.00");
		TableUtils.setUpColorEditor(table.getColumnModel().getColumn(2));
		TableUtils.optimizeWidths(table);

		JPanel topbox = PartFactory.createVerticalBox();
		JPanel frame = PartFactory.createVerticalBox("Line Styles (dashes: lengths of dash and gap, e.g. 6 2)");
		frame.add(editor.getPanel());
		topbox.add(frame);
		topbox.add(ModalDialog.createOkCancelPanel(this));
		setContent(topbox);
	}

	private LinkedList<LineStyle> getLineStyles()
	{
		return document.getShapeSpace().getLineStyles();
	}

	private static boolean isUsed(LineStyle style, ShapeGroup group)
	{
		for (DraftShape shape : group)
		{
			if (shape instanceof PrimitiveShape && ((PrimitiveShape) shape).getLineStyle() == style)
				return true;
			if (shape instanceof ShapeGroup && isUsed(style, (ShapeGroup) shape))
				return true;
		}
		return false;
	}

	// a solid style has no dashes or the single dash Float.MAX_VALUE
	private static String dashesToString(double dashes[])
	{
		// null and the single dash Float.MAX_VALUE both show as "", so a solid style has an empty
		// cell. {6, 2} shows as "6 2", and with "0.###" a value of 1.23456 shows as 1.235.
		if (dashes == null || (dashes.length == 1 && dashes[0] == Float.MAX_VALUE))
			return "";
		DecimalFormat format = new DecimalFormat("0.###");
		String s = "";
		for (double d : dashes)
			s += (s.length() > 0 ? " " : "") + format.format(d);
		return s;
	}

	private static double[] stringToDashes(String s)
	{
		// Splits on runs of whitespace, commas or semicolons, so "6, 2" gives {6.0, 2.0}. Blank
		// text gives null, meaning solid. A non-number part throws NumberFormatException, which
		// setValueAt catches.
		String parts[] = s.trim().split("[\\s,;]+");
		if (s.trim().length() == 0)
			return null;
		double dashes[] = new double[parts.length];
		for (int i = 0; i < parts.length; i++)
			dashes[i] = Double.parseDouble(parts[i]);
		return dashes;
	}

	public int showDialog()
	{
		// the styles and copies of their values, for Cancel
		LinkedList<LineStyle> saved = new LinkedList<LineStyle>(getLineStyles());
		// Clones are needed because edits mutate the styles in place; the list copy alone would
		// hold the same, already changed objects.
		LinkedList<LineStyle> savedValues = new LinkedList<LineStyle>();
		for (LineStyle style : saved)
			savedValues.add((LineStyle) style.clone());
		m_Model.fireTableDataChanged();

		int r = super.showDialog();
		if (r != OK_OPTION)
		{
			// Restoring membership first drops styles added in the dialog and brings back removed
			// ones as the same objects. Resetting each object then undoes edits to its values.
			getLineStyles().clear();
			getLineStyles().addAll(saved);
			for (int i = 0; i < saved.size(); i++)
			{
				LineStyle v = savedValues.get(i);
				saved.get(i).resetStyle(v.getName(), v.getWidth(), v.getDashes(), v.getColor());
			}
		}
		// Runs on OK as well as Cancel, so the drawing reflects whichever state was kept.
		document.getShapeSpace().clearAllCaches();
		document.getShapeSpace().updateVariables();
		document.causeRegen();
		return r;
	}
}
