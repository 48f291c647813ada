package tallaVan;

import jApp.PopupButton;
import jApp.Variable;

import tallaVan.e2.LineStyle;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.Icon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a line style button of the west tool bar up to date: a sample of the button's
 * line style as its icon, selected while that style is the document's selected one.
 */
public class LineStyleButtonUpdater implements ChangeListener
{
	private DraftDocument m_Document;
	private Variable m_ButtonLineStyle;
	private PopupButton m_Button;
	private Variable m_SelectedLineStyle;

	public LineStyleButtonUpdater(DraftDocument document, Variable buttonLineStyle, PopupButton button, Variable selectedLineStyle)
	{
		m_Document = document;
		m_ButtonLineStyle = buttonLineStyle;
		m_Button = button;
		m_SelectedLineStyle = selectedLineStyle;
	}

	public void stateChanged(ChangeEvent e)
	{
		// the variables hold a LineStyle or its name; a LineStyle's string is its name
		String name = m_ButtonLineStyle.stringValue();
		// The style is looked up at each change and captured by the icon, so a new icon replaces
		// the old one every time.
		final LineStyle style = m_Document.getLineStyle(name);
		m_Button.setIcon(new Icon()
		{
			public int getIconWidth()
			{
				return 40;
			}

			public int getIconHeight()
			{
				return 16;
			}

			public void paintIcon(Component c, Graphics g, int x, int y)
			{
				// A copy of the graphics is used, so the clip and the colour do not leak into the
				// caller's graphics.
				Graphics2D g2 = (Graphics2D) g.create();
				g2.clipRect(x, y, getIconWidth(), getIconHeight());
				g2.setColor(c.getForeground());
				style.drawSample(g2, new Rectangle(x, y, getIconWidth(), getIconHeight()), false);
				g2.dispose();
			}
		});
		m_Button.setToolTipText(name);
		// Button and selection are compared by name, because a LineStyle's string is its name.
		m_Button.setSelected(name.equals(m_SelectedLineStyle.stringValue()));
	}
}
