/*
 * Adapts the shape space's line style list model into a combo box model. Size, elements and data
 * listeners are forwarded to that list, while the selection is kept in a Variable as a style name.
 */
package tallaVan;

import jApp.Variable;

import javax.swing.ComboBoxModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataListener;

public class LineStyleComboBoxModel implements ComboBoxModel
{
   private ListModel m_ListModel;
	private Variable m_SelectedItemVariable;
	private DraftDocument m_Document;
	
	public LineStyleComboBoxModel( 
		final DraftDocument document, 
		final Variable selectedVariableItem
   ) {
		super();
		this.m_Document = document;
		m_SelectedItemVariable = selectedVariableItem;
		m_ListModel = document.getShapeSpace().getLineStyleListModel();
   }
	
	//
	// implements javax.swing.ListModel
	//
	public void addListDataListener(ListDataListener l)
	{
		m_ListModel.addListDataListener(l);
	}
	
	public void removeListDataListener(ListDataListener l)
	{
		m_ListModel.removeListDataListener(l);
	}
	
	
	//
	// implements javax.swing.ComboBoxModel
	//
	public Object getSelectedItem()
	{
		// The selection is read back as the variable's string value, not as a LineStyle object.
		return  m_SelectedItemVariable.stringValue();
	}
	
	public void setSelectedItem(Object object)
   {
      // A non-String selection throws ClassCastException here; null passes the cast.
      String name = (String)object;
		m_SelectedItemVariable.setValue(name);
	}

	//
	// implements javax.swing.ListModel
	//
	public int getSize()
	{
		return m_ListModel.getSize();
	}

	public Object getElementAt(int index)
	{
		return m_ListModel.getElementAt(index);
	}
}
