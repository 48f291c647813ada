package jApp;

import java.awt.Frame;
import java.awt.Rectangle;
import java.io.Serializable;

/**
 * A snapshot of a DocumentWindow (its class, bounds and frame state) plus a window
 * specific extended state, stored with the document so its windows reopen as they were.
 */
public class WindowState implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String m_WindowClass;
    private final Rectangle m_Bounds;
    private final int m_FrameState;
    private final Object m_ExtendedState;

    public WindowState(DocumentWindow window, Object extendedState) {
        m_WindowClass = window.getClass().getName();
        m_Bounds = window.getBounds();
        m_FrameState = window.getExtendedState();
        m_ExtendedState = extendedState;
    }

    /** A copy of state with another extended state. */
    public WindowState(WindowState state, Object extendedState) {
        m_WindowClass = state.m_WindowClass;
        m_Bounds = state.m_Bounds;
        m_FrameState = state.m_FrameState;
        m_ExtendedState = extendedState;
    }

    public Object getExtendedState() {
        return m_ExtendedState;
    }

    /**
     * Creates the window for the document, adds it and restores its state. A window
     * class without a constructor taking the document is skipped.
     */
    public void restoreWindow(Document document) {
        DocumentWindow window;
        try {
            window = (DocumentWindow) Class.forName(m_WindowClass).getConstructor(document.getClass()).newInstance(document);
        } catch (Exception e) {
            System.err.println("Could not restore a window of class " + m_WindowClass + ": " + e);
            return;
        }
        document.addWindow(window);
        window.setBounds(m_Bounds);
        window.setLocation(document.getApplication().ensureWindowOnScreen(m_Bounds.getLocation()));
        window.setExtendedState(m_FrameState & ~Frame.ICONIFIED);
        window.restoreWindow(this);
    }
}
