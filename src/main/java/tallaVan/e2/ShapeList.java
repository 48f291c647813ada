/*
 * Provides a doubly linked list of drawing shapes owned by one shape, bracketed by two empty
 * sentinel nodes so inserts and removes never have to special-case the ends. Every public mutator
 * fetches the owner's undoer and brackets each node it touches, plus the list itself, with
 * aboutToChange before and hasChanged after the change. Iteration goes through an inner iterator
 * that walks node links directly, and its node position is what add(value, iterator) and removal
 * through the iterator act on. Clone and the private overloads take an explicit undoer so bulk
 * operations can pass null and go unrecorded.
 */
package tallaVan.e2;

import jApp.Undoer;

import java.io.Serializable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.NoSuchElementException;

public final class ShapeList implements Iterable<DraftShape> 
{
	static final long serialVersionUID = 1L; 
	
	/**
	 * Head and tail sentinels: never hold a value and never change identity; real elements lie
	 * strictly between them.
	 */
	private ListNode m_First;
	private ListNode m_Last;
	/**
	 * Counts real elements only; sentinels are excluded.
	 */
	private int m_Count; 
	private DraftShape m_Owner;
	
	public DraftShape getOwner() { return m_Owner; }

	public DraftShape first() {  
		
		// On an empty list the head's next is the tail sentinel, whose value is null, so null
		// comes back.
		if(m_First == null || m_First.m_Next == null) return null;
		return (DraftShape) m_First.m_Next.m_Value;
	}

	public DraftShape last() {
		if(m_Last==null || m_Last.m_Prev == null)
			return null;
		
		return (DraftShape) m_Last.m_Prev.m_Value;
	}	

	public ShapeList(DraftShape _owner)
	{
		m_Owner = _owner;
		m_First = new ListNode();
		m_Last = new ListNode();
		m_First.m_Next = m_Last;
		m_Last.m_Prev = m_First;
		m_Count = 0;
	}
	
	public void clear()
	{
		// Only the sentinels are relinked and the count reset; the dropped nodes are not visited.
		clear(m_Owner.getUndoer());
	}
	
	private void clear(Undoer undo)
	{
		if(undo != null) {
			undo.aboutToChange(this);
			undo.aboutToChange(m_First);
			undo.aboutToChange(m_Last);
		}
		
		m_First.m_Next = m_Last;
		m_Last.m_Prev = m_First;
		m_Count = 0;
		
		if(undo != null) {
			undo.hasChanged(this);
			undo.hasChanged(m_First);
			undo.hasChanged(m_Last);
		}
	}
	
	public int size() {
		return m_Count;
	}

	public boolean isEmpty() {
		if(m_Count == 0)
		   return true;
		return false;
	}

	
	/**
	 * A non-static inner class, so each node carries a reference to its enclosing list.
	 */
	public class ListNode implements Serializable
	{
		static final long serialVersionUID = 1L; 
		public ListNode m_Prev;
		public ListNode m_Next;
		private Object m_Value;
	}

	
	public ShapeList clone(DraftShape newOwner)
	{
		ShapeList l = new ShapeList(newOwner);
		
		for(ListNode t = m_First.m_Next; t != m_Last; t = t.m_Next)
		{
			DraftShape obj = (DraftShape)t.m_Value;
			DraftShape clone = (DraftShape)obj.clone();
			// A null undoer keeps building the copy out of the undo history.
			l.add(clone, (Undoer)null);
		}
		return l;
	}
	
	private ListNode getReferringNode(Object o)
	{
		ListNode prev = m_First;
		ListNode t = prev.m_Next;
		// Matches by identity and can also reach the tail sentinel, whose value is null.
		while(t != null)
		{
			if(t.m_Value == o)
				return t;
			prev = t;
			t = t.m_Next;
		}
		return null;
	}
	
	public void insertAfter(Object object, Object after)
	{
		insertAfter(object, m_Owner.getUndoer(), after);
	}

	public void insertAfter(Object object, Undoer undoer, Object after)
	{
		ListNode prev = getReferringNode(after);
		// The new node goes directly after the node holding after.
		add(object, undoer, prev);
	}
	
	public void add(Object object, boolean first)
	{
	    add(object, m_Owner.getUndoer(), first);
	}
	
	public void add(Object object, Undoer undoer)
	{
		add(object, undoer, false);
	}
	 

	public void add(Object object, Undoer undoer, boolean first)
	{
		// Inserting after the head puts the object first; inserting after the node before the tail
		// appends it.
		ListNode prev = first ? m_First : m_Last.m_Prev;
		add(object, undoer, prev);
	}



	
	private void add(Object object, Undoer undo, ListNode prev)
	{
		ListNode next = prev.m_Next;
		
		if(undo != null) 
		{ 
			// prev, next and the list are all registered before relinking, because all three
			// change: two link fields and the count.
			undo.aboutToChange(prev); 
			undo.aboutToChange(next); 
			undo.aboutToChange(this); 
		}
		m_Count++;
		ListNode newnode = new ListNode();
		newnode.m_Value = object;
		newnode.m_Next = next;
		newnode.m_Prev = prev;
		prev.m_Next = newnode;
		next.m_Prev = newnode;

		if(undo != null) 
		{
			undo.hasChanged(prev);
			undo.hasChanged(next);
			undo.hasChanged(this);
		}
	}
	
	
	private void validateAdd(Object x)
	{
		ListNode t = m_First;
		ListNode prev = null;
		boolean f = false;
		// Starts at -2 because the walk also counts both sentinels, so an empty list ends at 0.
		int c = -2;
		
		while(t!=null)
		{
			if(t.m_Value == x) f = true;
			if(t.m_Prev != prev) System.out.println("Prev NAE");
			if(t.m_Next!=null && t.m_Next.m_Prev != t)
				System.out.println("next->prev NAE");
			if(t.m_Prev!=null && t.m_Prev.m_Next != t)
				System.out.println("prev->next NAE");
			prev = t;
			t = t.m_Next;
			c++;
		}
		if(prev != m_Last) System.out.println("Last NAE");
		if(f==false) System.out.println("Add NAE");
		if(c != m_Count) System.out.println("Count NAE");
	}
	
