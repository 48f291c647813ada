package tallaVan.elements;

import jApp.ProgressDialog;
import jApp.Undoer;
import jApp.Variable;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.LinkedList;

/**
 *  The <code>ShapeSpace</code> class is used to hold the description of a document
 *  in memory.
 *  <p>
 *  A <code>ShapeSpace</code> has a root group <code>m_RootGroup</code>. Inside
 *  this root group reside the elements of the document.
 *  <p>
 *  <code>ShapeSpace</code> also stores the list of line styles (see
 *  <code>LineStyle</code>) and layers (see <code>Layer</code>) of the
 *  document, and holds the undo system.
 *
 *@see       ShapeGroup
 */
public final class ShapeSpace implements Serializable
{
    static final long serialVersionUID = 2L;

    private DraftShape m_KeyShape = null;

    /** The current active group. */
    public ShapeGroup m_ActiveGroup;
    private ShapeGroup m_RootGroup;
    private LinkedList<LineStyle> m_LineStyles;
    private LinkedList<Layer> m_Layers;
    private int m_Version = 1;

    /**
     * Undo state is transient. After deserialization m_Undoer is null and the undoer is not
     * disabled.
     */
    private transient Undoer m_Undoer;
    private transient boolean m_UndoerDisabled;
    private transient Variable m_LineStylesVariable;

    /**
     *  Default constructor.
     */
    public ShapeSpace()
    {
        m_LineStyles = new LinkedList<LineStyle>();
        m_Layers = new LinkedList<Layer>();
    }


    /**
     * The root group must be set; the default constructor leaves it null.
     */
    public long countElements()
    {
        return m_RootGroup.countElements();
    }

    public void fixSpaceRefs()
    {
        m_RootGroup.fixSpaceRefs(this);
    }

    /**
     *  Sets the active group. A <code>null</code> group is not set; the
     *  stack trace of an exception is printed instead.
     *
     *@param  group  the new active group
     */
    public void setActiveGroup(ShapeGroup group)
    {
        if (group != null) {
            m_ActiveGroup = group;
        }else{
            try{
                throw new Exception("Attempt to set ActiveGroup to null!");
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
    public ShapeGroup getActiveGroup()
    {
        return m_ActiveGroup;
    }
    public ShapeGroup getRootGroup()
    {
        return m_RootGroup;
    }
    public Undoer getUndoer()
    {
        // A null return means nothing is recorded; ShapeList checks for null before every undo
        // call.
        if (m_UndoerDisabled) {
            return null;
        }
        return m_Undoer;
    }

    /**
     *  Being true, no undoing can take place.
     *
     *@param  t  'true' disables the undo system.
     */
    public void disableUndoer(boolean t)
    {
        m_UndoerDisabled = t;
    }

    public Iterator listIterator()
    {
        return m_RootGroup.iterator();
    }

    /**
     * The stream order must match the writer: default fields, then the line style list, then the
     * layer list, then one more object that is read only to consume it. The two lists replace
     * those set by defaultReadObject.
     */
    private void readObject(ObjectInputStream s)
            throws IOException, ClassNotFoundException
    {
        s.defaultReadObject();
        m_LineStyles = (LinkedList) s.readObject();
        m_Layers = (LinkedList) s.readObject();
        s.readObject();
    }

    /**
     * Converts an old document shapespace into a new one.
     * @param progress ProgressDialog to show progress of long processes.
     * @return New ShapeSpace converted from an old ShapeSpace.
     */
    public tallaVan.e2.ShapeSpace convertToNewElements(ProgressDialog progress)
    {
        tallaVan.e2.ShapeSpace newShapeSpace = new tallaVan.e2.ShapeSpace();
        // Line styles and layers are converted before the root group, because shapes look up both
        // by name in newShapeSpace.
        for (LineStyle lineStyle : m_LineStyles) {
            tallaVan.e2.LineStyle newLineStyle = lineStyle.convertToNewElements();
            newShapeSpace.getLineStyle(newLineStyle);
        }
        for (Layer layer : m_Layers){
            tallaVan.e2.Layer newLayer =layer.converToNewElements(newShapeSpace);
            newShapeSpace.addLayer(newLayer);
        }
        newShapeSpace.m_RootGroup = this.m_RootGroup.converToNewElements(newShapeSpace, progress);
        // The active group is reset to the new root, so the old active group is not carried over.
        newShapeSpace.m_RootGroup.beInSpace(newShapeSpace);
        newShapeSpace.m_ActiveGroup = newShapeSpace.m_RootGroup;
        return newShapeSpace;
    }
}
