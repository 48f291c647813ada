package jApp;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
*	Contains static methods that are helpful for tables.
*/
public class TableUtils {
	
	/*
		Utilities for creating CheckBoxes inside JTables.
	*/
	private static class CheckBoxEditor extends AbstractCellEditor 
	implements TableCellEditor, ActionListener 
	{
		/**
		 * The check box editor keeps the table, row and column from the last
		 * getTableCellEditorComponent call, so a toggle can be written straight back to that cell.
		 */
		private JCheckBox m_CheckBox;
		private JTable m_Table;
		private int m_Row;
		private int m_Column;
		
		/**
		*	Creates a new Editor using a given JCheckBox
		*/
		public CheckBoxEditor( JCheckBox x )
		{
			m_CheckBox = x;
			// The editor listens to its own check box, so every toggle reaches the table at once
			// instead of waiting for editing to stop.
			x.addActionListener( this );
		}
		
		/**
		*   Gets invoked when the check box is toggled
		*   and sets the new state back to the table
		*/
		public void actionPerformed(ActionEvent e) 
		{
			boolean s = m_CheckBox.isSelected();
			// m_Table stays null until the editor has handed out its component once; toggles
			// before that go nowhere.
			if( m_Table != null )
				m_Table.setValueAt( s, m_Row, m_Column );
		}
		
		//returns the state of the check box
		public Object getCellEditorValue()
		{
			return Boolean.valueOf( m_CheckBox.isSelected() );
		}
		
		public Component getTableCellEditorComponent( 
			JTable table, Object value,
			boolean isSelected,
			int row, int column) 
		{
			m_Table = table;
			m_Row = row;
			m_Column = column;
			// Any value other than Boolean.TRUE, including null or the String "true", shows as
			// unchecked.
			m_CheckBox.setSelected( Boolean.TRUE.equals( value ) );
			return m_CheckBox;
		}
		
	}
	/*
		End of Utilities for creating CheckBoxes inside JTables.
	*/
	
	/*
		Utilities for creating DefaultCellEditors.
	*/
	/**
	* 	Serves for not having to do everything twice for every
	*	extra DefaultCellEditor (TextField,CheckBox,ComboBox)...
	*/
	public static class DefaultCellEditor2 extends DefaultCellEditor
	{
		public DefaultCellEditor2( JTextField textField )
		{
			super( textField );
			textField.setBorder( new LineBorder(Color.black) );
		}
		
		public DefaultCellEditor2( JCheckBox checkBox )
		{
			super( checkBox );
			checkBox.setBorder( new LineBorder(Color.black) );
		}
		
		public DefaultCellEditor2( JComboBox comboBox )
		{
			super( comboBox );
			comboBox.setBorder( new LineBorder(Color.black) );
		}
	}
	/*
		End of utilities for creating DefaultCellEditors.
	*/
	
	
	/*
		Utilities for creating ColorEditors.
	*/
		/**
		*	Draws a Rectangle of the given color on the Cell.
		*/
		private static class ColorRenderer extends JComponent 
		implements TableCellRenderer 
		{
			Border m_UnselectedBorder = null;
			Border m_SelectedBorder = null;
			boolean m_IsBordered = true;
			
			Color m_Color;
			
			public ColorRenderer(boolean isBordered) 
			{
				m_IsBordered = isBordered;
				// Not opaque, so whatever lies beneath shows through around the colored rectangle.
				setOpaque(false);
			}
			
			public void paint( Graphics g )
			{
				super.paint(g);
				Dimension d = getSize();
				// A null color leaves the cell empty.
				if( m_Color == null )
					return;
				g.setColor( m_Color );
				// Keeps a 3 pixel margin on every side, e.g. a 60x16 cell gets a 54x10 rectangle;
				// cells under 6 pixels wide or high get nothing.
				g.fillRect(3,3,d.width-6,d.height-6);
			}
			
			public Component getTableCellRendererComponent(
				JTable table, Object color,
				boolean isSelected, boolean hasFocus,
				int row, int column) 
			{
				// A non-null value that is not a Color throws ClassCastException.
				m_Color = (Color) color;
				return this;
			}
			
		}
		
