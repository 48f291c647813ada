/*
 * A toggle button that clears its own selection after every action and, when its action is a
 * DraftAction, takes its tool tip from it.
 */
package tallaVan;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MyButton extends JToggleButton implements ChangeListener {
	
	@Override
	public void setAction(Action action) {
		super.setAction(action);
		if (action instanceof DraftAction) {
			String tiptext = ((DraftAction)action).getToolTipText();
			setToolTipText(tiptext);
		}
		
		// Deselect again after each click
		addActionListener(
		 new ActionListener() {
		  public void actionPerformed(ActionEvent ae) {
		  	// Runs after each click so the button does not stay pressed; every setAction call
		  	// registers one more such listener.
		  	setSelected(false);
		  }
		 }
		);
	}
	
	public void stateChanged( ChangeEvent e ) {
	}
}
