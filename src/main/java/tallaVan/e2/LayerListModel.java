/*
 * Presents a ShapeSpace's layer list to Swing as a list of layer names, reading size and elements
 * straight from that list instead of DefaultListModel's own storage. Its edit methods change the
 * space's list first and then fire the matching list event so views repaint.
 */
package tallaVan.e2;

import javax.swing.DefaultListModel;

public class LayerListModel
        extends DefaultListModel
{
	private ShapeSpace m_ShapeSpace;

	public LayerListModel(ShapeSpace ss)
	{
		m_ShapeSpace = ss;
	}

	public void fireInsertLayer()
	{
		// The new layer must already sit at the end of the space's list.
		super.fireIntervalAdded(this, getSize() - 1, getSize() - 1);
	}

	public void fireAllChanged()
	{
		super.fireContentsChanged(this, 0, getSize() - 1);
	}

	@Override
	public int getSize()
	{
		return m_ShapeSpace.getLayers().size();
	}

	@Override
	public Object getElementAt(int index)
	{
		return m_ShapeSpace.getLayers().get(index).getName();
	}

	@Override
	public void setElementAt(Object x, int index)
	{
		m_ShapeSpace.getLayers().get(index).setName((String) x);
	}

	public void moveLayer(int src, int dst)
	{
		// dst counts positions before the removal, so a downward move lands one lower: src 1, dst
		// 4 moves the layer to index 3.
		m_ShapeSpace.getLayers().add(dst - (dst > src ? 1 : 0), m_ShapeSpace.getLayers().remove(src));

		super.fireContentsChanged(this, src, dst);
	}

	public void swapLayers(int i, int j)
	{
		Layer t = m_ShapeSpace.getLayers().get(i);

		m_ShapeSpace.getLayers().set(i, m_ShapeSpace.getLayers().get(j));
		m_ShapeSpace.getLayers().set(j, t);

		fireContentsChanged(this, i, i);
		fireContentsChanged(this, j, j);
	}

	public void changeLayer(Layer l)
	{
		int i = m_ShapeSpace.getLayers().indexOf(l);
		fireContentsChanged(this, i, i);
	}

	public void removeLayer(Layer l)
	{
		// The index is read before removal because the removal event needs it.
		int i = m_ShapeSpace.getLayers().indexOf(l);
		m_ShapeSpace.getLayers().remove(l);
		fireIntervalRemoved(this, i, i);
	}

	public void renameLayer(int row, String name)
	{
		Layer layer = m_ShapeSpace.getLayers().get(row);
		layer.setName(name);
		changeLayer(layer);
	}
}
