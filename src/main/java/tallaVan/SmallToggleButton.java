/*
 * Builds a small, unfocusable icon toggle button whose bevel border follows its state: lowered
 * while selected, raised otherwise.
 */
package tallaVan;

import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JToggleButton;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

/**
 * A small icon toggle button for tool bars: raised when off, lowered when on.
 */
public class SmallToggleButton extends JToggleButton
{
	private static final Border RAISED = BorderFactory.createBevelBorder(BevelBorder.RAISED);
	private static final Border LOWERED = BorderFactory.createBevelBorder(BevelBorder.LOWERED);

	public SmallToggleButton(boolean selected, ImageIcon icon, ImageIcon selectedIcon, String toolTip)
	{
		super(icon, selected);
		setSelectedIcon(selectedIcon);
		setToolTipText(toolTip);
		setMargin(new Insets(1, 1, 1, 1));
		setFocusable(false);
		// The starting border is set here because the listener below reacts only to later changes.
		setBorder(selected ? LOWERED : RAISED);
		addItemListener(new ItemListener()
		{
			public void itemStateChanged(ItemEvent e)
			{
				// Reading isSelected on each item change keeps the border right whether the state
				// came from a click or from setSelected.
				setBorder(isSelected() ? LOWERED : RAISED);
			}
		});
	}
}
