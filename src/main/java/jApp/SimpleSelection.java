/*
 * Keeps an ordered, duplicate-free list of selected objects and paints them: each object's outline
 * is filled with a hatch, and a dashed rectangle is drawn around the combined bounds. Painting
 * works in device space, so the hatch and the dash pattern keep their pixel size at any view
 * transform. restoreSelection and getSelected move the selection to and from plain lists.
 */
package jApp;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.function.Consumer;

import javax.swing.JPopupMenu;

public class SimpleSelection<T extends Selectable> extends AbstractSelection<T> {
	private LinkedList<Selectable> m_Selected;
		
	/**
	 * A zero width draws the thinnest line the device allows, dashed 2 units on and 2 off.
	 */
	private static BasicStroke m_OutlineStroke = 
			new BasicStroke(0.0F, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 0.0F,
					new float[] {2.0F, 2.0F}, 0.0F);

	public SimpleSelection() {
		m_Selected = new LinkedList<>();
	}
	
	/**
	 * Adds nothing to the right-click menu
	 */
	@Override
	public void addItemsToRightClick(JPopupMenu popupMenu) {
	}
	
	@Override
	public boolean isEmpty() {
		if (m_Selected.size() == 0) {
			return true;
		} else {
			return false;
		}
	}

	public int size() { return m_Selected.size(); }

	@Override
	public void add(Selectable x) { 
		// The contains check keeps each object in the list at most once; adding one that is
		// already selected does nothing.
		if (m_Selected.contains(x)) return;
		m_Selected.add(x); 
	}

	@Override
	public void remove(Selectable x) { m_Selected.remove(x); }

	@Override
	public boolean contains(Selectable x) { return m_Selected.contains(x); }

	@Override
	public void clear() { m_Selected.clear(); }
	
	@Override
	public ListIterator iterator() { return m_Selected.listIterator(); }
	
	/**
	 * Returns the selected item at the given index.
	 */
	public Selectable get(int index) { return m_Selected.get(index); }
	
	protected void setOutlineStroke(Graphics2D g) {
		g.setColor(Color.BLACK);
		g.setStroke(m_OutlineStroke);		
	}
	
	/**
	 * Draw selection outlines and hatching
	 */
	@Override
	public void paint(Graphics2D g) {
		Rectangle2D r = null;
		AffineTransform tm = g.getTransform();
		// Outlines are transformed up front, then the identity transform is set so that the stroke
		// and the hatch are applied in device pixels. The caller's transform is restored at the
		// end.
		g.setTransform(new AffineTransform());
		
		for (Selectable obj: m_Selected) {
			Shape ol = tm.createTransformedShape(obj.getOutline());
			Rectangle2D olb = ol.getBounds2D();
			if (r == null) {
				r = olb;
			} else {
				// Grows r to the union of every outline's bounds, so the dashed rectangle encloses
				// the whole selection.
				Rectangle2D.union(r, olb, r);
			}
			g.setPaint(getHatchPaint());
			g.fill(ol);
		}
		if (r != null) {
			// Dashed black outline around the bounds of the selection
			setOutlineStroke(g);
			g.draw(r);
		}
		g.setTransform(tm);
	}
	
	/**
	 * Fill the outline of one object with the selected or the erase hatch
	 */
	@Override
	public void paint(Graphics2D g, AffineTransform tf, T obj, boolean selected) {
		Shape ol = tf.createTransformedShape(obj.getOutline());
		// A deselected object is painted with the erase hatch.
		g.setPaint(selected ? getHatchPaint() : getEraseHatchPaint());
		g.fill(ol);
	}

	protected Paint getHatchPaint() {
		return GraphicUtils.BLACK_HATCH_PAINT;
	}
	
	protected Paint getEraseHatchPaint() {
		return GraphicUtils.WHITE_HATCH_PAINT;
	}
	
	@Override
	public void restoreSelection(List<T> list) {
		// Replaces the selection; duplicates in the list are dropped by add.
		clear();
		for (T obj: list) {
			add(obj);
		}
	}

	@Override
	public List<T> getSelected() {
		// Returns a new list, so changes made to it do not alter the selection.
		LinkedList<T> list = new LinkedList<>();
		for (T obj: this) {
			list.add(obj);
		}
		return list;
	}

	@Override
	public void forEach(Consumer<? super T> action) {
	}
}
