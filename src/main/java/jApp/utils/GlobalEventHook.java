package jApp.utils;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Application-wide key and mouse listening through Toolkit.addAWTEventListener: key
 * events go to the registered KeyListeners, and the last mouse position is kept so that
 * postMouseNotMovedEvent() can replay it (feedback refreshes without moving the mouse).
 */
public class GlobalEventHook {
    private static final CopyOnWriteArrayList<KeyListener> m_KeyListeners = new CopyOnWriteArrayList<KeyListener>();
    private static boolean m_Installed = false;
    private static volatile MouseEvent m_LastMouseEvent;

    /** Installs the hook; further calls do nothing. */
    public static synchronized void init() {
        if (m_Installed)
            return;
        m_Installed = true;
        Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
            public void eventDispatched(AWTEvent event) {
                if (event instanceof KeyEvent)
                    dispatchKey((KeyEvent) event);
                else if (event instanceof MouseEvent) {
                    int id = event.getID();
                    if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED)
                        m_LastMouseEvent = (MouseEvent) event;
                }
            }
        }, AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
    }

    public static void addKeyListener(KeyListener listener) {
        m_KeyListeners.add(listener);
    }

    private static void dispatchKey(KeyEvent e) {
        for (KeyListener listener : m_KeyListeners) {
            switch (e.getID()) {
            case KeyEvent.KEY_PRESSED:
                listener.keyPressed(e);
                break;
            case KeyEvent.KEY_RELEASED:
                listener.keyReleased(e);
                break;
            case KeyEvent.KEY_TYPED:
                listener.keyTyped(e);
                break;
            }
        }
    }

    /** Posts a mouse-moved event at the last mouse position, to the component that got it. */
    public static void postMouseNotMovedEvent() {
        MouseEvent last = m_LastMouseEvent;
        if (last == null)
            return;
        Component c = last.getComponent();
        if (!c.isShowing())
            return;
        MouseEvent event = new MouseEvent(c, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(),
                last.getModifiersEx() & ~(MouseEvent.BUTTON1_DOWN_MASK | MouseEvent.BUTTON2_DOWN_MASK | MouseEvent.BUTTON3_DOWN_MASK),
                last.getX(), last.getY(), 0, false);
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(event);
    }
}
