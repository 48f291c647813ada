/*
 * Exposes the shape space's line-style list to Swing as a list of names, reading size and elements
 * directly from that list instead of from DefaultListModel's own storage. Mutating methods change
 * the shared list first and then fire the matching event, so listeners see the new contents.
 */
package tallaVan.e2;

import javax.swing.DefaultListModel;

public class LineStyleListModel extends DefaultListModel {

    private ShapeSpace m_ShapeSpace;

    public LineStyleListModel(ShapeSpace ss) {
        m_ShapeSpace = ss;
    }

    /**
     * Announces a style appended at the end. Call it after the append so that getSize already
     * counts the new style.
     */
    public void fireInsertLineStyle() {
        super.fireIntervalAdded(this, getSize() - 1, getSize() - 1);
    }

    public void fireAllChanged() {
        super.fireContentsChanged(this, 0, getSize() - 1);
    }

    public int getSize() {
        return m_ShapeSpace.getLineStyles().size();
    }

    public Object getElementAt(int index) {
        return ((LineStyle) m_ShapeSpace.getLineStyles().get(index)).getName();
    }

    public void setElementAt(Object x, int index) {
        ((LineStyle) m_ShapeSpace.getLineStyles().get(index)).setName((String) x);
    }

    public void moveLineStyle(int src, int dst) {
        // Removing first shifts later items down, so a forward move inserts at dst - 1. Moving
        // index 1 to 4 in a five-item list places the item at index 3.
        m_ShapeSpace.getLineStyles().add(dst - ((dst > src) ? 1 : 0), m_ShapeSpace.getLineStyles().remove(src));
        super.fireContentsChanged(this, src, dst);
    }

    public void swapLineStyles(int i, int j) {
        LineStyle t = (LineStyle) m_ShapeSpace.getLineStyles().get(i);
        m_ShapeSpace.getLineStyles().set(i, m_ShapeSpace.getLineStyles().get(j));
        m_ShapeSpace.getLineStyles().set(j, t);

        fireContentsChanged(this, i, i);
        fireContentsChanged(this, j, j);
    }

    public void changeLineStyle(LineStyle l) {
        int i = m_ShapeSpace.getLineStyles().indexOf(l);
        fireContentsChanged(this, i, i);
    }

    public void removeLineStyle(LineStyle l) {
        // The index is read before the removal, because afterwards indexOf no longer finds the
        // style.
        int i = m_ShapeSpace.getLineStyles().indexOf(l);
        m_ShapeSpace.getLineStyles().remove(l);
        fireIntervalRemoved(this, i, i);
    }

    public void renameLineStyle(int row, String name) {
        LineStyle style = (LineStyle) m_ShapeSpace.getLineStyles().get(row);
        style.setName(name);
        changeLineStyle(style);
    }
}
