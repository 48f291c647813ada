package tallaVan;

import jApp.Application;

import java.awt.Dimension;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingConstants;

/**
 * The About window: the splash image with the about text as its first page,
 * more HTML pages (License, Sys Info) as further tabs.
 */
public class AboutScreen extends JFrame
{
	private JTabbedPane m_Pages = new JTabbedPane();
	private Dimension m_PageSize;

	/**
	 * @param leftInset left margin of the text over the image
	 * @param bottomInset bottom margin of the text over the image
	 */
	public AboutScreen(ImageIcon icon, String htmlText, int leftInset, int bottomInset)
	{
		super("About");
		int w = icon.getIconWidth();
		int h = icon.getIconHeight();
		m_PageSize = new Dimension(w, h);

		JLayeredPane about = new JLayeredPane();
		about.setPreferredSize(m_PageSize);
		JLabel image = new JLabel(icon);
		image.setBounds(0, 0, w, h);
		about.add(image, JLayeredPane.DEFAULT_LAYER);
		JLabel text = new JLabel(htmlText);
		text.setVerticalAlignment(SwingConstants.TOP);
		text.setBounds(leftInset, 10, w - leftInset - 10, h - bottomInset - 10);
		about.add(text, JLayeredPane.PALETTE_LAYER);
		m_Pages.addTab("About", about);

		getContentPane().add(m_Pages);
		pack();
		Application.centerWindow(this);
	}

	/** Adds a tab showing an HTML text. */
	public void addPage(String title, String htmlText)
	{
		JEditorPane pane = new JEditorPane("text/html", htmlText);
		pane.setEditable(false);
		pane.setCaretPosition(0);
		JScrollPane scroll = new JScrollPane(pane);
		scroll.setPreferredSize(m_PageSize);
		m_Pages.addTab(title, scroll);
	}
}
