/*
 * Shows the cursor position and a description of the current selection inside a toolbar. Listeners
 * on the selection, the display-format and display-on preferences and the toolbar's ancestor all
 * lead to updateDisplay, which rebuilds the panel contents for the current mode, refreshes the
 * selection text and then reformats the coordinates. Coordinates are taken into the document's
 * user coordinate system, optionally made relative to the rule solver's last point, converted to
 * the preferred unit, formatted and left-padded to eight characters.
 */
package tallaVan;

import jApp.BetterBoxLayout;
import jApp.PartFactory;
import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.CoordinateSystem;
import tallaVan.e2.DraftShape;

import java.awt.BorderLayout;
import java.awt.Font;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToolBar;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * 
 * Displays the current cursor coordinates and information about the selection.
 */
public class CoordinateDisplay {
	
	private JComponent panel;
	private NumberFormat format;

	/**
	 * Last cursor position as passed to updateCoordinates; every refresh reformats it, so format
	 * or mode changes show without new mouse input.
	 */
	private Point2d lastPoint = new Point2d();
	private JToolBar toolbar;
	private DraftDocument document;
	private JTextPane coordinatePanel;
	private JTextPane infoPanel;

	/**
	 * While false, updateDisplay returns at once, so the "DISPLAY OFF" text stays until the
	 * preference is turned back on and another update arrives.
	 */
	private boolean displayON = true;

	/**
	 * Set by selection changes and mode switches; updateInfoDisplay rebuilds the single-shape text
	 * only while it is set and then clears it.
	 */
	private boolean shapeChanged;

	private static final String spc="        ";

	private JPanel apu;

	private boolean floating;

	/**
	 * Centres the text vertically with equal empty borders: h=30 and a preferred height of 18 give
	 * 6 pixels above and below.
	 */
	public void setHeight( int h) {
		int x = (int)(h - coordinatePanel.getPreferredSize().getHeight())/2;
		coordinatePanel.setBorder( BorderFactory.createEmptyBorder( x, 0, x, 0));
	}
	
