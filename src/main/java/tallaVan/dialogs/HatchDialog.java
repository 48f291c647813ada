/*
 * Lets the user edit hatch patterns in a table beside a preview panel. The preview paints the
 * selected pattern across the whole panel and repaints whenever the selection or the table data
 * changes. The pattern list belongs to this dialog, starts empty and grows only through addRow.
 * Table rows map straight to list indices. showDialog shows the dialog and returns its result
 * without writing the list anywhere else.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.e2.HatchPattern;
import tallaVan.e2.LineStyle;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;

import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableColumn;

public class
    HatchDialog extends ModalDialog
{
  private JTable table;

  /**
   * This is a raw list of HatchPattern objects; the list index is the same as the table row.
   */
  private LinkedList hatches = new LinkedList();

  private DraftDocument document;

  protected class
      PreviewPanel extends JPanel implements javax.swing.event.ListSelectionListener,
        javax.swing.event.TableModelListener
  {
    public void
        valueChanged( ListSelectionEvent e )
    { repaint(); }

    public void
        tableChanged( TableModelEvent e )
    { repaint(); }

    public void
        paint( Graphics g )
    {
      // The panel's normal painting runs first. When no row is selected, nothing else is drawn.
      super.paint(g);
      Dimension dim = getSize();
      int r = table.getSelectedRow();
      if(r>=0)
      {
        // listIterator(r).next() returns list element r, which is the pattern on the selected row.
        HatchPattern pattern = (HatchPattern)hatches.listIterator(r).next();
        // The sample rectangle covers the panel's full current size, so the pattern fills the
        // preview.
        Rectangle2D sample = new Rectangle2D.Double(0,0,dim.width,dim.height);
        Graphics2D g2 = (Graphics2D)g;
        pattern.paint( g2, sample, null );
      }
      
    }
  }

  private class
      TableModel extends PropertyEditor.TableModel
  {
    String titles[] = {
      "Origin X", "Origin Y", "Rotation", "Spacing", "Line Style"
    };

    public void
        addRow( int i )
    {
      // The new pattern is inserted at index i and becomes table row i.
      hatches.listIterator(i).add(new HatchPattern());
    }

    public boolean
        canRemove( JTable table )
    {
      int r = table.getSelectedRow();
      // Removal needs a selected row and more than one pattern, so the last pattern can never be
      // removed.
      if(r >= 0 && hatches.size() > 1)
        return true;
      else
        return false;
    }

    public void
        removeRow( int i )
    { hatches.remove(i); }

    public void
        swapRows( int i, int j )
    {
      Object t = hatches.get(i);
      hatches.set(i, hatches.get(j));
      hatches.set(j, t);
    }

    public int
        getColumnCount()
    { return titles.length; }

    public int
        getRowCount()
    { 
      return hatches.size();
    }

    public String
        getColumnName( int col )
    { return titles[col]; }

    public Class
        getColumnClass( int c )
    {
      // The classes are fixed rather than read from a row, so the table can choose renderers and
      // editors even when the list is empty.
      switch(c)
      {
        case 0 : return Double.class;
        case 1 : return Double.class;
        case 2 : return Double.class;
        case 3 : return Double.class;
        case 4 : return LineStyle.class;
      }
      return null;
    }

    public Object
        getValueAt( int row, int col )
    {
      Object value = "???";

      // The units are read from preferences on every call, so a change of preferred unit shows up
      // on the next repaint.
      Unit unit = document.m_PreferencesDialog.getPreferredUnit();
      Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();
      
      HatchPattern hatch = (HatchPattern)hatches.get(row);

      switch(col)
      {
        // Origin and spacing are converted from internal units to the preferred length unit;
        // rotation uses the preferred angle unit.
        case 0 : value = new Double(unit.convertTo(hatch.getOrigin().x)); break;
        case 1 : value = new Double(unit.convertTo(hatch.getOrigin().y)); break;
        case 2 : value = new Double(aunit.convertTo(hatch.getAngle())); break;
        case 3 : value = new Double(unit.convertTo(hatch.getSpacing())); break;
        case 4 : value = hatch.m_LineStyle; break;
      }

      return value;
    }

    public boolean
        isCellEditable( int row, int col )
    { return true; }

    public void
        setValueAt( Object value, int row, int col )
    {
      // The entry is replaced by a clone before anything else happens, so the object that was in
      // the list is not changed.
      HatchPattern hatch = (HatchPattern)((HatchPattern)hatches.get(row)).clone();

      hatches.set(row, hatch);

      document.m_PreferencesDialog.getPreferredUnit();
      document.m_PreferencesDialog.getPreferredAngleUnit();

      switch(col)
      {
        // Every column falls through to the default case, which only fires a cell update; the
        // preview hears this event and repaints.
        default:
          fireTableCellUpdated(row, col);
          break;
      }
    }
  };

  public
      HatchDialog( DraftDocument doc )
  {
    super( doc, "Hatch Styles..." );

    document = doc;

    PropertyEditor editor = new PropertyEditor(new TableModel());

    table = editor.getTable();

    TableUtils.minimizeWidths( table );

    TableColumn column;
    column = table.getColumnModel().getColumn(0);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(1);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(2);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(3);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(4);
    TableUtils.optimizeWidths( table );
 
    JPanel box1 = PartFactory.createHorizontalBox();

    JPanel previewBox = PartFactory.createHorizontalBox( "Preview" );
    PreviewPanel previewPanel = new PreviewPanel();
    previewBox.add(previewPanel);
    // The preview listens to both the selection and the model, so it repaints when the selection
    // changes and when the data changes.
    table.getSelectionModel().addListSelectionListener(previewPanel);
    table.getModel().addTableModelListener(previewPanel);

    JPanel editorPanel = editor.getPanel();
    Dimension dim = editorPanel.getPreferredSize();
    // The preview is made square, with a side equal to the editor panel's preferred height.
    previewPanel.setPreferredSize(new Dimension(dim.height, dim.height));

    box1.add(previewBox);
    box1.add(editorPanel);

    JPanel topbox = PartFactory.createVerticalBox();
    topbox.add(box1);
    topbox.add(ModalDialog.createOkCancelPanel(this));
    setContent(topbox);
  }

  public int
      showDialog()
  {
    // The result of super.showDialog is discarded, and the stored return value is read back
    // instead.
    super.showDialog();
    getReturnValue();
    return getReturnValue();
  }
}
