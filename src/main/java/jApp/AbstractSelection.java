package jApp;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/** Selection base: keeps the change listeners; subclasses keep the objects and paint them. */
public abstract class AbstractSelection<T extends Selectable> implements Selection<T> {
    private final EventListenerList m_Listeners = new EventListenerList();

    @Override
    public void addChangeListener(ChangeListener listener) {
        m_Listeners.add(ChangeListener.class, listener);
    }

    @Override
    public void removeChangeListener(ChangeListener listener) {
        m_Listeners.remove(ChangeListener.class, listener);
    }

    @Override
    public void fireSelectionChangedEvent() {
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : m_Listeners.getListeners(ChangeListener.class))
            listener.stateChanged(event);
    }

    /** Paints the marks of the whole selection. */
    public abstract void paint(Graphics2D g);

    /** Paints the mark of one object, as selected or as erased. */
    public abstract void paint(Graphics2D g, AffineTransform tf, T obj, boolean selected);
}
