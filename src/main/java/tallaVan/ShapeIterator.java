/*
 * Wraps an iterator of DraftShape objects and yields only those whose isVisible is true. It keeps
 * one visible shape looked up ahead in nextShape, and null there means the walk is over; the
 * constructor fills it before the first hasNext.
 */
package tallaVan;

import tallaVan.e2.DraftShape;

import java.util.Iterator;

/**
 * A ShapeIterator enumerates the visible shapes from an original iterator.
 */
public class ShapeIterator implements Iterator {
	protected DraftShape nextShape;
	protected Iterator iterator;
	public ShapeIterator(Iterator i) {
		iterator = i;
		findNextShape();
		}
	private void findNextShape() {
		do {
			if (!iterator.hasNext()) {
				nextShape = null;
				return;
				}
	    nextShape = (DraftShape) iterator.next();
			}
		while (!nextShape.isVisible());
		}
		
	public boolean hasNext() {
		if (nextShape!=null)
			return true;
		else
			return false;
		}

	public Object next() {
		Object t = nextShape;
		findNextShape();
		return t;
		}
		
	public void remove() {
		}

	}
