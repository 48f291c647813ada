package tallaVan;

import tallaVan.icons.Icons;

import java.awt.event.ActionEvent;
import java.net.URL;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;

/**
	A toolbar or menu action of the drawing window. The icon key names the icon
	(icons/<key>.gif) and, unless a tooltip is given, the tooltip (ToolTips).
*/
public class DraftAction extends AbstractAction
{
	private String m_ToolTip;

	public DraftAction(String name)
	{
		super(name);
	}

	public DraftAction(String name, String icon, String toolTip)
	{
		super(name);
		if (icon != null)
		{
			URL url = Icons.class.getResource(icon + ".gif");
			if (url != null)
			{
				putValue(Action.SMALL_ICON, new ImageIcon(url));
			}
			if (toolTip == null)
			{
				toolTip = ToolTips.getToolTip(icon);
			}
		}
		setToolTip(toolTip);
	}

	public void setToolTip(String toolTip)
	{
		m_ToolTip = toolTip;
		putValue(Action.SHORT_DESCRIPTION, toolTip);
	}

	public String getToolTipText()
	{
		return m_ToolTip;
	}

	public void actionPerformed(ActionEvent e)
	{
		onAction();
	}

	public void onAction()
	{
	}
}
