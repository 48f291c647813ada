/*
 * Edits keyboard shortcuts held as a list of ShortcutDefinition in one static Variable, which load
 * registers under "KEYBOARD_SHORTCUTS" and which must exist before any instance is built or used.
 * A two-column table model reads that list on every call. Editing the key column opens a small
 * modal capture dialog, and each edit swaps in a modified copy of the list instead of changing it
 * in place. That lets showDialog keep the list it saw on entry and put it back when the dialog
 * returns 2, while any other return value makes every document window reload its shortcuts.
 * getShortCut finds a definition by reference or appends a new one.
 */
package tallaVan.dialogs;

import jApp.Application;
import jApp.Document;
import jApp.DocumentWindow;
import jApp.ModalDialog;
import jApp.PartFactory;
import jApp.PropertyEditor;
import jApp.TableUtils;
import jApp.Variable;

import tallaVan.DraftWindow;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.LinkedList;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

//----------------------------------------------------------------------
public class ShortcutsDialog extends ModalDialog
{
/**
 * Static, so every dialog instance and every caller of getShortCut share one list.
 */
private static Variable m_Shortcuts;

/**
 * Source of the open documents whose windows are reconfigured after the dialog closes.
 */
private Application m_Application;
private JTable m_Table;

//----------------------------------------------------------------------
private boolean confirm()
{
Object options[] = {"Yes", "No"};
// showOptionDialog returns the index of the chosen button, so "Yes" at index 0 matches YES_OPTION
// (0); "No" or closing the window gives 1 or -1 and so false.
int n=JOptionPane.showOptionDialog(null,
     "This will re-set all shortcuts\nto default key-mappings.\n"+
     "No undo is available.\n\n"+
     "Reset all shortcuts to default mappings?\n","Reset shortcuts...",
      JOptionPane.YES_NO_OPTION,JOptionPane.QUESTION_MESSAGE,null,options,options[0]);
if (n==JOptionPane.YES_OPTION) return true;

else return false;
}

//----------------------------------------------------------------------
public static class ShortcutEditor extends AbstractCellEditor implements TableCellEditor
{
/**
 * Value under edit: loaded from the table when editing starts, replaced by a captured key, and
 * null when cleared.
 */
KeyStroke keyStroke;
/**
 * Component placed in the cell while editing; clicking it opens the capture dialog.
 */
JButton button;

public ShortcutEditor()
{
// The capture dialog is built once per editor and reused for each edit; being modal, showing it
// blocks until it is hidden again.
final JDialog dialog=new JDialog((Frame)null,"Capture Shortcut Key",true);
dialog.setUndecorated(true);
JPanel pnl=new JPanel();
JButton btn= new JButton("<HTML><CENTER> Press the Shortcut Key</CENTER><br>"+
                         "<CENTER> (Click here to Cancel) </CENTER></HTML>");
btn.setPreferredSize(new Dimension(200,100));
// Clicking hides the dialog without touching keyStroke, so the cell keeps the value it had.
btn.addActionListener(new AbstractAction()
   {public void actionPerformed(ActionEvent e)
      {
      dialog.setVisible(false);
      } });

btn.addKeyListener(new KeyAdapter()
   {
   public void keyPressed(KeyEvent e)
      {
      int vk=e.getKeyCode();
      // Modifier keys on their own are ignored, so the dialog waits for the main key while
      // modifiers are held; for Ctrl+S the stroke built below carries both, e.g. "ctrl pressed S".
      boolean mod=(vk==KeyEvent.VK_SHIFT ||vk==KeyEvent.VK_CONTROL ||
         vk==KeyEvent.VK_ALT || vk==KeyEvent.VK_ALT_GRAPH || vk==KeyEvent.VK_META);
      if (!mod)
         { //key pressed...
         // Backspace with no modifier clears the shortcut; Shift+Backspace does not equal the
         // plain stroke and is stored as an ordinary shortcut.
         keyStroke=KeyStroke.getKeyStrokeForEvent(e);
         //check if BACKSPACE - clear...
         if (keyStroke.equals(KeyStroke.getKeyStroke("pressed BACK_SPACE")))
            { keyStroke=null; button.setText(""); }
         else
             button.setText(keyStrokeToString(keyStroke));
         // Hiding the dialog releases the blocked setVisible(true) in the cell button's action.
         dialog.setVisible(false);
         }
      }
   });

pnl.add(btn);
dialog.getContentPane().add(pnl);
dialog.pack();

button=new JButton();
button.setBackground(Color.white);
button.setBorderPainted(false);
button.setMargin(new Insets(0,0,0,0));
// Styled like a plain cell and kept out of the focus cycle.
button.setFocusable(false);

button.setHorizontalAlignment(JButton.LEFT);
// Runs the whole edit synchronously: show the capture dialog, wait, then stop editing so the table
// reads getCellEditorValue and passes it to the model's setValueAt, even when the user cancelled.
button.setAction( new AbstractAction()
  { public void actionPerformed(ActionEvent e)
      {
      Application.centerWindow(dialog);
      dialog.setVisible(true);
      fireEditingStopped();
      }
  } ); //set action
}

public Object getCellEditorValue()
{
return keyStroke;
}

//---------
public Component getTableCellEditorComponent(JTable table, Object value,
         boolean isSelected, int row, int column)
{
// Reads the current model value through the table rather than the value argument, so keyStroke
// starts as the stored shortcut.
keyStroke=(KeyStroke)table.getValueAt(row,column);
if (keyStroke!=null)
   button.setText(keyStrokeToString(keyStroke));
else
   button.setText("");
return button;
}

}//class ShortcutEditor

//----------------------------------------------------------------------
private static Object createDefaultShortcuts()
{
// The default list is empty; the declared type Object is what the Variable constructor receives.
LinkedList<ShortcutDefinition> lst=new LinkedList<ShortcutDefinition>();

return lst;
}

//----------------------------------------------------------------------
static String keyStrokeToString(KeyStroke x)
{
if (x==null) return "<none>";
// Only the first "pressed" is removed, leaving its surrounding spaces: "ctrl pressed S" becomes
// "ctrl  S" and "pressed F5" becomes " F5".
return x.toString().replaceFirst("pressed","");
}

//-------------------------------------------------------------------
public class ShortcutRenderer extends JLabel implements TableCellRenderer
{
/**
 * Styled the same as the editor button so a cell looks the same whether shown or edited.
 */
private JButton button=new JButton();
public ShortcutRenderer()
{
button.setBackground(Color.white);
button.setBorderPainted(false);
button.setMargin(new Insets(0,0,0,0));
button.setFocusable(false);
button.setHorizontalAlignment(JButton.LEFT);
}

public Component getTableCellRendererComponent(JTable table, Object color,
         boolean isSelected, boolean hasFocus, int row, int column)
{
KeyStroke keyStroke=(KeyStroke)table.getValueAt(row,column);
button.setText(keyStrokeToString(keyStroke));
return button;
}
}

//-------------------------------------------------------
private LinkedList<ShortcutDefinition> getShortcuts()
{
// Unchecked cast of the shared value; when it is null a fresh empty list is returned that is not
// stored in the variable.
LinkedList<ShortcutDefinition> lst=
           (LinkedList<ShortcutDefinition>)m_Shortcuts.getValue();
if (lst==null) return  new LinkedList<ShortcutDefinition>();
return lst;
}


//-------------------------------------------------------
public ShortcutsDialog(Application application)
{
super(null,"Keyboard Shortcuts...");
m_Application=application;
JPanel topbox=PartFactory.createVerticalBox();

PropertyEditor editor=new PropertyEditor(new TableModel(),false);

JButton defvalbutton=new JButton("Defaults");
// After confirmation the list is replaced by an empty one and the dialog closes with return value
// 0, so showDialog pushes the empty set to every window instead of restoring.
defvalbutton.addActionListener( new ActionListener()
   {
   public void actionPerformed(ActionEvent e)
      {
      if (!confirm()) return;
      m_Shortcuts.setValue(new LinkedList<ShortcutDefinition>());
      setReturnValue(0);
      ((AbstractTableModel)m_Table.getModel()).fireTableDataChanged();
      closeDialog();
      }} );


// Column 0 holds action names and column 1 the key strokes, which get the capture editor.
m_Table=editor.getTable();
TableUtils.minimizeWidths(m_Table);
TableColumn column=m_Table.getColumnModel().getColumn(0);
column.setMinWidth(200);
column.setPreferredWidth(200);
column=m_Table.getColumnModel().getColumn(1);
column.setCellEditor(new ShortcutEditor());
column.setMinWidth(150);
column.setPreferredWidth(150);
TableUtils.optimizeWidths(m_Table);
topbox.add(editor.getPanel());

JPanel okcancel=ModalDialog.createOkCancelPanel(this);
// Both go in at index 2, so the strut inserted second pushes the button right and ends up before
// it.
okcancel.add(defvalbutton,2);
okcancel.add(Box.createHorizontalStrut(8),2);

topbox.add(okcancel);
setContent(topbox);
}

//---------------------------------------------------------
class TableModel extends PropertyEditor.TableModel
{
/**
 * Column 2 (the momentary flag) is handled by getValueAt and setValueAt but not shown, since
 * getColumnCount returns 2.
 */
String[] titles={"Action","Shortcut"};
public TableModel()
{
}

public int getColumnCount()
{
return 2;
}

public int getRowCount()
{
return getShortcuts().size();
}

public String getColumnName(int col)
{
return titles[col];
}

public Object getValueAt(int row, int col)
{
// Out-of-range rows give an empty string rather than an exception.
if (row>=getRowCount()) return "";
ShortcutDefinition r=(ShortcutDefinition)ShortcutsDialog.this.getShortcuts().get(row);
switch(col)
  {
  case 0: return r.m_Name;
  case 1: return r.m_KeyStroke;
  case 2: return r.m_Momentary;
  default :return null;
  }
}

/**
 * Decided from row 0: with no rows getValueAt returns "" and with a null stroke it returns null,
 * both giving String.class; otherwise column 1 reports KeyStroke.
 */
public Class getColumnClass(int c)
{
Object value=getValueAt(0,c);
if (value==null) return String.class;
return getValueAt(0,c).getClass();
}

public boolean isCellEditable(int row, int col)
{
// Only names in column 0 are read-only.
if (col>0) return true;
else
   return false;
}

public void setValueAt(Object value, int row, int col)
{
if (row>=getRowCount()) return;
// Copy-on-write: the list and the edited row's definition are both copied, so the list held by
// showDialog and its entries stay unchanged.
LinkedList<ShortcutDefinition> lst=new LinkedList<ShortcutDefinition>(getShortcuts());
ShortcutDefinition r=new ShortcutDefinition(lst.get(row));
lst.set(row,r);
switch(col)
  {
  case 0: r.m_Name=(String)value; break;
  case 1: r.m_KeyStroke=(KeyStroke)value; break;
  case 2: r.m_Momentary=(Boolean)value; break;
  }
m_Shortcuts.setValue(lst); // a new list: Cancel can put the old one back, and the preferences are saved
fireTableCellUpdated(row,col);

}

} //class TableModel

//----------------------------------------------------------------------
public int showDialog(Frame parent)
{
((AbstractTableModel)m_Table.getModel()).fireTableDataChanged();
// Kept so a return value of 2 can restore the list as it was when the dialog opened.
Object old=m_Shortcuts.getValue();
super.showDialog(parent);
int rv=getReturnValue();
if (rv!=2)
   {
   // Every window must be a DraftWindow, or the cast throws ClassCastException.
   for(Document d: m_Application.getDocuments())
      for(DocumentWindow w: d.getWindows())
         {
         DraftWindow dw = (DraftWindow) w;
         dw.configureShortcuts();
         }
   }
else m_Shortcuts.setValue(old);
return rv;
}

//----------------------------------------------------------------------
public ShortcutDefinition getShortCut(Object refname,String name,String keystroke,boolean momemtary)
{
// Matches on reference only, with equals; when found, the given name, keystroke and flag are
// ignored.
for(ShortcutDefinition s: getShortcuts())
   if (s.m_Reference.equals(refname))
      return s;
// KeyStroke.getKeyStroke(String) returns null for a string it cannot parse, giving a definition
// with no stroke.
KeyStroke stroke = keystroke!=null ? KeyStroke.getKeyStroke(keystroke):null;
ShortcutDefinition s=new ShortcutDefinition(refname,name,stroke,momemtary);
// Appended to the shared list in place, not through the copy used by table edits.
getShortcuts().add(s);
return s;
}

public void clearShortcuts() { getShortcuts().clear(); }

//----------------------------------------------------------------------
public static void load(Application application)
{
// Keeps the Variable returned by addVariable, which is what every other method reads.
m_Shortcuts=application.addVariable("KEYBOARD_SHORTCUTS",
            new Variable(createDefaultShortcuts()));
}
}
