/*
 * Walks a collection of shapes and yields only those whose isSelected is true. It looks one
 * element ahead: nextShape always holds the next selected shape, or null once the source is used
 * up. For example, shapes a (selected), b, c (selected) yield a then c. next at the end returns
 * null rather than throwing, and remove does nothing.
 */
package tallaVan;

import tallaVan.e2.DraftShape;

import java.util.Iterator;

//--------------------------------------------------------------------------
class SelectionIterator implements Iterator
{
    private DraftShape nextShape;
    private Iterator iterator;
    
   public SelectionIterator( Iterator i )
    {
        iterator = i;
        // Primes the look-ahead so hasNext is correct before the first next call.
        findNextShape();
    }
    
    private void findNextShape()
    {
        while( true )
        {
            if( iterator.hasNext() )
            {
                nextShape = (DraftShape) iterator.next();
                // Unselected shapes are passed over by looping again.
                if( nextShape.isSelected() )
                    return;
            }
            else
            {
                nextShape = null;
                return;
            }
        }
    }
    
    //--------------------------------------------------------------------------
    public boolean hasNext()
    {   if( nextShape != null )
            return true;
        return false;
    }
    
    //--------------------------------------------------------------------------
    public Object next()
    {   Object t = nextShape;
        // Advances the look-ahead before returning the shape that was saved first.
        findNextShape();
        return t;
    }
    
    //--------------------------------------------------------------------------
    public void remove()
    {
    }
};
