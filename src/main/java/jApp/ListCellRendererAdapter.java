package jApp;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * A list cell renderer that paints its cells itself: subclasses override
 * paint(Graphics2D, value, isSelected, hasFocus, index); by default the cell
 * shows the value's text in the list's colors.
 */
public class ListCellRendererAdapter extends JComponent implements ListCellRenderer<Object> {
    private final Dimension m_Size;
    private Object m_Value;
    private boolean m_IsSelected;
    private boolean m_HasFocus;
    private int m_Index;

    public ListCellRendererAdapter() {
        this(null);
    }

    /** @param size the cell size, or null for the size of the value's text */
    public ListCellRendererAdapter(Dimension size) {
        m_Size = size;
        setOpaque(true);
    }

    @Override
    public Component getListCellRendererComponent(JList<? extends Object> list, Object value, int index,
            boolean isSelected, boolean cellHasFocus) {
        m_Value = value;
        m_Index = index;
        m_IsSelected = isSelected;
        m_HasFocus = cellHasFocus;
        setFont(list.getFont());
        setBackground(isSelected ? list.getSelectionBackground() : list.getBackground());
        setForeground(isSelected ? list.getSelectionForeground() : list.getForeground());
        return this;
    }

    /** Paints one cell of getSize(). */
    public void paint(Graphics2D g, Object value, boolean isSelected, boolean hasFocus, int index) {
        Dimension d = getSize();
        g.setColor(getBackground());
        g.fillRect(0, 0, d.width, d.height);
        if (value != null) {
            g.setColor(getForeground());
            g.setFont(getFont());
            FontMetrics fm = g.getFontMetrics();
            g.drawString(value.toString(), 4, (d.height - fm.getHeight()) / 2 + fm.getAscent());
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        paint((Graphics2D) g, m_Value, m_IsSelected, m_HasFocus, m_Index);
    }

    @Override
    public Dimension getPreferredSize() {
        if (m_Size != null)
            return new Dimension(m_Size);
        FontMetrics fm = getFontMetrics(getFont());
        int w = m_Value == null ? 0 : fm.stringWidth(m_Value.toString());
        return new Dimension(w + 8, Math.max(18, fm.getHeight() + 4));
    }
}
