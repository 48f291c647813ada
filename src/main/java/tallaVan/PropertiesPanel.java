/*
 * Shows the layer, line style and per-shape property editors for whatever shapes the document has
 * selected, and writes the user's edits back to those shapes. The panel listens to the document's
 * selection, and each change runs stateChanged. That method scans the selected shapes, refreshes
 * the two combo boxes, and rebuilds the lower property panel from one shape of the selection. It
 * rebuilds by calling that shape's initPropertyEditor, which calls back into addLabel,
 * addEntryField and addCheckbox. The combo boxes apply a user's choice to every selected shape
 * that can take it, wrapping each change in aboutToChange/hasChanged and marking the document
 * dirty.
 */
package tallaVan;

import com.tallavan.uikit.UIKitInstance;

import jApp.Point2d;
import jApp.Unit;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.LayerListModel;
import tallaVan.e2.LineStyle;
import tallaVan.e2.PrimitiveShape;
import tallaVan.e2.ShapeProperty;
import tallaVan.e2.ShapeProperty.Accessor;
import tallaVan.e2.ShapeProperty.PropertyType;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.text.DecimalFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.border.BevelBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import net.miginfocom.swing.MigLayout;

//---------------------------------------------------------------------------
/**
 * Panel for editing the layer, line style and properties of the selected shapes.
 */
//---------------------------------------------------------------------------
public class PropertiesPanel extends JPanel implements ChangeListener
{
	public interface SetValueCallback
	{
		boolean setValue( Double newValue );
	}

	private DraftDocument m_Document;
	private JComponent m_Button;
	private JPanel m_Panel;
	private JPanel m_Panel2;
	private JScrollPane m_ScrollPane;
	/**
	 * True while m_Panel2 holds editors built for m_CurrentShape; hidePropertyFields checks it
	 * before calling removePropertyEditors on that shape.
	 */
	private boolean m_PropertyFieldsShown;

	private LayerComboBox m_LayerComboBox;
	private LineComboBox m_LineComboBox;
	/**
	 * The shape whose editors are shown; addEntryField and addCheckbox bind each new ShapeProperty
	 * to it.
	 */
	private DraftShape m_CurrentShape;

	//------------------------------------------------------------
	@Override
	public void stateChanged( ChangeEvent e )
	{
		// find common properties for all selected shapes
		Layer layer = null;
		// Layers are compared by reference, and shapes without a layer are skipped, so a selection
		// where no shape has a layer leaves layer null and the combo box disabled.
		boolean multipleLayers = false;
		LineStyle lineStyle = null;
		boolean miltipleLineStyles = false;
		Class shapeClass = null;
		DraftShape shapeInstance = null;
		boolean multipleShapeClasses = false;
		for( DraftShape shape: m_Document.getSelection() )
		{
			// check for consistent layer
			Layer l = shape.getLayer();
			if( l != null )
			{
				if( layer == null )
					layer = l;
				else if( l != layer )
					multipleLayers = true;
			}

			// check for consistent line style
			if( shape instanceof PrimitiveShape )
			{
				// Only PrimitiveShape instances take part, so a selection holding none leaves
				// lineStyle null and the line combo box disabled.
				LineStyle ls = ((PrimitiveShape) shape).getLineStyle();
				if( lineStyle == null )
					lineStyle = ls;
				else if( ls != lineStyle )
					miltipleLineStyles = true;
			}

			// check for consistent shape class
			Class cls = shape.getClass();
			if( shapeClass == null )
			{
				shapeClass = cls;
				// The first shape stands for the whole selection; its editors are valid for the
				// others only when they share its exact runtime class.
				shapeInstance = shape;
			}
			else if( cls != shapeClass )
				multipleShapeClasses = true;
		}
		
		// update layer combo box
		m_LayerComboBox.setLayer( multipleLayers, layer );
		
		// update line combo box
		m_LineComboBox.setLineStyle( miltipleLineStyles, lineStyle );
		
		// if mixed shape classes -> no properties
		hidePropertyFields();
		// An empty selection leaves shapeInstance null, and a mix such as a line plus a circle
		// sets multipleShapeClasses, so in both cases the property panel stays empty.
		if( !multipleShapeClasses && shapeInstance != null )
			showPropertyFields( shapeInstance );
	}

	//------------------------------------------------------------
	private void showPropertyFields( DraftShape shapeInstance )
	{
		// stateChanged always hides the fields first, so every selection change rebuilds the
		// editors for the new representative shape.
		if( !m_PropertyFieldsShown )
		{
			m_PropertyFieldsShown = true;
			clearPanel();
			// This must be set before initPropertyEditor runs, because the add methods it calls
			// read m_CurrentShape.
			m_CurrentShape = shapeInstance; 
			shapeInstance.initPropertyEditor( m_Document, this );
			relayoutPanel();
		}
	}

