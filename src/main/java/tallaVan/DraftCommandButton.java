package tallaVan;

import jApp.Variable;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Tool bar button of a DraftCommand; listens to the document's active command
 * variable and shows whether its command is the active one.
 */
public class DraftCommandButton extends JToggleButton implements ChangeListener
{
	private boolean m_Active;

	public DraftCommandButton()
	{
		// a click runs the command (the action is notified first); the button then shows the outcome, not the click
		addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				setSelected(m_Active);
			}
		});
	}

	public void stateChanged(ChangeEvent e)
	{
		m_Active = ((Variable) e.getSource()).getValue() == getAction();
		setSelected(m_Active);
	}
}
