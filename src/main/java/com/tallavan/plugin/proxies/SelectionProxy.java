/*
 * Exposes the host shape selection through the plugin Selection interface and relays its change
 * notifications to listeners registered by plugins.
 */
package com.tallavan.plugin.proxies;

import com.tallavan.elements.Element;
import com.tallavan.elements.Selection;

import tallaVan.ShapeSelection;

import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SelectionProxy implements Selection
{
  private ShapeSelection m_Selection;
  private LinkedList<ChangeListener> m_Listeners = new LinkedList<ChangeListener>();

  public SelectionProxy(ShapeSelection selection)
  {
    m_Selection = selection;
    // Forwards every host selection change to this proxy's listeners, with the proxy rather than
    // the host selection as the event source.
    m_Selection.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        fireSelectionChangedEvent();
      }
    });
  }


  public void fireSelectionChangedEvent()
  {
    ChangeEvent ce = new ChangeEvent(this);
    for (ChangeListener cl : m_Listeners)
      cl.stateChanged(ce);
  }


  public void addChangeListener(ChangeListener x)
  {
    m_Listeners.add(x);
    // The new listener gets one immediate event, so it can read the current selection without
    // waiting for the next change.
    x.stateChanged(new ChangeEvent(this));
  }

  public void removeChangeListener(ChangeListener x)
  {
    m_Listeners.remove(x);
  }

  public Iterable<Element> getElements()
  {
    return new Iterable<Element>() {
      public Iterator<Element> iterator() {
        // Takes a fresh host iterator on each iterator() call, so this Iterable can be traversed
        // again and again; remove acts on the host selection.
        final Iterator<Element> m_Iterator = m_Selection.iterator();
        return new Iterator<Element>() {
          @Override
          public boolean hasNext() {
            return m_Iterator.hasNext();
          }

          @Override
          public Element next() {
            return (Element) m_Iterator.next();
          }

          @Override
          public void remove() {
            m_Iterator.remove();
          }
        };
      }
    };
  }
}
