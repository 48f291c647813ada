/*
 * Switches the layers tool bar between two views of the document's layers: a current-layer combo
 * box when docked, and a table with Add and Remove buttons when floating. The constructor builds
 * both views but adds neither; setFloating picks one. It runs on an ancestor change, where any
 * ancestor other than the given parent means floating, and on a resize, where an enclosing JDialog
 * means floating. While a row is dragged, the inner LayerDragger sets m_DragRect and m_DragDest,
 * and the table's paint override draws them. A release that leaves a drop marker moves the layer
 * through the table model.
 */
package tallaVan;

import jApp.FocusableTable;
import jApp.PartFactory;
import jApp.TableUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableColumn;

public class LayersToolBar extends JToolBar {
	
   /**
    * Shared by the table and by LayerDragger, which calls moveLayer on it when a row is dropped.
    */
   private LayersTableModel m_LayerModel;
	/**
	 * Outline of the row being dragged, drawn in red; null while no drag is in progress.
	 */
	private Rectangle m_DragRect;
	/**
	 * Arrow-shaped drop marker, drawn in blue; null when no drag is in progress or when the
	 * current drop point would leave the row where it is.
	 */
	private GeneralPath m_DragDest;
	private JComboBox m_LayerComboBox;
	private DraftDocument m_Document;
	private JTable m_LayerTable;
	private JPanel m_LayerControls;
   
   /**
    * Only repaints; neither view is rebuilt.
    */
   public void reconfigure() {
       repaint();
   }

