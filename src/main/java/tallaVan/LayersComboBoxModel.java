/*
 * Serves the document's layer names to a combo box, optionally led by "<current>", and keeps the
 * chosen name in the shared string variable rather than in the model. Any change to the layer list
 * or to that variable fires one whole-list change, so the box rereads its size, items and
 * selection.
 */
package tallaVan;

import jApp.StringVariable;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * The document's layer names for a combo box, the selected name kept in a variable;
 * optionally "&lt;current&gt;" (the current layer, whichever it is) comes first.
 */
public class LayersComboBoxModel extends AbstractListModel implements ComboBoxModel
{
	private static final String CURRENT = "<current>";

	private DraftDocument m_Document;
	private StringVariable m_Selected;
	private boolean m_WithCurrent;

	public LayersComboBoxModel(DraftDocument document, StringVariable selected, boolean withCurrent)
	{
		m_Document = document;
		m_Selected = selected;
		m_WithCurrent = withCurrent;
		document.getShapeSpace().getLayerListModel().addListDataListener(new ListDataListener()
		{
			public void intervalAdded(ListDataEvent e)
			{
				changed();
			}

			public void intervalRemoved(ListDataEvent e)
			{
				changed();
			}

			public void contentsChanged(ListDataEvent e)
			{
				changed();
			}
		});
		selected.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				changed();
			}
		});
	}

	private void changed()
	{
		// Indices -1, -1 name no particular range, so listeners treat the whole list as changed.
		fireContentsChanged(this, -1, -1);
	}

	public int getSize()
	{
		return m_Document.getShapeSpace().getLayers().size() + (m_WithCurrent ? 1 : 0);
	}

	public Object getElementAt(int index)
	{
		if (m_WithCurrent)
		{
			if (index == 0)
				return CURRENT;
			// With "<current>" in front, list index 3 reads layer 2.
			index--;
		}
		return m_Document.getShapeSpace().getLayers().get(index).getName();
	}

	public Object getSelectedItem()
	{
		return m_Selected.stringValue();
	}

	public void setSelectedItem(Object item)
	{
		// Writing only a new name keeps a repeated pick from notifying the variable's listeners,
		// changed() included; null is ignored.
		if (item != null && !item.toString().equals(m_Selected.stringValue()))
			m_Selected.setValue(item.toString());
	}
}