		/**
		*	Calls a ColorChooser if the Table Cell is clicked.
		*/
		static class ColorEditor extends 
			DefaultCellEditor2 
		{
			Color m_CurrentColor = null;

		
			public ColorEditor( JButton b ) 
			{
				// DefaultCellEditor needs a component, so a throwaway check box satisfies the
				// super constructor before the button replaces it.
				super(new JCheckBox());
				editorComponent = b;
				// Two clicks start editing, so one click only selects the cell.
				setClickCountToStart(2);

				// setUpColorEditor adds its dialog listener after this one; AbstractButton
				// notifies the last added listener first, so editing stops only after the modal
				// chooser has closed.
				b.addActionListener( new EditingStopper(this) );
			}
			
			/**
			 * Redeclared so the method belongs to package jApp and EditingStopper can call it; the
			 * inherited protected version is reachable only from subclasses outside javax.swing.
			 */
			protected void fireEditingStopped() 
			{
				super.fireEditingStopped();
			}

			public Object getCellEditorValue() 
			{
				// Holds the chooser's color after OK; after Cancel it is still the color the cell
				// had.
				return m_CurrentColor;
			}
			
			/**
			 * value must not be null, since toString is called on it before the cast.
			 */
			public Component getTableCellEditorComponent(
				JTable table, Object value,
				boolean isSelected,
				int row, int column) 
			{
				((JButton)editorComponent).setText(value.toString());
				m_CurrentColor = (Color) value;
				return editorComponent;
			}
		}

	/*
		End of Utilities for Color Renderers/Editors
	*/
	
	/*
		Utilities for Double columns in tables
	*/
		static class DoubleRenderer extends DefaultTableCellRenderer 
		{
			NumberFormat m_Format;
			
			public DoubleRenderer(String pattern) 
			{
				setHorizontalAlignment(RIGHT);
				m_Format = new DecimalFormat(pattern);
			}
			
			public void setValue(Object value) 
			{
				// null shows as empty text; a value DecimalFormat cannot format throws
				// IllegalArgumentException.
				setText( (value == null) ? "" : m_Format.format(value) );
			}
		}
	
	public static TableCellRenderer createNumberRenderer( String pattern ) 
	{
		return new DoubleRenderer( pattern );
	}
	/*
		End of utilities for Double columns in tables
	*/
	
	/*
		Utilities for Boolean columns in tables
	*/
	
	public static void setUpBooleanEditor(TableColumn column) 
	{
		//Where is that value here, and how does the BooleanColumn check
		// for that from un-checked to checked change?
		JCheckBox checkBox = new JCheckBox("HUUHAA");
		// The label is never seen: the renderer below shows the Boolean value as text, not as a
		// check box.
		column.setCellEditor(new DefaultCellEditor2(checkBox));
		column.setCellRenderer(new DefaultTableCellRenderer());
	}
	/*
		End of utilities for Boolean columns in tables
	*/
	
	/*
		Utilities for Color columns in tables
	*/
	