	public LayersToolBar (final DraftDocument document, 
                        final JComponent parent) {
		super("Layers...");

		m_Document = document;
		
      // This is the current layer combo-box shown when the tool bar is docked
		m_LayerComboBox = new JComboBox(
          new LayersComboBoxModel(
             m_Document,m_Document.m_CurrentLayer,false
          )
       );
		
		// Fixes the docked combo box at 200 pixels wide; the bar takes this preferred size until
		// setFloating replaces it.
		m_LayerComboBox.setPreferredSize(new Dimension(200,m_LayerComboBox.getHeight()));
		m_LayerComboBox.setMaximumRowCount(30);
		this.setPreferredSize(m_LayerComboBox.getPreferredSize());

		m_LayerComboBox.setRenderer(new LayerCellRenderer(m_Document));
      m_LayerComboBox.setToolTipText(ToolTips.getToolTip("selectlayer"));

      // The table view of the layers		
		m_LayerTable =
		 new FocusableTable(m_LayerModel = new LayersTableModel(document)) {
       public @Override void paint(Graphics g) {
          super.paint(g);
          if (m_DragRect!=null) {
             g.setColor(Color.red);
             // Width and height are reduced by one so the outline falls inside the row's rectangle
             // rather than one pixel past its right and bottom edges.
             g.drawRect(m_DragRect.x,m_DragRect.y,m_DragRect.width-1,m_DragRect.height-1);
          }
          if (m_DragDest!=null) {
             g.setColor(Color.blue);
             ((Graphics2D)g).draw(m_DragDest);
          }
       }
		 
       // Tool tip depends on the column under the mouse
		 public String getToolTipText(MouseEvent e) {
          Point p = e.getPoint();                                               
          int rowIndex = rowAtPoint(p);
          int colIndex = columnAtPoint(p);
          int realColumnIndex = convertColumnIndexToModel(colIndex);
          Object value = getModel().getValueAt(rowIndex, realColumnIndex);

          // The switch uses the model index, so each tip stays with its column even if the columns
          // are reordered in the view.
          switch(realColumnIndex) {
             case 0:
                return ToolTips.getToolTip("currentlauyer");
             case 1:   
                return ToolTips.getToolTip("layervisibility"); 
             case 2:   
                return ToolTips.getToolTip("layerlock");
             case 3:   
                return ToolTips.getToolTip("layersnap");
             case 4:   
                return ToolTips.getToolTip("layercolor");
             case 5:   
                // Only the name column puts the cell value, quoted, into its tip.
                return ToolTips.getToolTip("layername")+" '"+value+"'";
          }

          // Column indices outside 0 to 5 get no tool tip.
          return null;
		 }
		};
		
		m_LayerTable.setRowHeight(18);

		TableColumn column;

		// Create a cell editor/renderer which can render the current layer icon
		column = m_LayerTable.getColumnModel().getColumn(0);
		// One IconCellEditor instance serves as both editor and renderer for its column, so the
		// icon shown and the click that toggles it go through the same object.
		IconCellEditor rbe = new IconCellEditor(
         PartFactory.loadIcon("pen.gif"),null
      ); // no imageFalse
		column.setCellEditor(rbe);
		column.setCellRenderer(rbe);
		column.setPreferredWidth(18);

		// Create a cell editor/renderer which can render the visibility icon
		column = m_LayerTable.getColumnModel().getColumn(1);
		rbe = new IconCellEditor(PartFactory.loadIcon("eye.gif"),null); // no imageFalse
		column.setCellEditor(rbe);
		column.setCellRenderer(rbe);
		column.setPreferredWidth(18);

		// The lock and snap columns pass a second icon, so they show a distinct image for each
		// state.
		column = m_LayerTable.getColumnModel().getColumn(2);
		rbe = new IconCellEditor(
			PartFactory.loadIcon("locked_true.gif"), 
			PartFactory.loadIcon("locked_false.gif")
		);
		column.setCellEditor(rbe);
		column.setCellRenderer(rbe);
		column.setPreferredWidth(18);

		column = m_LayerTable.getColumnModel().getColumn(3);
		rbe = new IconCellEditor(
			PartFactory.loadIcon("pick_true.gif"), 
			PartFactory.loadIcon("pick_false.gif")
		);
		column.setCellEditor(rbe);
		column.setCellRenderer(rbe);
		column.setPreferredWidth(18);

		column = m_LayerTable.getColumnModel().getColumn(4);
		LayerColorCellEditor lce = new LayerColorCellEditor();
		column.setCellEditor(lce);
		column.setCellRenderer(lce);
		column.setPreferredWidth(40);

		column = m_LayerTable.getColumnModel().getColumn(5);
		column.setPreferredWidth(200);

		TableUtils.minimizeWidths(m_LayerTable);

		// Sets the viewport size of the scroll pane that wraps the table in the floating view.
		m_LayerTable.setPreferredScrollableViewportSize(new Dimension(150,300));

		// The table with its buttons, shown when the tool bar is floating
		m_LayerControls = PartFactory.createVerticalBox();

		JPanel buttons = PartFactory.createHorizontalBox();
	   JButton add = new JButton("Add");
      // Client property for square button styling; it only has an effect under a look and feel
      // that reads this key.
      add.putClientProperty("Quaqua.Button.style","square");
		JButton remove = new JButton("Remove");
      remove.putClientProperty("Quaqua.Button.style","square");
		buttons.add(add);
		buttons.add(remove);

      // Both buttons get the same minimum and preferred size
		int h = add.getPreferredSize().height;
		// The width is the larger of the two minimum widths and the height is Add's preferred
		// height; the 1000 by 1000 maximum lets the horizontal box stretch both buttons beyond
		// that.
		int w = Math.max(add.getMinimumSize().width,remove.getMinimumSize().width);
		Dimension d = new Dimension(w,h);
		Dimension max = new Dimension(1000,1000);

		add.setMinimumSize(d);
		add.setPreferredSize(d);
		add.setMaximumSize(max);
		
		remove.setMinimumSize(d);
		remove.setPreferredSize(d);
		remove.setMaximumSize(max);

		remove.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent e) {
		 // Removes the selected row through the document's layer dialog. The button is enabled
		 // only while a row is selected, and single selection mode means getSelectedRow names that
		 // one row.
		 m_Document.m_LayerDialog.removeRow(m_LayerTable.getSelectedRow());
		 }
		}
		);
		
		add.addActionListener(new ActionListener() {
		 public void actionPerformed(ActionEvent e) {
		  // After adding, the last layer in the shape space's list becomes current; its index is
		  // the layer count minus one.
		  m_Document.m_LayerDialog.addRow(0);
		  // Set the current layer to the new layer
		  int n = m_Document.getShapeSpace().getLayers().size();
		  m_Document.setCurrentLayer(m_Document.getShapeSpace().getLayer(n-1));
		 }
		}
		);

		// Starts disabled because nothing is selected yet; the selection listener below keeps it
		// in step.
		remove.setEnabled(false);

		m_LayerTable.getSelectionModel().addListSelectionListener(
			new ListSelectionListener() {
				public void valueChanged(ListSelectionEvent e) {
					remove.setEnabled(
						!m_LayerTable.getSelectionModel().isSelectionEmpty()
					);
				}
			}
		);
				
		this.addPropertyChangeListener(
			new PropertyChangeListener() {
				public void propertyChange(PropertyChangeEvent evt) {
					if ("ancestor".equals(evt.getPropertyName())) {
						// A null new value, as sent when the bar is removed from its parent, is
						// ignored, so the view changes only once the bar has a new ancestor.
						if (evt.getNewValue()!=null) {
							// Compares against the parent passed to the constructor: any other
							// ancestor, such as a floating window, counts as floating.
							setFloating(!parent.equals(evt.getNewValue()));		
						}
					}
				}
			}
		);

		m_LayerControls.add(buttons);
		m_LayerControls.add(new JScrollPane(m_LayerTable));
		
		// Treat the tool bar as floating when it sits inside a dialog
		addComponentListener(	
			new ComponentAdapter() {
			 public void componentResized(ComponentEvent e) {
			  Component c = LayersToolBar.this;
			  boolean isFloating = false;
			  // Walks up the parent chain. A bar inside a panel inside a JDialog gives true;
			  // reaching null with no dialog on the way gives false.
			  while (c!=null) {
				 if (c instanceof JDialog) {
					isFloating = true;
					break;
				 }
				 c = c.getParent();
			  }
			  setFloating(isFloating);
			 }
			}
		);
		
		// Handle drag and drop of the layers list
		LayerDragger m = new LayerDragger();
		
		m_LayerTable.addMouseListener(m);
      m_LayerTable.addMouseMotionListener(m);
		
		// Single selection keeps getSelectedRow and the drag source down to one row.
		m_LayerTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
	
	private void setFloating(boolean floating) {
		// Removes whichever view was showing before adding the other, so the bar never holds both;
		// revalidate then lays it out again at the new preferred size.
		this.removeAll();
		if (floating) {	
			this.setPreferredSize(m_LayerControls.getPreferredSize());		
			this.add(m_LayerControls);
		}
		else {
			this.setPreferredSize(m_LayerComboBox.getPreferredSize());
			this.add(m_LayerComboBox);
		}	
		this.revalidate();
	}
	
	/**
	 * Reorders rows with the mouse. A press records the start point, and dragging more than 8
	 * pixels away from it starts dragging that row. Later drags place the drop marker, and a
	 * release performs the move when a marker is shown.
	 */
	private class LayerDragger extends MouseAdapter implements MouseMotionListener {
		private int m_SrcRow;
		private int m_DstRow;
		private int m_PickY;
		private Point m_InitialPoint;
		
	  /**
	   * Unions the cell rectangles of row r across every column to get the full row bounds; y and
	   * height come from the last column, and all cells in one row share them.
	   */
	  public Rectangle getRowRectangle(int r) {

		int clmns = m_LayerTable.getColumnCount();
		int lx = Integer.MAX_VALUE;
		int rx = Integer.MIN_VALUE;
		int y=0,h=0;

	   for (int c=0;c<clmns;c++) {
         Rectangle tr = m_LayerTable.getCellRect(r,c,true);
			lx = Math.min(lx,tr.x);
			rx = Math.max(rx,tr.x+tr.width);
			y = tr.y;
			h = tr.height;
		}
		
		return new Rectangle(lx,y,rx-lx,h);
		}
		
		/**
		 * Only records the point; no drag starts until the mouse has moved far enough.
		 */
		public void mousePressed(MouseEvent e) {
			m_InitialPoint = e.getPoint();
		}	

		public void mouseReleased(MouseEvent e) {
			// A drop marker exists only for a move that changes the order, so a release without
			// one only clears the drag state.
			if (m_DragDest!=null) {
				// Any open cell edit is cancelled before the model reorders rows, so the editor is
				// not left on a row that has moved.
				if (m_LayerTable.getCellEditor()!=null) {
				 m_LayerTable.getCellEditor().cancelCellEditing();
				}
			   m_LayerModel.moveLayer(m_SrcRow,m_DstRow);	
				m_LayerTable.getSelectionModel().clearSelection();
			}
			
			m_DragRect = null;
			m_DragDest = null;
			m_LayerTable.repaint();
		}		
		
		public void mouseDragged(MouseEvent e) {
			if (m_DragRect==null) {
        		if (m_InitialPoint!=null) {
					   // Movements of 8 pixels or less from the press point do not start a drag,
					   // so clicks on the icon cells stay plain clicks.
					   if (Math.abs(e.getPoint().distance(m_InitialPoint))>8) {
							m_DragRect = getRowRectangle(m_LayerTable.rowAtPoint(m_InitialPoint));
							int m_PickY = m_InitialPoint.y;
							m_SrcRow = m_LayerTable.rowAtPoint(m_InitialPoint);
						}	
			   }
			}
			else {
				int r = m_LayerTable.rowAtPoint(e.getPoint());

				// The column 0 rectangle of the row under the pointer gives the row's top and
				// height, which decide the half and the marker's y.
				Rectangle rct = m_LayerTable.getCellRect(r,0,true);
				m_DragRect.y = e.getPoint().y-m_PickY;
				// The marker is cleared on every drag step and rebuilt only when the drop index is
				// neither the source row nor the row after it. For example, with m_SrcRow 2,
				// targets 2 and 3 give no marker, while 1 or 4 do.
				m_DragDest = null;
				
            // Drop before the row under the mouse, or after it in its lower half
            int y=0;
            
				// With 18-pixel rows, row 3 spans y 54 to 72. A pointer at y 66 is in the lower
				// half, giving m_DstRow 4 and a marker at y 72; a pointer at y 60 gives m_DstRow 3
				// and a marker at y 54.
				if (e.getPoint().y>rct.y+rct.height/2) {
					m_DstRow = r+1;
					y = rct.y+rct.height;
            }
            else {
               m_DstRow = r;
               y = rct.y;
            }

				// Set if valid move
				if (m_DstRow<m_SrcRow || m_DstRow>m_SrcRow+1) {
					// Arrow-shaped drop marker
					m_DragDest = new GeneralPath();
					int x = m_DragRect.x;
					int w = m_DragRect.width;
					// The path draws an arrowhead 8 pixels tall at the left edge, joined to a
					// 2-pixel bar that runs at height y to the row's right edge.
					m_DragDest.moveTo(x,y-4);
					m_DragDest.lineTo(x+3,y-1);
					m_DragDest.lineTo(x+w-1,y-1);
					m_DragDest.lineTo(x+w-1,y+1);
					m_DragDest.lineTo(x+3,y+1);
					m_DragDest.lineTo(x,y+4);
					m_DragDest.lineTo(x,y-4);
				}
				
				m_LayerTable.repaint();

			}
		}
		/**
		 * Required by MouseMotionListener; plain moves do nothing.
		 */
		public void mouseMoved(MouseEvent e) { }
	}		
}
