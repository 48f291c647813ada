/*
 * Holds the selected DraftShape objects, paints them in selected style and reports whether any
 * selected shape lies on a locked or hidden layer. getShapeInfo walks the selection and descends
 * into groups, so only leaf shapes have their layers checked.
 */
package tallaVan;

import com.tallavan.plugin.proxies.SelectionProxy;

import jApp.Selectable;
import jApp.SimpleSelection;

import tallaVan.e2.DraftShape;
import tallaVan.e2.Layer;
import tallaVan.e2.ShapeGroup;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.util.Iterator;

public class ShapeSelection extends SimpleSelection<DraftShape> implements Iterable<DraftShape>
{

    private SelectionProxy m_SelectionProxy = new SelectionProxy(this);
    
    /**
     * Flags start false, and the internal subclass can only set them to true, so once any shape
     * raises a flag it stays raised for the whole result.
     */
    static public class ShapeLayerInfo
    {
        protected boolean m_Locked;
        protected boolean m_Hidden;
        
        public boolean getLocked(){ return m_Locked; }
        public boolean getHidden(){ return m_Hidden; }
    }
    
    private static class ShapeLayerInfoInternal extends ShapeLayerInfo
    {
        public void setHidden(){ m_Hidden = true; }
        public void setLocked(){ m_Locked = true; }
    }
    
    public void clear() 
    {
        super.clear();
    }
    
    /**
     * For example, a selection holding one group whose two members sit on a locked layer and on a
     * hidden layer yields both locked and hidden.
     */
    public ShapeLayerInfo getShapeInfo()
    {
        ShapeLayerInfoInternal info = new ShapeLayerInfoInternal();
        
        for (DraftShape shape : this)
        {
            getShapeInfo(shape, info);
        }
        
        return info;
    }

    private void getShapeInfo(DraftShape shape, ShapeLayerInfoInternal results)
    {
        if (shape.isGroup())
        {
            for (DraftShape s : (ShapeGroup) shape)
            {
                getShapeInfo(s, results);
            }
        }
        else
        {
            Layer layer = shape.getLayer();
            if (layer.isLocked())
                results.setLocked();
            if (!layer.isVisible())
                results.setHidden();
        }
    }
    
	/**
	 * The document argument is not kept.
	 */
	public ShapeSelection(DraftDocument d) {		
		}

    public SelectionProxy getSelectionProxy()
    {
        return m_SelectionProxy;
    }
    
	public void paint(Graphics2D g2) {
		for (Selectable shape : this) 
        {
            ((DraftShape)shape).paint(g2,RenderContext.AS_SELECTED,null);
		}
		}

	// alias function for clarity
	public Iterator listIterator() {
		return iterator();
	}

    @Override
    public void paint(Graphics2D g, AffineTransform tf, DraftShape obj, boolean selected) 
    {
        // Saves the current transform, paints obj under tf and then restores it, so the caller's
        // Graphics2D transform is left unchanged.
        AffineTransform st = g.getTransform();
        g.setTransform(tf);
        obj.paint(g,RenderContext.AS_SELECTED,null);
        g.setTransform(st);
        
    }
		}