	public static void setUpColorEditor(TableColumn column) 
	{
		final JButton button = new JButton("") 
		{
			// setText does nothing, so the button never shows the color's text that ColorEditor
			// passes to it.
			public void setText(String s) {}
		};
		ColorEditor colorEditor = new ColorEditor(button);
		column.setCellEditor(colorEditor);
		column.setCellRenderer(new ColorRenderer(true));
		
		button.setBackground(Color.white);
		button.setBorderPainted(false);
		Insets m = new Insets(0,0,0,0);
		button.setMargin(m);
		
		final JColorChooser colorChooser = new JColorChooser();
		//The dialog is built by hand so that the OK listener
		//can change the ColorEditor's color.
		final ColorEditor ce = colorEditor;
		ActionListener okListener = new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// Cancel has a null listener, so only OK changes the editor's color.
				ce.m_CurrentColor = colorChooser.getColor();
			}
		};
		// The dialog is modal, so setVisible(true) below blocks until it is closed.
		final JDialog dialog = JColorChooser.createDialog(button,
								   "Pick a Color",true,colorChooser,okListener,null);
		
		
		button.addActionListener(new ActionListener() 
		{
			public void actionPerformed(ActionEvent e) 
			{
				// The button shows the current color as its background while the chooser is open.
				button.setBackground(ce.m_CurrentColor);
				colorChooser.setColor(ce.m_CurrentColor);
				dialog.setVisible(true);
			}
		});
	}
		
	/*
		End of utilities for Color columns in tables
	*/

	/*
		Utilities for Double editors
	*/
	
	private static class FormattedDocument extends PlainDocument 
	{
		//the Format object that determines what String
		//values are valid
		private Format m_Format;
		
		public FormattedDocument(Format f) 
		{
			m_Format = f;
		}
		
		/**
		*	Get the Format used to test values.
		*/
		public Format getFormat() 
		{
			return m_Format;
		}
		
		// Only inserts the text if the resulting content can be parsed
		// by the format; beeps otherwise.
		public void insertString(
			int offs, 
			String str, 
			AttributeSet a)
			throws BadLocationException 
		{
			// Builds the text as it would be after the insertion and accepts the insertion only if
			// that text parses.
			String currentText = getText(0, getLength());
			String beforeOffset = currentText.substring(0, offs);
			String afterOffset = 
				currentText.substring(offs, currentText.length());
			String proposedResult = 
				beforeOffset + str + afterOffset;
			try 
			{
				// parseObject(String) needs only a parseable prefix, so "1x" passes while "x1" is
				// refused; a lone "-" as first character is refused too.
				m_Format.parseObject( proposedResult );
				super.insertString(offs, str, a);                
			} 
			catch (ParseException e) 
			{
				Toolkit.getDefaultToolkit().beep();
				System.err.println(
						"insertString: could not parse: " 
						+ proposedResult);
			}
		}
		
		// Only removes the text if the rest is empty or can be parsed
		public void remove(int offs, int len) 
		throws BadLocationException 
		{
			String currentText = getText(0, getLength());
			String beforeOffset = currentText.substring(0, offs);
			String afterOffset = 
				currentText.substring(len + offs, currentText.length());
			String proposedResult = beforeOffset + afterOffset;
			try 
			{
				// An empty result is allowed without parsing, so the field can be cleared.
				if (proposedResult.length() != 0) 
					m_Format.parseObject( proposedResult );
				super.remove(offs, len);
			} 
			catch (ParseException e) 
			{
				Toolkit.getDefaultToolkit().beep();
				System.err.println(
					"remove: could not parse: " + proposedResult);
			}
		}
	}
	
	/**
	* 	A number formatted textfield
	*/
	public static class DecimalField extends JTextField 
	{
		private NumberFormat m_Format;
		
		/**
		* 	Sets the DecimalField to the given Format and value
		*/
		public DecimalField( double value, int columns, NumberFormat f )
		{
			super( columns );
			// The document is set before setValue, so even the initial text goes through the parse
			// check.
			setDocument(new FormattedDocument(f));
			m_Format = f;
			setValue( value );
			setHorizontalAlignment(RIGHT);
		}
	
		/**
		*	Get the value of this TextField
		*/
		public double getValue() 
		{
			// Unparseable text, including an empty field, gives 0.0 after a beep.
			double retVal = 0.0;
			try 
			{
				retVal = m_Format.parse( getText() ).doubleValue();
			}
			catch (ParseException e) 
			{
				Toolkit.getDefaultToolkit().beep();
				System.err.println("getValue: could not parse: " 
						+ getText()); 
			}
			return retVal;
		}
		
		/**
		* 	Set the contents of this TextField to the given value
		*/
		public void setValue(double value) 
		{
			setText( m_Format.format(value) );
		}
	}
	
	/**
	*	Sets up the table column to use a Textfield as editor and a number
	*	formatted with the given pattern as renderer.
	*/
	public static void setUpDoubleEditor( final TableColumn column, String format )
	{
		// Editing parses with the default locale's NumberFormat; only the renderer uses the given
		// pattern.
		final DecimalField df = new DecimalField(0.0, 5, NumberFormat.getInstance());
		DefaultCellEditor2 de = new DefaultCellEditor2(df)
		{
			// returns the edited value as a Double
			public Object getCellEditorValue()
			{
				return new Double( df.getValue() );
			}
		};
		de.setClickCountToStart(1);
		column.setCellEditor(de);
		column.setCellRenderer( createNumberRenderer( format ) );
	}
	/*
		End of utilities for Double editing
	*/
	
	/*
		Utilities for ComboBox editing
	*/
	/**
	*	Holds a combobox to use when editing cells of a jTable.
	*/
	private static class ComboBoxEditor extends DefaultCellEditor2 
	implements 
		ActionListener 
	{
		private JComboBox combobox;
		private JTable table;
		private int row,column;
		
		/**
		*	Creates a new Editor using a given JComboBox
		*/
		public ComboBoxEditor( JComboBox x )
		{
			super( x );
			combobox = x;
			x.addActionListener( this );
		}
		
		/**
		*   Gets invoked when the selection in the Combo box changes
		*   and sets it back to the table
		*/
		public void actionPerformed(ActionEvent e) 
		{
			Object value = combobox.getSelectedItem();
			if( table != null )
				table.setValueAt( value, row, column );
		}
		
		public Component getTableCellEditorComponent( 
			JTable table, Object value,
			boolean isSelected,
			int row, int column) 
		{
			// Set before setSelectedItem, which fires an action event and writes the value back;
			// with the old fields that write would go to the previously edited cell.
			this.table = table;
			this.row = row;
			this.column = column;
			combobox.setSelectedItem( value );
			return combobox;
		}
		
	}
	
	public static void setUpCheckBox(TableColumn column, JCheckBox cb) 
	{
		TableCellEditor cbe = new CheckBoxEditor( cb );
		column.setCellEditor( cbe );
		
		cb.getModel();
	}
	
	public static void setUpComboBox(TableColumn column, JComboBox cb) 
	{
		DefaultCellEditor2 cbe = new ComboBoxEditor( cb );
		cbe.setClickCountToStart(1);
		column.setCellEditor( cbe );

		// The combo box model must also be a TableCellRenderer; if not, the exception comes after
		// the editor is already installed on the column.
		Object model = cb.getModel();
		if( !(model instanceof TableCellRenderer) )
			throw new IllegalArgumentException();
		
		column.setCellRenderer( (TableCellRenderer)model );
	}
	/*
		End of utilities for ComboBox editing
	*/
	
	//some general table utilities
	
	/**
	*	Sets the columns of the specified Table to their minimum 
	*	width.
	*	Also, corrects the prefered size of the table to fit the
	* 	columns perfectly and not more.
	*/
	public static void minimizeWidths(JTable table) 
	{
		TableColumn column = null;
		Component comp = null;
		int wtotal = 0;//the sum of all widths
		for (int i = 0; i < table.getColumnCount(); i++) 
		{
			column = table.getColumnModel().getColumn(i);
			int w = column.getMinWidth();
			column.setWidth( column.getMinWidth() );
			// 8 pixels are added per column, e.g. three columns of minimum width 15 give 3 * (15 +
			// 8) = 69.
			wtotal += (w+8);//+8 for the lines between the cells
		}
		
		//correct the prefered size of the JTable
		Dimension d = table.getPreferredScrollableViewportSize();
		d.width = wtotal;
		table.setPreferredScrollableViewportSize(d);
	}

	/**
	*	Sets the preferred width of the columns of the specified Table
	*	to at least the width of their header, obtained using the
	*	header renderer of the table.
	* 	Also, corrects the prefered size of the table to fit the
	* 	columns perfectly and not more.
	*/
	public static void optimizeWidths(JTable table) 
	{
		TableColumn column = null;
		Component comp = null;
		int wtotal = 0;//the sum of all widths
		for (int i = 0; i < table.getColumnCount(); i++) 
		{
			column = table.getColumnModel().getColumn(i);
			// The header renderer is asked with a null table; a column never shrinks, it only
			// widens to fit its header.
			comp = table.getTableHeader().getDefaultRenderer()
				.getTableCellRendererComponent(
				null, column.getHeaderValue(),
				false, false, 0, 0);
			int w = Math.max(column.getWidth(), comp.getPreferredSize().width);
			column.setPreferredWidth( w );
			wtotal += (w+8);//+8 for the lines between the cells
		}
		
		//correct the prefered size of the JTable
		Dimension d = table.getPreferredScrollableViewportSize();
		d.width = wtotal;
		table.setPreferredScrollableViewportSize(d);
	}

	/** The color editor's button: ends the editing once setUpColorEditor's chooser has set the cell's color. */
	static class EditingStopper implements ActionListener
	{
		private final TableUtils.ColorEditor m_Editor;

		EditingStopper(TableUtils.ColorEditor editor)
		{
			m_Editor = editor;
		}

		@Override
		public void actionPerformed(ActionEvent e)
		{
			m_Editor.fireEditingStopped();
		}
	}
}
