package tallaVan;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedHashMap;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;

/**
 * A vertical tool bar of the window's west side, registered with the document by its
 * name. A paged tool bar keeps its buttons on named pages (ToolBarTab), "Std" first;
 * buttons to switch pages show once there is more than one page.
 */
public class PagedToolBar extends JToolBar
{
	private static final String DEFAULT_TAB = "Std";

	private boolean m_Paged;
	private JPanel m_TabButtons;
	private JPanel m_Pages;
	private ButtonGroup m_TabGroup = new ButtonGroup();
	private LinkedHashMap<String, ToolBarTab> m_Tabs = new LinkedHashMap<String, ToolBarTab>();

	public PagedToolBar(DraftDocument document, String name, boolean paged)
	{
		super(name, JToolBar.VERTICAL);
		setFloatable(false);
		document.addToolBar(name, this);
		m_Paged = paged;
		if (paged)
		{
			m_TabButtons = new JPanel(new GridLayout(1, 0));
			m_TabButtons.setAlignmentX(LEFT_ALIGNMENT);
			m_TabButtons.setVisible(false);
			m_Pages = new JPanel(new CardLayout());
			m_Pages.setAlignmentX(LEFT_ALIGNMENT);
			super.addImpl(m_TabButtons, null, -1);
			super.addImpl(m_Pages, null, -1);
			getTab(DEFAULT_TAB);
		}
	}

	/** The page with this name, made when missing. */
	public ToolBarTab getTab(final String name)
	{
		ToolBarTab tab = m_Tabs.get(name);
		if (tab != null)
			return tab;
		tab = new ToolBarTab();
		m_Tabs.put(name, tab);
		m_Pages.add(tab, name);

		JToggleButton button = new JToggleButton(name);
		button.setMargin(new Insets(0, 1, 0, 1));
		button.setFocusable(false);
		button.setSelected(m_Tabs.size() == 1);
		button.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				((CardLayout) m_Pages.getLayout()).show(m_Pages, name);
			}
		});
		m_TabGroup.add(button);
		m_TabButtons.add(button);
		m_TabButtons.setVisible(m_Tabs.size() > 1);
		revalidate();
		return tab;
	}

	// buttons added to a paged tool bar go to its first page
	protected void addImpl(Component comp, Object constraints, int index)
	{
		if (m_Paged)
			getTab(DEFAULT_TAB).add(comp, constraints, index);
		else
			super.addImpl(comp, constraints, index);
	}
}
