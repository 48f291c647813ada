package jApp;

import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Keeps a component up to date with a Variable: the listener hears the
 * Variable's changes while the component is showing; a change missed while
 * hidden is caught up when the component shows.
 */
public class Connector implements ChangeListener, HierarchyListener {
    private final JComponent m_Component;
    private final ChangeListener m_Listener;
    private final Variable m_Variable;
    private boolean m_Stale = true;

    /** The component is the listener: a ChangeListener, or any component with a public stateChanged(ChangeEvent). */
    public Connector(JComponent component, Variable variable) {
        this(component, listenerOf(component), variable);
    }

    public Connector(JComponent component, ChangeListener listener, Variable variable) {
        m_Component = component;
        m_Listener = listener;
        m_Variable = variable;
        variable.addChangeListener(this);
        component.addHierarchyListener(this);
    }

    private static ChangeListener listenerOf(JComponent component) {
        if (component instanceof ChangeListener)
            return (ChangeListener) component;
        try {
            Method method = component.getClass().getMethod("stateChanged", ChangeEvent.class);
            method.setAccessible(true);
            return new ChangeListener() {
                @Override
                public void stateChanged(ChangeEvent e) {
                    try {
                        method.invoke(component, e);
                    } catch (IllegalAccessException | InvocationTargetException x) {
                        throw new IllegalStateException(x);
                    }
                }
            };
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException(component.getClass().getName() + " has no stateChanged(ChangeEvent)");
        }
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (m_Component.isShowing())
            m_Listener.stateChanged(e);
        else
            m_Stale = true;
    }

    /** Brings the component up to date with the Variable (e may be null). */
    public void componentShown(ComponentEvent e) {
        m_Stale = false;
        m_Listener.stateChanged(new ChangeEvent(m_Variable));
    }

    @Override
    public void hierarchyChanged(HierarchyEvent e) {
        if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && m_Stale && m_Component.isShowing())
            componentShown(null);
    }
}