	/**
	 * Constructs new Coordinate display
	 * 
	 * @param document Access to document
	 */
	public CoordinateDisplay(DraftDocument document, PartFactory.Alligner valligner) {
		this.document = document;
		panel =  PartFactory.createHorizontalBox();
		
		panel.setLayout( new BorderLayout());

		// A floatable toolbar holds the displayed panels
		toolbar = new JToolBar();
		panel.add( toolbar, BorderLayout.NORTH);

		BetterBoxLayout  b = new BetterBoxLayout( 34);
		apu = new JPanel( b);
		toolbar.add( apu);
		
		// The display is floating whenever the toolbar is detached from the panel
		toolbar.addPropertyChangeListener( new PropertyChangeListener() {
			public void propertyChange( PropertyChangeEvent evt) {
				if( "ancestor".equals( evt.getPropertyName()) && evt.getNewValue() != null) {
			    	// Floating is true when the toolbar's new ancestor is not the panel; null
			    	// values are ignored, so removal alone does not change the state.
			    	setFloating( ! panel.equals( evt.getNewValue()));
				}
			}
		});

		coordinatePanel = new JTextPane();
		coordinatePanel.setText( "ABC");
		coordinatePanel.setEditable(false);
		coordinatePanel.setFont ( new Font( "Courier", Font.PLAIN, 12)); // Fixed width font (right align works)

		infoPanel = new JTextPane();
		infoPanel.setText( "");
		infoPanel.setBorder( BorderFactory.createLoweredBevelBorder());
		infoPanel.setEditable(false);
		infoPanel.setFont ( new Font( "Courier", Font.PLAIN, 12)); // Fixed width font (right align works)
		
		document.m_PreferencesDialog.getDisplayFormat().addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent e) {
				String formatString = document.m_PreferencesDialog.getDisplayFormat().stringValue();
				format = new DecimalFormat( formatString);
			}
		});
		// The listener above only reacts to later changes, so the current format is read once
		// here.
		format = new DecimalFormat( document.m_PreferencesDialog.getDisplayFormat().stringValue());
		
		document.getSelection().addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent e) {
				shapeChanged = true;
				updateDisplay();
			}
		});
		
		document.m_PreferencesDialog.getDisplayONVariable().addChangeListener( new ChangeListener() {
			public void stateChanged( ChangeEvent e) {
				displayON = document.m_PreferencesDialog.getDisplayONVariable().booleanValue();
				if( ! displayON) {
					coordinatePanel.setText( "DISPLAY OFF");
					infoPanel.setText( "");
				}
				toolbar.repaint();
			}
		});
	}
	
	public JComponent getPanel() { return panel; }

	public void updateCoordinates( Point2d p) {
		lastPoint = p;
		updateDisplay();
	}
	
	/**
	 * Starts at -1 so the first configureDisplay always builds the contents; 0 shows coordinates
	 * only, 1 adds the selection text, 2 is used while floating.
	 */
	int mode = -1;
	
	private void configureDisplay() {
		
		// Floating takes precedence over the selection state.
		int m = floating ? 2 : 
				 document.getSelection().isEmpty() ? 0 : 1;
		// Returning when the mode is unchanged avoids removing and re-adding components on every
		// mouse move.
		if( m == mode) return;
		mode  = m;
		
		apu.removeAll();

		switch( mode) {
			case 0:
				apu.add( coordinatePanel);
				break;
				
			case 1:
				apu.add( coordinatePanel);
				apu.add( infoPanel);
				break;
				
			case 2:
				apu.add( coordinatePanel);
				apu.add( infoPanel);
				break;
			default:
				break;
		}
		toolbar.validate();

		// After a rebuild the selection text must be regenerated even if the selection itself did
		// not change.
		shapeChanged = true;

	}

	private void setFloating( boolean goFloat) {
		if( floating != goFloat) {
			floating = goFloat;
			updateDisplay();
		}
	}

	private void updateCoordinateDisplay() {
		
		CoordinateSystem ucs = document.getCoordinateSystem();	
		Point2d p;
		// In relative mode both points go into the user coordinate system before subtracting, so
		// the result is an offset in user coordinates.
		if( document.m_RuleSolver.m_NumericEntryHandler.isRelativeMode()) {
			Point2d pr =  ucs.toUCS( document.m_RuleSolver.getLastPoint());
			p = ucs.toUCS( lastPoint).substract( pr);
		}
		else p = ucs.toUCS( lastPoint);

		Unit unit = document.m_PreferencesDialog.getPreferredUnit();
		double x = unit.convertTo(p.x);   
		double y = unit.convertTo(p.y);
		
		String xs = format.format(x);
		String ys = format.format(y);

		// Pads from the eight-space constant: "12.5" gets 4 spaces; Math.max keeps strings longer
		// than eight characters unpadded.
		xs = spc.substring( 0, Math.max( 0, 8 - xs.length())) + xs;
		ys = spc.substring( 0, Math.max( 0, 8 - ys.length())) + ys;

		String txt = xs+" "+ys;
		coordinatePanel.setText( txt);
	}
	
	public void updateInfoDisplay() {

		if( mode != 0) {
		       
			Iterator i = document.getSelection().listIterator();
			if( i.hasNext()) {
				DraftShape s = (DraftShape)i.next();
				// A second element means several shapes are selected; a single shape's text is
				// rebuilt only when shapeChanged is set.
				if( i.hasNext()) { 
					infoPanel.setText( "<multiple selection>");
				}
				else if( shapeChanged) {
					shapeChanged = false;
					infoPanel.setText( s.getInfo( document, floating));
				}
			}
			else infoPanel.setText( "<nothing selected>");
	
		}
	}

	/**
	 * configureDisplay runs first because it sets mode and may set shapeChanged, both of which
	 * updateInfoDisplay reads.
	 */
	public void updateDisplay() {
		if( ! displayON) return;
		configureDisplay();
		updateInfoDisplay();
		updateCoordinateDisplay();
	}
}
