package tallaVan;

import jApp.PartFactory;

import tallaVan.icons.Icons;

import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
* A class implementing a popup menu for action buttons.
*
* This class provides a component which is designed to add 
* multiple types of actions to accessed from a button rather than
* a menu.
*
* It does so by attaching a popup menu to the associated button.
* This PopupMenu has only one element, which is a horizontal Box
* pane which is populated with additional buttons. Choosing one of
* the additional buttons makes its action the action of the attached
* button that opens the popup menu.
*
*/

public class ActionPopup 
{
	
	// The button the popup is attached to.
	private AbstractButton invoker;
	
	// Popup menu which in which the lists is displayed. 
	private JPopupMenu popup;
	
	// The popup internally uses a JPanel to display the various buttons
	private JPanel box;
	
	// Special case to be able to set initial action of associated button
	private boolean first = true; 
	
	// Allow the popup to operate in a similar manner to the popup-menu
	// by being displayed after a fixed time delay after the mouse button
	// is pressed.
	final Timer timer = new Timer(300, new ActionListener() 
	{    
		public void actionPerformed(ActionEvent evt) 
		{
			// A Swing Timer repeats by default; stopping it here makes it fire once per press.
			timer.stop();
			showPopup();
        	}
    	});
	
    // Private method used whenever the popup is to be displayed.
    // handles details of where popping up
	private void showPopup()
	{
		// Opens to the right of the invoker at half its height; an open popup is not shown again.
		if (!popup.isVisible())
			popup.show( invoker, invoker.getSize().width, invoker.getSize().height/2);
	}
	
	/** Default constructor for the case where the popup menu is to be attached to a button.
	* @param invoker another Button, The button associated with this popup menu, Popup is triggered by button press
	*/
	
	public ActionPopup( AbstractButton invoker )
	{
		this.invoker = invoker;
		// Box to contain popup.
		box = PartFactory.createHorizontalBox();
        	popup = new JPopupMenu();

		// Build the menu.
		popup.add( box );
		
		// Use a mouse adaptor interface attached to the button to trigger the popup to be displayed.
		invoker.addMouseListener(new MouseAdapter() 
		{
			// Starts the timer that shows the popup after a delay.
			public void mousePressed(MouseEvent e) 
			{
				// Holding the button for 300 ms opens the popup; releasing earlier cancels it in
				// mouseReleased.
				timer.start();
                	}
	
			/** Shows or hides the popup on a popup trigger or a control-click */
			public void mouseReleased(MouseEvent e) 
			{
				timer.stop();
                		// A popup trigger or a control-click toggles the popup at once, without
                		// the delay.
                		if (e.isPopupTrigger() || e.isControlDown()) 
				{
					if (!popup.isVisible()) showPopup();
					else popup.setVisible(false);
                    		}
                	}
        	});
	}
	
	/**
	 * Loaded once per class, shared by every popup.
	 */
	private static ImageIcon tinyTriangle = new ImageIcon(Icons.clss.getResource("tinytria.gif"));
	
	/**
	 * The action's SMALL_ICON must be an ImageIcon; a missing icon or another Icon type throws.
	 */
	private static void modifyIcon( AbstractAction action )
	{
		// Existing image icon
		ImageIcon icon = (ImageIcon)(action.getValue(Action.SMALL_ICON));
		
		// Need to create a whole new icon
		BufferedImage newImage = new BufferedImage(icon.getIconWidth(),
                icon.getIconHeight(), BufferedImage.TYPE_4BYTE_ABGR);
		 
		//paint the icon
		Graphics g = newImage.getGraphics();
		// The triangle is drawn unscaled at the top-left corner and is clipped to the icon's size.
		g.drawImage(icon.getImage(), 0,0, null);
		
		// Draw the triangle on top of it.
		g.drawImage( tinyTriangle.getImage(), 0, 0, null);
		// Save new image to icon
		icon.setImage(newImage);
		// setImage changed the existing ImageIcon, so every component holding that icon shows the
		// triangle too.
		action.putValue(Action.SMALL_ICON, icon);
	}
	/** The add method is used to add actions to the Box
	* Each action is added as a button to the Box contained in the popup.
	* To be clear, the buttons are appended to the right hand side of the existing buttons.
	* @param action a subclass of javax.swing.AbstractAction to add to this menu
	*/
	
	public void add(final AbstractAction action)
	{
		// The first action added becomes the invoker's initial action.
		if (first)
		{
			// Set the initial value of the button to match the input action.
			invoker.setAction( action );
			first = false;
		}
		
		// Store the typical actions in a button which acts like a toggle
		JToggleButton item = new MyButton();
		item.setAction( action );
		
		// Choosing the item makes its action the invoker's and closes the popup.
		item.addActionListener(new AbstractAction() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// Runs in addition to the action itself, so the action fires and also becomes the
				// invoker's action.
				invoker.setAction( action );
			
				popup.setVisible( false );
			}
		});
		
		item.setMargin( new Insets(0,0,0,0) );
		
		// As yet, little attempt is made to circumvent problems with sizing of the Popup.
		box.add( item );
		
	}
}