	//------------------------------------------------------------
	private void hidePropertyFields()
	{
		if( m_PropertyFieldsShown )
		{
			m_PropertyFieldsShown = false;
			// The shape is told to drop its editors before the widgets are removed from the panel.
			m_CurrentShape.removePropertyEditors();
			clearPanel();
			relayoutPanel();
		}
	}
	
	//------------------------------------------------------------
	public PropertiesPanel( DraftDocument document )
	{
        // Stacks the fixed selector panel above the scrolling property panel.
        setLayout( new BoxLayout( this, BoxLayout.Y_AXIS ) );
		m_Document = document;
		setBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED ) );
		

		// panel with layer &c. selectors
		m_Panel = new JPanel( new MigLayout(
			"insets 2,flowx,wrap 2,fill,left,top,hidemode 2,gap 0:0:0",
			"[40:40:40][200:200:200]" ) );
		m_Panel.setAlignmentX( LEFT_ALIGNMENT );
		add( m_Panel, "grow" );

		m_LayerComboBox = new LayerComboBox();
		m_Panel.add( new JLabel( "Layer:" ), "right" );
		m_Panel.add( m_LayerComboBox,"left,grow" );
		
		m_LineComboBox = new LineComboBox();
		m_Panel.add( new JLabel( "Line:" ), "right" );
		m_Panel.add( m_LineComboBox,"left,grow" );
		
		// limit the height of m_Panel to what the combo boxes need
        m_Panel.setMaximumSize(
        	new Dimension(
        		m_Panel.getMaximumSize().width,
    			m_Panel.getPreferredSize().height ) );

		// panel with properties
		m_Panel2 = new JPanel( new MigLayout(
			"insets 2,flowx,left,top,hidemode 2,gap 1:1:1",
			"[20:20:20][20:20:20][60:60:60][20:20:20][20:20:20][60:60:60][20:20:20]" ) );
       	m_Panel2.setBackground( Color.white );
        m_ScrollPane = new JScrollPane( m_Panel2 );
        
        m_ScrollPane.setAlignmentX( LEFT_ALIGNMENT );
        m_ScrollPane.setVerticalScrollBarPolicy( JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED );
		add( m_ScrollPane, "grow" );
		
		// listen to shape selection changes
		m_Document.getSelection().addChangeListener( this );
        
        // A zero minimum size lets the enclosing container shrink this panel as far as it likes.
        setMinimumSize( new Dimension( 0, 0 ) );
	}
	
	//------------------------------------------------------------
	void relayoutPanel()
	{
		m_Panel2.revalidate();
		// revalidate only queues a layout; doLayout also lays the panel out immediately, so new
		// fields get positions at once.
		m_Panel2.doLayout();
	}
	
	//------------------------------------------------------------
	// clears all of panel 2, leaving the 'static' panel 1
	void clearPanel()
	{
		m_Panel2.removeAll();
		relayoutPanel();
		// Removing components does not repaint, so without this the old fields would stay on
		// screen until the next paint.
		m_Panel2.repaint();
	}
	//------------------------------------------------------------
	public void addLabel( String text, String... layoutHints )
	{
		// Only the first hint is used, and any further hints are ignored; with no hint the label
		// is left-aligned and ends its row.
		m_Panel2.add( new JLabel( text ), 
			layoutHints.length > 0 ? layoutHints[0] : "left,wrap" );
	}
	
	//------------------------------------------------------------
	public void addEntryField( String name, Accessor accessor, PropertyType type )
	{
		// XY is split into an X call and then a Y call with the same name and accessor; this order
		// is what puts both halves on one row.
		if( type == PropertyType.XY )
		{
			// add x entry
			addEntryField( name, accessor, PropertyType.X );

			// add y entry
			addEntryField( name, accessor, PropertyType.Y );
		}
		else
		{
			String wrap = ",wrap";
			String skip = ",skip";
			if( type == PropertyType.X )
				wrap = "";
			if( type == PropertyType.Y )
				skip = "";

			// add name label
			m_Panel2.add( new JLabel( name ), "right" + skip );	// skip first column, except for the y entry
			
			// add entry field
			ShapeProperty variable = new ShapeProperty( m_Document, m_CurrentShape, name, type, accessor );
			// The display format is read again for every field, so a new format preference takes
			// effect the next time the editors are rebuilt.
			String formatString = m_Document.m_PreferencesDialog.getDisplayFormat().stringValue();
			Format format = new EvaluatingFormatter( formatString );
			JTextField field =
				(JTextField) UIKitInstance.newTextField( variable, 12.0F, 6, format, format );
			m_Panel2.add( field, "right" );
			
			if( type == PropertyType.X || type == PropertyType.Y )
			{
				// use a focus listener to flash the point when the text input field
				// gains and loses focus
				field.addFocusListener( new FocusListener()
				{
					@Override
					public void focusLost( FocusEvent e)
					{
						m_Document.setEditPointMark( null );
					}
					
					@Override
					public void focusGained( FocusEvent e )
					{
						// Marks the point being edited while its field has focus; the accessor's
						// value is cast to Point2d, so this branch assumes X/Y accessors return
						// points.
						m_Document.setEditPointMark( (Point2d) accessor.getValue() );
					}
				} );
			}
			
			// add units label
			String unit = "";
			// Only angle types A and dA get a degree label, but an empty label is still added so
			// the unit column stays filled and the row wraps at the right place.
			switch( type )
			{
				case A:
				case dA:
					unit = Unit.DEG.getName();
					break;
				case N: 	unit = "";
					break;
				default:
					break;
			}
			m_Panel2.add( new JLabel( unit ), "left" + wrap );	// no wrap after the x entry
		}
	}
	
	//------------------------------------------------------------
	class EvaluatingFormatter extends Format
	{
		/**
		 * A DecimalFormat built from the display format string; it is used only for output.
		 */
		Format m_Format;
		
		//------------------------------------------------------------
		public EvaluatingFormatter( String formatString )
		{
			m_Format = new DecimalFormat( formatString );
		}
		
		//------------------------------------------------------------
		public StringBuffer format( Object obj, StringBuffer toAppendTo, FieldPosition pos )
		{
			return m_Format.format( obj, toAppendTo, pos );
		}
		
		//------------------------------------------------------------
		public Object parseObject( String source, ParsePosition pos )
		{
			// Everything from the parse position to the end of the text goes to the document's
			// numeric expression evaluator.
			String text = source.substring( pos.getIndex() );	// !!! only last item in edit box should be evaluated !!!
			try
			{
				Double value = new Double( m_Document.m_NumericExpressionEvaluator.evaluate( text, /*context*/ null ) );
				// On success the whole string is marked as consumed.
				pos.setIndex( source.length() );
				return value;
			}
			catch( Exception e )
			{
				System.out.println( e );
				// On failure the exception is printed, 0 is returned, and the parse position is
				// left where it was.
				return 0;
			}
		}
	}
	
	//------------------------------------------------------------
	/*** 
	 * 
	 * @param name
	 * @param accessor
	 * @param layoutHints  no special use, but some layout space is allocated for alignment 
	 */
	public void addCheckbox( String name, Accessor accessor, PropertyType type, String... layoutHints )
	{
		String hints = "";
		if( layoutHints.length > 0 )
			hints = "," + layoutHints[0];
		ShapeProperty variable = new ShapeProperty( m_Document, m_CurrentShape, name, type, accessor );
		// Skip 2 leaves columns 0 and 1 empty, so the checkbox starts under the entry fields,
		// spans three columns and ends its row; a caller's hint is appended after a comma.
		m_Panel2.add( (JComponent) UIKitInstance.newCheckBox( variable, name ), "skip 2,left,wrap,span 3" + hints );
	}
	
	//------------------------------------------------------------
	class LayerComboBox extends JComboBox
	{
		LayerListModel m_Model;
		/**
		 * Set while setLayer changes the selection in code, so the action listener does not write
		 * that change back to the shapes.
		 */
		boolean m_Ignore = false;

		//---------------------------------------------------------------
		LayerComboBox()
		{
			m_Model = m_Document.getShapeSpace().getLayerListModel();
			setMaximumRowCount( 30 );
			setPreferredSize( getPreferredSize() );
			
			m_Model.addListDataListener( new ListDataListener()
			{
				void update()
				{
					removeAllItems();
					// Index 0 is always the <multiple> entry, so layers occupy indices 1 onward
					// and the other code treats index 0 as "no real layer".
					addItem( "<multiple>" );
					for( int i = 0; i < m_Model.getSize(); ++i )
						addItem( m_Model.getElementAt( i ) );
				}
				
				@Override
				public void intervalRemoved(ListDataEvent e)
				{
					update();
				}
				
				@Override
				public void intervalAdded(ListDataEvent e)
				{
					update();
				}
				
				@Override
				public void contentsChanged(ListDataEvent e)
				{
					update();
				}
			} );
			// Fires the listener once so the box is filled before the first selection change.
			m_Model.fireAllChanged();
			
			addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					if( m_Ignore )
						return;
					
					// do nothing unless an actual layer is selected
					if( getSelectedIndex() <= 0 )
						return;
			
					// find a layer for the new name
					Layer layer = m_Document.getShapeSpace().getLayer( (String) getSelectedItem() );
					if( layer == null )
						return;
			
					// change layer in each shape that has one
					for( DraftShape shape: m_Document.getSelection() )
					{
						Layer l = shape.getLayer();
						// Shapes without a layer are left as they are, matching stateChanged,
						// which ignores them.
						if( l == null )
							continue;
						else
						{
							shape.aboutToChange( shape );
							shape.setLayer( layer );
							shape.hasChanged( shape );
						}
					}
					// Called once after the loop, even when no shape had a layer to change.
					m_Document.markDirty( "Set Layer" );
				}
			} );
		}
		
		//------------------------------------------------------------
		void setLayer( boolean multiple, Layer layer )
		{
			m_Ignore = true;
			// The box is disabled when no selected shape has a layer.
			setEnabled( layer != null );
			if( multiple )
				setSelectedIndex( 0 );
			else if( layer != null )
			{
				setEnabled( true );
				String name = layer.getName();
				ListModel model = getModel();
				// The search starts at 1 to skip <multiple>; if no name matches, the previous
				// selection stays.
				for( int i = 1; i < model.getSize(); i++ )
				{
					if( name.equals( model.getElementAt( i ) ) )
					{
						setSelectedIndex( i );
						break;
					}
				}
			}
			else
				setSelectedIndex( -1 );		// no layer
			m_Ignore = false;
		}
	}

	//------------------------------------------------------------
	class LineComboBox extends JComboBox
	{
		boolean m_Ignore = false;

		//---------------------------------------------------------------
		LineComboBox()
		{
			m_Document.getLineStylesVariable().addChangeListener( new ChangeListener()
			{
				@Override
				public void stateChanged( ChangeEvent e )
				{
					removeAllItems();
					addItem( "<multiple>" );
					// Each change to the document's line-styles variable rebuilds the list as
					// <multiple> followed by the style names in list order.
					LinkedList< LineStyle > list = ( LinkedList< LineStyle > ) m_Document.getLineStylesVariable().getValue();
					for( LineStyle lineStyle: list )
					{
						addItem( lineStyle.getName() );
					}
				}
			} );
			// Runs after the listener is registered, so any change this call fires on the
			// line-styles variable reaches it.
			m_Document.getShapeSpace().updateVariables();

			// The 200 px width matches the combo column of the selector panel.
			setPreferredSize( new Dimension( 200, getHeight() ) );
			setRenderer( new LineStyleListCellRenderer( m_Document, "PropertiesPane" ) );
			setMaximumRowCount( 30 );
			setPreferredSize( getPreferredSize() );

			addActionListener( new ActionListener()
			{
				@Override
				public void actionPerformed( ActionEvent e )
				{
					if( m_Ignore )
						return;
					
					// do nothing unless an actual line style is selected
					if( getSelectedIndex() <= 0 )
						return;
			
					// find a line style for the new name
					LineStyle lineStyle = m_Document.getLineStyle( (String) getSelectedItem() );
					
					// change line style in each primitive shape
					for( DraftShape shape: m_Document.getSelection() )
					{
						// Only primitive shapes carry a line style; other selected shapes are
						// skipped.
						if( shape instanceof PrimitiveShape )
						{
							shape.aboutToChange( shape );
							((PrimitiveShape) shape).setLineStyle( lineStyle );
							shape.hasChanged( shape );
						}
						m_Document.markDirty( "Set Line Style" );
					}
				}
			} );
		}
		
		//------------------------------------------------------------
		void setLineStyle( boolean multiple, LineStyle lineStyle )
		{
			// Disabled when no selected shape is a PrimitiveShape.
			setEnabled( lineStyle != null );
			// Prevents the selection changes below from being applied to the shapes by the action
			// listener.
			m_Ignore = true;
			if( multiple )
				setSelectedIndex( 0 );
			else if( lineStyle != null )
			{
				setEnabled( true );
				String name = lineStyle.getName();
				ListModel model = getModel();
				// Index 0 is <multiple>, so the name search starts at 1; if no name matches, the
				// current selection is kept.
				for( int i = 1; i < model.getSize(); i++ )
				{
					if( name.equals( model.getElementAt( i ) ) )
					{
						setSelectedIndex( i );
						break;
					}
				}
			}
			else
				setSelectedIndex( -1 );		// no line style
			m_Ignore = false;
		}
	}

}
