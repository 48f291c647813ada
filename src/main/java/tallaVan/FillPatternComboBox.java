/*
 * Lists the shared fill patterns in a combo box, each drawn with its name and a small sample, and
 * ties the selection to the document's selected fill pattern. The model reads its entries from the
 * shared pattern list and its selected item from the document, so it stores no selection of its
 * own. It listens to both the pattern list and the document's fill pattern variable. Any change in
 * either is passed on as a whole-contents change, so the box redraws and re-reads the selection.
 */
package tallaVan;

import tallaVan.dialogs.FillPatternsDialog;
import tallaVan.e2.FillPattern;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * Combo box of the fill patterns, showing a sample of each; selects the document's fill pattern.
 */
public class FillPatternComboBox extends JComboBox
{
	private static class Model extends AbstractListModel implements ComboBoxModel, ListDataListener, ChangeListener
	{
		private DraftDocument m_Document;
		private ListModel m_Patterns = FillPatternsDialog.getFillPatterns();

		Model(DraftDocument document)
		{
			m_Document = document;
			m_Patterns.addListDataListener(this);
			// Keeps the box in step when the fill pattern is chosen somewhere else.
			document.getSelectFillPatternVariable().addChangeListener(this);
		}

		public int getSize()
		{
			return m_Patterns.getSize();
		}

		public Object getElementAt(int index)
		{
			return m_Patterns.getElementAt(index);
		}

		public Object getSelectedItem()
		{
			return m_Document.getSelectedFillPattern();
		}

		public void setSelectedItem(Object item)
		{
			// Items that are not patterns, such as null, are ignored; picking the pattern already
			// chosen changes nothing.
			if (item instanceof FillPattern && item != getSelectedItem())
				m_Document.setSelectedFillPattern((FillPattern) item);
		}

		public void intervalAdded(ListDataEvent e)
		{
			// The indices -1, -1 mean the whole list changed rather than a range; JComboBox then
			// re-reads the selected item.
			fireContentsChanged(this, -1, -1);
		}

		public void intervalRemoved(ListDataEvent e)
		{
			fireContentsChanged(this, -1, -1);
		}

		public void contentsChanged(ListDataEvent e)
		{
			fireContentsChanged(this, -1, -1);
		}

		public void stateChanged(ChangeEvent e)
		{
			fireContentsChanged(this, -1, -1);
		}
	}

	// a small sample of a pattern
	private static class PatternIcon implements Icon
	{
		private FillPattern m_Pattern;

		PatternIcon(FillPattern pattern)
		{
			m_Pattern = pattern;
		}

		public int getIconWidth()
		{
			return 32;
		}

		public int getIconHeight()
		{
			return 14;
		}

		public void paintIcon(Component c, Graphics g, int x, int y)
		{
			Graphics2D g2 = (Graphics2D) g.create();
			Rectangle2D r = new Rectangle2D.Double(x, y, getIconWidth(), getIconHeight());
			// Keeps the pattern's painting inside the 32 by 14 sample.
			g2.clip(r);
			g2.setColor(ColoredImage.getBackground());
			g2.fill(r);
			m_Pattern.paint(g2, r, RenderContext.AS_NORMAL);
			g2.setColor(Color.GRAY);
			// The width and height are one less so the border's right and bottom edges stay inside
			// the icon.
			g2.drawRect(x, y, getIconWidth() - 1, getIconHeight() - 1);
			g2.dispose();
		}
	}

	private FillPatternComboBox(DraftDocument document)
	{
		super(new Model(document));
		setRenderer(new DefaultListCellRenderer()
		{
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
			{
				// Values that are not patterns, such as null, are shown as plain text with no
				// icon.
				FillPattern pattern = value instanceof FillPattern ? (FillPattern) value : null;
				super.getListCellRendererComponent(list, pattern != null ? pattern.getName() : value, index, isSelected, cellHasFocus);
				setIcon(pattern != null ? new PatternIcon(pattern) : null);
				return this;
			}
		});
		setPreferredSize(new Dimension(150, getPreferredSize().height));
		// Keeps the box from widening past 150 pixels in a stretching layout.
		setMaximumSize(getPreferredSize());
	}

	public static FillPatternComboBox createComboBox(DraftDocument document)
	{
		return new FillPatternComboBox(document);
	}
}
