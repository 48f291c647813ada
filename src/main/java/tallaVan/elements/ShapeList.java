/*
 * Keeps shapes in a doubly linked list bounded by two sentinel nodes, so inserting and unlinking
 * never need to handle the ends as a special case. Callers reach the elements through the custom
 * list iterator, whose cursor is the node that next() will return; insertion and removal work
 * relative to that cursor. When an Undoer is supplied, every node whose links change and the list
 * itself are reported before and after the change.
 */
package tallaVan.elements;

import jApp.Undoer;

import java.io.Serializable;
import java.util.ListIterator;
import java.util.NoSuchElementException;

/**
 *  Implements a doubly linked list for shapes.
 */
public final class ShapeList implements Serializable
{
    static final long serialVersionUID = 1L;
    /**
     * m_First and m_Last are sentinels holding no value; real elements lie strictly between them,
     * and m_Count counts only those.
     */
    private ListNode m_First, m_Last;
    private int m_Count;
    private DraftShape m_Owner;

    public DraftShape getOwner()
    {
        return m_Owner;
    }

    /**
     * An empty list is just the two sentinels linked to each other.
     */
    public ShapeList(DraftShape _owner)
    {
        m_Owner = _owner;
        m_First = new ListNode();
        m_Last = new ListNode();
        m_First.m_Next = m_Last;
        m_Last.m_Prev = m_First;
        m_Count = 0;
    }

    public int size() {
        return m_Count;
    }

    public boolean isEmpty()
    {
        if (m_Count == 0) {
            return true;
        }
        return false;
    }

    public class ListNode implements Serializable
    {
        static final long serialVersionUID = 1L;
        public ListNode m_Next, m_Prev;
        private Object m_Value;
    }


    private ListNode getReferringNode(Object o)
    {
        ListNode prev = m_First;
        for (ListNode next = prev.m_Next; next != null; next = next.m_Next) {
            if (next.m_Value == o) {
                return next;
            }
            prev = next;
        }
        return null;
    }

    /**
     * Walks from the head sentinel to the tail checking that each back link matches the forward
     * link and that x is present, printing a message for each mismatch it finds.
     */
    private void validateAdd(Object x)
    {
        ListNode node = m_First, prev = null;
        boolean f = false;
        // Starts at -2 because the walk also counts both sentinels; a list of three shapes visits
        // five nodes and ends at 3.
        int c = -2;

        while (node != null) {
            if (node.m_Value == x) {
                f = true;
            }
            if (node.m_Prev != prev) {
                System.out.println("Prev NAE");
            }
            if ((node.m_Next != null) && (node.m_Next.m_Prev != node)) {
                System.out.println("next->prev NAE");
            }
            if ((node.m_Prev != null) && (node.m_Prev.m_Next != node)) {
                System.out.println("prev->next NAE");
            }
            prev = node;
            node = node.m_Next;
            ++c;
        }
        if (prev != m_Last) {
            System.out.println("Last NAE");
        }
        if (!f) {
            System.out.println("Add NAE");
        }
        if (c != m_Count) {
            System.out.println("Count NAE");
        }
    }

    /**
     * Unlinks t by joining its neighbours; t's own links stay as they were. Both neighbours and
     * the list are handed to the undoer before and after the change so it can restore them.
     */
    private void remove(ListNode t, Undoer undo)
    {
        --m_Count;
        ListNode prev = t.m_Prev;
        ListNode next = t.m_Next;

        if (undo != null) {
            undo.aboutToChange(prev);
            undo.aboutToChange(next);
            undo.aboutToChange(this);
        }
        prev.m_Next = t.m_Next;
        next.m_Prev = t.m_Prev;
        if (undo != null) {
            undo.hasChanged(prev);
            undo.hasChanged(next);
            undo.hasChanged(this);
        }
    }

    /**
     * Finds the first node whose value is the same object as value, comparing by identity, then
     * unlinks it.
     */
    private void remove(Object value, Undoer undo)
    {
        ListNode t;
        for (t = m_First.m_Next; t != m_Last; t = t.m_Next) {
            if (t.m_Value == value) {
                break;
            }
        }
        if (t.m_Value != value) {
            System.out.println("BUG: remove could not find value to remove.");
        }
        remove(t, undo);
    }

    /**
     * node is the cursor: the element next() will return, or the tail sentinel when the walk is
     * done.
     */
    private class MyIterator implements ListIterator
    {
        ListNode node;

        public MyIterator(ListNode n) {
            node = n;
        }

        @Override
        public int previousIndex() {
            return -1;
        }

        @Override
        public int nextIndex() {
            return -1;
        }

        @Override
        public void add(Object o) {
        }

        @Override
        public void set(Object o) {
        }

        /**
         * Removes without recording anything for undo.
         */
        @Override
        public void remove() {
            remove(null);
        }

        /**
         * After next() the cursor has moved on, so node.m_Prev is the element just returned; that
         * node is unlinked and the cursor stays where it is.
         */
        public void remove(Undoer undo)
        {
            ListNode next = node.m_Next;
            ShapeList.this.remove(node.m_Prev, undo);
        }

        @Override
        public boolean hasNext()
        {
            if (node != m_Last) {
                return true;
            }
            return false;
        }

        @Override
        public boolean hasPrevious()
        {
            if (node.m_Prev != m_First) {
                return true;
            }
            return false;
        }

        /**
         * Steps the cursor back and returns that value, so a previous() right after next() returns
         * the same element again.
         */
        @Override
        public Object previous()
        {
            if (node.m_Prev == m_First) {
                throw new NoSuchElementException(getClass().getName());
            }
            node = node.m_Prev;
            Object value = node.m_Value;
            return value;
        }

        /**
         * Returns the cursor's value and then advances; reaching the tail sentinel ends the walk.
         */
        @Override
        public Object next()
        {
            if (node == m_Last) {
                throw new NoSuchElementException(getClass().getName());
            }
            Object value = node.m_Value;
            node = node.m_Next;
            return value;
        }
    }

    /**
     *  Returns a list iterator over the elements in this list, starting at
     *  the first element.
     *
     *@return    a list iterator of the elements in this list (in proper
     *      sequence).
     */
    public ListIterator listIterator()
    {
        return new MyIterator(m_First.m_Next);
    }

    /**
     * Inserts value right after the iterator's current node, which is the element next() would
     * return, not before it.
     */
    private void add(Object value, ListIterator iterator, Undoer undo)
    {
        ListNode prevnode = ((MyIterator) iterator).node;
        ListNode nextnode = prevnode.m_Next;

        if (undo != null) {
            undo.aboutToChange(prevnode);
            undo.aboutToChange(nextnode);
            undo.aboutToChange(this);
        }
        ++m_Count;
        ListNode newnode = new ListNode();
        newnode.m_Value = value;
        newnode.m_Next = nextnode;
        newnode.m_Prev = prevnode;
        prevnode.m_Next = newnode;
        nextnode.m_Prev = newnode;
        if (undo != null) {
            undo.hasChanged(prevnode);
            undo.hasChanged(nextnode);
            undo.hasChanged(this);
        }
    }

    /**
     * Writes each element's string form with no separator, followed by an asterisk as an end
     * marker.
     */
    public void print()
    {
        for (ListIterator i = listIterator(); i.hasNext();) {
            System.out.print(i.next());
        }
        System.out.println("*");
    }


    private static void test1()
    {
    }

    private static void test2()
    {
    }

    public static void test()
    {
        test2();
    }

}
