package tallaVan;

import javax.swing.JPanel;

/**
 * One page of a PagedToolBar: its tool buttons in two columns.
 */
public class ToolBarTab extends JPanel
{
	public ToolBarTab()
	{
		super(new BetterGridLayout(2));
		setAlignmentX(LEFT_ALIGNMENT);
	}
}
