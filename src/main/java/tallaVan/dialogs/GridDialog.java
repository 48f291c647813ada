/*
 * Edits the document's list of snap grids in a table, where the list's first grid is never shown.
 * Every table row index is shifted up by one before the list is used, so table row 0 is list
 * element 1. showDialog works on a clone of the list and stores it back in the document only when
 * the dialog ends with OK or Set Origin. Set Origin then also runs the rule solver's grid-origin
 * action. An edited cell replaces its list entry with a clone of the grid before changing it.
 */
package tallaVan.dialogs;

import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Unit;

import tallaVan.DraftDocument;
import tallaVan.e2.Grid;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

public class
    GridDialog extends ModalDialog
{
  /**
   * A return code for the Set Origin button, kept apart from the standard options; showDialog
   * compares against it after the dialog closes.
   */
  private final int SETORIGIN = 12345;

  private DraftDocument document;

  /**
   * This starts as the document's own list. showDialog replaces it with a clone every time the
   * dialog is shown.
   */
  private LinkedList<Grid> m_Grids;

  private JTable table;

  private class
      TableModel extends PropertyEditor.TableModel
  {
    String titles[] = {
      "Snap Grid Name", "Origin X", "Origin Y", "Rotation", "Spacing", "Ticks", "Color"
    };

    public
        TableModel()
    {
    }

    public void
        addRow( int i )
    {
      // addRow(2) inserts at list index 3, so the new grid appears as table row 2 and the old row
      // 2 moves down.
      i++;
      m_Grids.listIterator(i).add(new Grid());
    }

    public boolean
        canRemove( JTable table )
    {
      int r = table.getSelectedRow();
      // With the hidden first element, a size above 1 means at least one visible row exists.
      if(r >= 0 && m_Grids.size() > 1)
        return true;
      else
        return false;
    }

    public void
        removeRow( int i )
    {
      i++;
      m_Grids.remove(i);
    }

    public void
        swapRows( int i, int j )
    {
      // Both indices are shifted past the hidden first element before the swap.
      i++;
      j++;
      Grid t = m_Grids.get(i);
      m_Grids.set(i, m_Grids.get(j));
      m_Grids.set(j, t);
    }

    public int
        getColumnCount()
    { return titles.length; }

    public int
        getRowCount()
    { return m_Grids.size()-1; }

    public String
        getColumnName( int col )
    { return titles[col]; }

    public Object
        getValueAt( int row, int col )
    {
      // This placeholder is returned for any column outside 0 to 6.
      Object value = "???";

      row++;
      Grid grid = m_Grids.get(row);
      document.getCoordinateSystem();
      Unit unit = document.m_PreferencesDialog.getPreferredUnit();
      Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();
      switch(col)
      {
        case 0 : value = grid.m_Name; break;
        // Values are stored in internal units and shown in the preferred units; setValueAt
        // converts them back with convertFrom.
        case 1 : value = new Double(unit.convertTo(grid.m_Origin.x)); break;
        case 2 : value = new Double(unit.convertTo(grid.m_Origin.y)); break;
        case 3 : value = new Double(aunit.convertTo(grid.m_Rotation)); break;
        case 4 : value =new Double(unit.convertTo(grid.m_Spacing)); break;
        case 5 : value = new Integer(grid.m_Ticks); break;
        case 6 : value = grid.m_Color; break;
      }

      return value;
    }

    /**
     * The class is taken from row 0's value, so this needs at least two grids in the list.
     */
    public Class
        getColumnClass( int c )
    { return getValueAt(0, c).getClass(); }

    public boolean
        isCellEditable( int row, int col )
    { return true; }

    public void
        setValueAt( Object value, int row, int col )
    {
      row++;
      // The clone is stored in the list before its fields are changed, so the object that was in
      // the list is left untouched.
      Grid grid = (Grid)m_Grids.get(row).clone();

      Unit unit = document.m_PreferencesDialog.getPreferredUnit();
      Unit aunit = document.m_PreferencesDialog.getPreferredAngleUnit();

      m_Grids.set(row, grid);

      switch(col)
      {
        case 0 : grid.m_Name = (String)value;
          break;
        case 1 : grid.m_Origin.x = unit.convertFrom((Double)value);
          break;
        case 2 : grid.m_Origin.y = unit.convertFrom((Double)value);
          break;
        case 3 : grid.m_Rotation = aunit.convertFrom((Double)value);
          break;
        case 4 : grid.m_Spacing = unit.convertFrom((Double)value);
          break;
        // The ticks column holds an Integer, which getValueAt supplies and the table edits as
        // such.
        case 5 : grid.m_Ticks = (int)((Integer)value).intValue();
          break;
        case 6 : grid.m_Color = ((Color)value);
          break;
      }

      fireTableCellUpdated(row, col);
    }
  };

  public
      GridDialog( DraftDocument doc )
  {
    super( doc, "Snap Grid Editor" );

    document = doc;

    // This unchecked cast assumes that the grids variable holds a LinkedList of Grid.
    m_Grids = (LinkedList<Grid>)doc.getGridsVariable().getValue();

    JPanel topbox = PartFactory.createVerticalBox();
    PropertyEditor editor = new PropertyEditor(new TableModel());

    table = editor.getTable();

    // Widths are minimized before the column editors are installed and optimized afterwards.
    TableUtils.minimizeWidths( table );

    TableColumn column;

    column = table.getColumnModel().getColumn(1);
    // The number columns (origin, rotation and spacing) get a two-decimal editor; column 5 (ticks)
    // keeps the table's default editor.
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(2);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(3);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(4);
    TableUtils.setUpDoubleEditor( column, "0.00" );
    column = table.getColumnModel().getColumn(6);
    TableUtils.setUpColorEditor( column );

    TableUtils.optimizeWidths( table );
 
    JPanel gridframe = PartFactory.createVerticalBox("Grids");
    JPanel bx;

    JPanel toolframe = PartFactory.createVerticalBox( "Tools" );
      bx = PartFactory.createHorizontalBox();
      toolframe.add(bx);
      toolframe.add(Box.createVerticalStrut(8));
      bx.add(Box.createHorizontalGlue());

      JButton originButton = new JButton("Set Origin", PartFactory.loadIcon("origin.gif"));
      
      originButton.addActionListener(new AbstractAction(){
        public void
            actionPerformed( ActionEvent ae )
        {
          // The dialog closes with SETORIGIN, which showDialog treats as an accepted result.
          setReturnValue(SETORIGIN);
          closeDialog();
        }
      });
      // The button stays disabled until a row is selected; the selection listener below updates
      // it.
      originButton.setEnabled(false);

      bx.add(originButton);
      bx.add(Box.createHorizontalStrut(8));

      table.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
          public void
              valueChanged( ListSelectionEvent e )
          {
    // Ignore extra messages.
            if (e.getValueIsAdjusting()) return;

            ListSelectionModel lsm = (ListSelectionModel)e.getSource();
            // The button is enabled only while a row is selected.
            originButton.setEnabled(!lsm.isSelectionEmpty());
            originButton.setEnabled(!lsm.isSelectionEmpty());
          }
        });

    gridframe.add(editor.getPanel());

    topbox.add(toolframe);
    topbox.add(gridframe);
    topbox.add(ModalDialog.createOkCancelPanel(this));
    setContent(topbox);

  }

  public int
      showDialog()
  {
    // A fresh clone is made on every show, so edits from a cancelled session are dropped; the
    // model is then refreshed to show the new list.
    m_Grids = (LinkedList<Grid>)((LinkedList<Grid>)document.getGridsVariable().getValue()).clone();
    ((AbstractTableModel)table.getModel()).fireTableDataChanged();
    // The current grid is captured before editing so it can be found again after the list is
    // replaced.
    Grid prevGrid = document.getGrid();
    super.showDialog();
    // Both OK and SETORIGIN pass this check, because neither is CANCEL_OPTION nor CLOSED_OPTION.
    if(getReturnValue() != CANCEL_OPTION && getReturnValue() != CLOSED_OPTION)
    {
      document.markDirty();
      // The selected row is read before the list is written back.
      int row = table.getSelectedRow();
      document.getGridsVariable().setValue(m_Grids);
      if(prevGrid != null)
      {
        // After the new list is stored, the previous grid is looked up by its name and made
        // current again if it is found.
        prevGrid = document.getGrid(prevGrid.getName());
        if(prevGrid != null)
          document.setGrid(prevGrid);
      }
      if(row >= 0)
      {
        // The selected row is shifted by one to skip the hidden element. The grid it names becomes
        // current and takes precedence over the name lookup above.
        document.setGrid(m_Grids.get(row+1));
      }
    }
    if(getReturnValue() == SETORIGIN)
    {
      // This runs only after the edited list has been committed, so the origin action works on the
      // stored grids.
      document.m_RuleSolver.m_SetGridOrigin.actionPerformed(new ActionEvent(this, 0, ""));
    }

    return getReturnValue();
  }
}