	public void remove(ListNode t)
	{
		remove(t, m_Owner.getUndoer());
	}
	
	private void remove(ListNode t, Undoer undo)
	{
		ListNode prev = t.m_Prev;
		ListNode next = t.m_Next;
		
		if(undo != null)
		{
		  undo.aboutToChange(prev);
		  undo.aboutToChange(next);
		  undo.aboutToChange(this);
		}
		m_Count--;

		// The removed node keeps its own links, but nothing in the list refers to it any more.
		prev.m_Next = t.m_Next;
		next.m_Prev = t.m_Prev;
		
		if(undo != null)
		{
		  undo.hasChanged(prev);
		  undo.hasChanged(next);
		  undo.hasChanged(this);
		}
	}
	
	
	private void remove(Object value, Undoer undo)
	{
		ListNode t = m_First.m_Next;
		while(t!=m_Last && t.m_Value != value)
		{
			t = t.m_Next;
		}
		
		if(t.m_Value != value)
			System.out.println("BUG: remove could not find value to remove.");
		
		remove(t, undo);
	}
	
	public boolean remove(Object value)
	{
		ListNode t = m_First.m_Next;
		while(t!=m_Last)
		{
			// Compared by identity, not equals; when no node matches, the list is left untouched
			// and false is returned.
			if(t.m_Value == value)
			  break;
			t = t.m_Next;
		}
		
		if(t == m_Last)
			return false;
		
		remove(t, m_Owner.getUndoer());
		return true;
	}
	
	private class DraftIterator implements ListIterator
	{
		ListNode node;
		
		public DraftIterator(ListNode n)
		{
			node = n;
		}

		public int previousIndex(){ return -1; }
		public int nextIndex() { return -1; }
		public void add(Object o) { 
		}
		public void set(Object o) { }
		public void remove() {
			// Iterator removal is never recorded for undo.
			remove((Undoer)null); 
		}

		public void remove(Undoer undo) {
			ListNode next = node.m_Next; 
			// After next() the iterator has already moved on, so node.m_Prev is the element just
			// returned.
			ShapeList.this.remove(node.m_Prev, undo); 
		}
		
		public boolean hasNext() { 
			if(node != m_Last) return true; 
			return false; 	
		}
		public boolean hasPrevious() 
		{ 
			if(node.m_Prev != m_First) return true; 
			return false; 
		}

		public Object previous() 
		{ 
			if(node.m_Prev != m_First)
			{ node = node.m_Prev; }
			else
				throw new NoSuchElementException(getClass().getName());  
			
			Object value = node.m_Value;
			return value;
		}
		
		public Object next() 
		{ 
			if(node != m_Last)
			{
				// Returns the current node's value, then advances; once node reaches the tail
				// sentinel, hasNext is false.
				Object value = node.m_Value;
				node = node.m_Next; 
				return value;
			}
			throw new NoSuchElementException(getClass().getName());  
		}
		
	}
	
	public ListIterator listIterator()
	{
		return new DraftIterator(m_First.m_Next);
	}
	
	public void add(Object value, ListIterator iterator)
	{
		add(value, iterator, m_Owner.getUndoer());
	}
	
	private void add(Object value, ListIterator iterator, Undoer undo)
	{
		// The new value is inserted before the iterator's node, i.e. before the element next()
		// would return.
		ListNode nextnode = ((DraftIterator)iterator).node;
		ListNode prevnode = nextnode.m_Prev;
		
		if(undo != null) 
		{ 
			undo.aboutToChange(prevnode); 
			undo.aboutToChange(nextnode); 
			undo.aboutToChange(this); 
		}

		m_Count++;
		ListNode newnode = new ListNode();
		newnode.m_Value = value;
		newnode.m_Next = nextnode;
		newnode.m_Prev = prevnode; 
		prevnode.m_Next = newnode;
		nextnode.m_Prev = newnode;
		
		if(undo != null) 
		{
			undo.hasChanged(prevnode);
			undo.hasChanged(nextnode);
			undo.hasChanged(this);
		}
	}
	
	public void print()
	{
		ListIterator i = listIterator();
		while(i.hasNext())
		{
			Object o = i.next();
			System.out.print(o);
		}
		System.out.println("*");
	}

	@Override 
	public Iterator<DraftShape> iterator() {
		// Same starting point as listIterator, so for-each loops and explicit iterators walk the
		// list identically.
		return new DraftIterator(m_First.m_Next);
	}
}
