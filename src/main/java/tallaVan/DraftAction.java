package tallaVan;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
	A toolbar or menu action of the drawing window. The icon key names the icon
	(icons/<key>.gif) and, unless a tooltip is given, the tooltip (ToolTips).
*/
public class DraftAction extends AbstractAction
{
	public DraftAction(String name)
	{
		super(name);
	}

	public DraftAction(String name, String icon, String toolTip)
	{
		super(name, DraftWindow.loadIcon(icon + ".gif"));
		setToolTip(toolTip != null ? toolTip : ToolTips.getToolTip(icon));
	}

	public void setToolTip(String toolTip)
	{
		putValue(SHORT_DESCRIPTION, toolTip);
	}

	public String getToolTipText()
	{
		return (String) getValue(SHORT_DESCRIPTION);
	}

	public void actionPerformed(ActionEvent e)
	{
		onAction();
	}

	public void onAction()
	{
	}
}
