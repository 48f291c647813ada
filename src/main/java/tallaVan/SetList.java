/*
 * Keeps an insertion-ordered singly linked list of values, with head, tail and a size counter, and
 * offers sorting, de-duplication and set operations over it. Ordering and equality come only from
 * casting values to Ordered and calling lessthan, so two values count as equal when neither is
 * less than the other. The merge-style methods includes(SetList), missing and difference walk both
 * lists once and give set results only when both lists are already sorted, so callers sort first
 * (and call unique where duplicates matter). Every mutator keeps first, last and count in step,
 * and clear resets all three.
 */
package tallaVan;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SetList implements Serializable {

  static final long serialVersionUID = 1L;
  private ListNode   first;
  private ListNode   last;
  /**
   * Number of nodes, raised by each add and lowered by each removal, so size needs no walk.
   */
  private int count;

  public void clear() {
    first = null;
    last = null;
    count = 0;
    }

  public int size() {
    return count;
    }

  public boolean isEmpty() {
    // Emptiness is read from the head pointer rather than count; the two agree as long as the
    // mutators keep them in step.
    if (first==null)
      return true;
    else
      return false;
    }

  private class ListNode  implements Serializable {
    public ListNode next;
    public Object value;
    }

  /**
   * Builds a new list holding the same value references in the same order; the values themselves
   * are not cloned.
   */
  public Object clone() {
    SetList l = new SetList();
    for(ListNode t = first; t!=null; t=t.next) {
      l.addElement(t.value);
      }
    return l;
    }

  /**
   * Exchange sort: on finding a node greater than its successor it swaps the two and restarts from
   * the head, so it ends only when a full pass finds every pair of neighbours in order.
   */
  public void sort() {
    ListNode  p = null;
    ListNode  n = first;
    if (n==null)
      return;
    while (n.next != null) {
      ListNode n1 = n.next;
      // Advances when n is less than or equal to n1; equal neighbours count as ordered, so equal
      // values keep their relative order.
      if (lessthan(n.value,n1.value) || !lessthan(n1.value,n.value)) {
        p = n;
        n = n1;
        }
      else { // found misplaced node
        // Swaps by relinking: n takes n1's successor, n1 points to n, and the predecessor or the
        // head points to n1. For example (B,A,C) becomes (A,B,C) with first set to A.
        n.next = n1.next;
        n1.next = n;
        if (p!=null) {
          p.next=n1;
          }
        else
          first = n1;
        // If the successor was the tail, n is the tail after the swap.
        if (n1 == last)
          last = n;
        n = first;
        p = null;
        }
      }
    }

  public void addElement(Object value) {
    count++;
    ListNode node = new ListNode();
    node.value = value;
    if (last!=null) {
      last.next=node;
      last = node;
      }
    else
      first = last = node;
    }

  /**
   * Removes only the first node that equals value by ordering, and does nothing if there is none;
   * unlike removeElement, this can remove a different object that compares equal.
   */
  public void remove(Object value) {
    ListNode p = null;
    ListNode t = first;
    while (t!=null) {
      if (!lessthan(t.value,value) && !lessthan(value,t.value))
        break;
      p = t;
      t = t.next;
      }
    if (t==null)
      return;
    count--;
    if (p==null)
      first = t.next;
    else
      p.next = t.next;
    // Removing the tail makes its predecessor the tail, or null when the list became empty.
    if (t==last)
      last = p;
    }

  /**
   * Same as remove but matches by reference identity, so no Ordered cast is needed.
   */
  public void removeElement(Object value) {
    ListNode p = null;
    ListNode t = first;
    while (t!=null) {
      if (t.value==value)
        break;
      p = t;
      t = t.next;
      }
    if (t==null)
      return;
    count--;
    if (p==null)
      first = t.next;
    else
      p.next = t.next;
    if (t==last)
      last = p;
    }

  private class Enumerator implements Enumeration {
    /**
     * The node that the next call to nextElement will return.
     */
    ListNode current;

    public Enumerator() {
      current = first;
      }

    public boolean hasMoreElements() {
      if (current!=null)
        return true;
      else
        return false;
      }

    public Object nextElement() {
      if (current==null)
        throw new NoSuchElementException(getClass().getName());
      Object value = current.value;
      current = current.next;
      return value;
      }
    }

  public Enumeration elements() {
    return new Enumerator();
    }

  /**
   * Inserts the value right after the node that the given enumeration would return next, so after
   * must come from elements() of this list and must not be exhausted.
   */
  public void addElement(Object value,Enumeration after) {
    ListNode afternode = ((Enumerator) after).current;
    count++;
    ListNode newnode = new ListNode();
    newnode.value = value;
    newnode.next = afternode.next;
    afternode.next = newnode;
    if (afternode==last)
      last = newnode;
    }

  /**
   * Both values must implement Ordered, or the cast throws ClassCastException.
   */
  protected final boolean lessthan(Object v1,Object v2) {
    return ((Ordered) v1).lessthan((Ordered) v2);
    }

  /**
   * True when every element of the sorted argument is matched by a distinct element of this sorted
   * list, because each match advances both lists: (A,B,B,C) includes (A,B,B) but not (A,C,C).
   */
  public boolean includes(SetList list) {
    ListNode list1 = first;
    ListNode list2 = list.first;
    while ((list1!=null) && (list2!=null)) {
      if (lessthan(list1.value,list2.value)) {
        list1 = list1.next;
        }
      else if (lessthan(list2.value,list1.value))
        return false;
      else {
        list2 = list2.next;
        list1 = list1.next;
        }
      }
    if (list2==null)
      return true;
    else
      return false;
    }

  public boolean includes(Object object) {
    // Linear search by ordering, so this also works on an unsorted list.
    for(ListNode l = first; l!=null; l=l.next) {
      if (!lessthan(l.value,object) && !lessthan(object,l.value))
        return true;
      }
    return false;
    }

  /**
   * Returns the stored element that compares equal to object, not object itself, or null if none
   * does.
   */
  public Object get(Object object) {
    for(ListNode l = first; l!=null; l=l.next) {
      if (!lessthan(l.value,object) && !lessthan(object,l.value))
        return l.value;
      }
    return null;
    }


  /**
   * Drops each node equal to its predecessor and keeps the first; on a sorted list (A,B,B,C)
   * becomes (A,B,C). After a removal n stays put, so runs of three or more are also collapsed.
   */
  public void unique() {
    ListNode  n = first;
    if (n==null)
      return;
    while (n.next != null) {
      ListNode n1 = n.next;
      if (lessthan(n.value,n1.value) || lessthan(n1.value,n.value))
        n = n1;
      else { // found duplicate node
        count--;
        n.next = n1.next;
        if (n1 == last)
          last = n;
        }
      }
    }

  /**
   * Returns the elements of this list that are absent from the argument, with both lists sorted:
   * (A,B,D) missing (B,C) gives (A,D).
   */
  public SetList missing(SetList list) {
    SetList l = new SetList();
    ListNode list1 = first;
    ListNode list2 = list.first;
    while ((list1!=null) && (list2!=null)) {
      if (lessthan(list1.value,list2.value)) {
        l.addElement(list1.value);
        list1 = list1.next;
        }
      else if (lessthan(list2.value,list1.value))
        list2 = list2.next;
      else {
        list2 = list2.next;
        list1 = list1.next;
        }
      }
    // Whatever remains of this list is greater than everything in the argument, so all of it is
    // missing.
    while (list1!=null) {
      l.addElement(list1.value);
      list1 = list1.next;
      }
    return l;
    }

  /**
   * Symmetric difference of two sorted lists: (A,B,D) with (B,C) gives (A,C,D), since B matches
   * and is skipped on both sides.
   */
  public SetList difference(SetList list) {
    SetList l = new SetList();
    ListNode list1 = first;
    ListNode list2 = list.first;
    while ((list1!=null) && (list2!=null)) {
      if (lessthan(list1.value,list2.value)) {
        l.addElement(list1.value);
        list1 = list1.next;
        }
      else if (lessthan(list2.value,list1.value)) {
        l.addElement(list2.value);
        list2 = list2.next;
        }
      else {
        list2 = list2.next;
        list1 = list1.next;
        }
      }
    while (list1!=null) {
      l.addElement(list1.value);
      list1 = list1.next;
      }
    while (list2!=null) {
      l.addElement(list2.value);
      list2 = list2.next;
      }
    return l;
    }

  /**
   * Copies this list's elements and then the argument's into a new list, which is unsorted and may
   * hold duplicates.
   */
  public SetList concat(SetList list) {
    SetList l = new SetList();
    ListNode t;
    for(t = first; t!=null; t=t.next) {
      l.addElement(t.value);
      }
    for(t = list.first; t!=null; t=t.next) {
      l.addElement(t.value);
      }
    return l;
    }

  public String toString() {
    String s = "(";
    for(ListNode t = first; t!=null; t=t.next) {
      // Compares references with the literal: s is that same literal only before the first element
      // is appended, so a comma precedes every element except the first. An empty list prints ().
      if (s!="(")
        s = s + ",";
      s = s + t.value.toString();
      }
    s = s+")";
    return s;
    }

  /**
   * Demo that builds small lists, sorts them, checks inclusion, removes duplicates, concatenates
   * and takes a difference, printing after each step.
   */
  static void test() {
    SetList l1 = new SetList();
    l1.addElement(new TestNode("C_p\ufffd\ufffdryn\ufffd"));
    l1.addElement(new TestNode("B_omena"));
    l1.test_print();
    l1.sort();
    l1.test_print();
    l1.addElement(new TestNode("A_sitruuna"));
    l1.test_print();
    l1.sort();
    l1.test_print();

    SetList l2 = new SetList();
    l2.addElement(new TestNode("A"));
    l2.addElement(new TestNode("B"));
    l2.addElement(new TestNode("B"));
    l2.addElement(new TestNode("C"));
    SetList l3 = new SetList();
    l3.addElement(new TestNode("A"));
    l2.sort();
    l3.sort();
    l2.test_print();
    System.out.println("includes="+l2.includes(l3));
    l3.test_print();
    l3.addElement(new TestNode("B"));
    System.out.println("includes="+l2.includes(l3));
    l3.test_print();
    l3.addElement(new TestNode("B"));
    System.out.println("includes="+l2.includes(l3));
    l3.test_print();
    l2.unique();
    l2.test_print();
    l3.unique();
    l3.test_print();
    SetList l4 = l2.concat(l3);
    l4.test_print();
    l4.sort();
    l4.test_print();
    l4.unique();
    l4.test_print();
    SetList l5 = new SetList();
    l5.addElement(new TestNode("A"));
    l4 = l4.difference(l5);
    l4.test_print();
    }


  private void test_print() {
    System.out.println(toString());
    }


  }
