package jApp;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Polygon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.DefaultButtonModel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * A tool button with more actions behind it: a click performs the current
 * action, holding the mouse down (or the popup trigger) shows the popup menu of
 * the button's actions, and choosing one there makes it the current action.
 * A double click shows the attached parameters dialog. Its selected state is
 * set by its owner (e.g. while its action is the active tool).
 */
public class PopupButton extends JToggleButton {
    private static final int HOLD_DELAY = 400;

    private final JPopupMenu m_Popup;
    private final boolean m_OwnPopup;
    private final int m_Columns;
    private final Timer m_HoldTimer;
    private ModalDialog m_Dialog;

    /** A button for the given popup menu, which fills itself. */
    public PopupButton(JPopupMenu popup) {
        this(popup, 0);
    }

    /**
     * @param popup the menu to show, or null for a menu of the actions given to add
     * @param columns the columns of that menu's grid of icons, or 0 for a list
     */
    public PopupButton(JPopupMenu popup, int columns) {
        setModel(new DefaultButtonModel());
        setHideActionText(true);
        m_OwnPopup = popup == null;
        m_Popup = m_OwnPopup ? new JPopupMenu() : popup;
        m_Columns = columns;
        if (m_OwnPopup && columns > 0)
            m_Popup.setLayout(new GridLayout(0, columns));
        m_HoldTimer = new Timer(HOLD_DELAY, new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                showPopup();
            }
        });
        m_HoldTimer.setRepeats(false);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                if (e.isPopupTrigger())
                    showPopup();
                else if (isEnabled())
                    m_HoldTimer.restart();
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                m_HoldTimer.stop();
                if (e.isPopupTrigger())
                    showPopup();
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && m_Dialog != null)
                    m_Dialog.showDialog();
            }
        });
    }

    /** Adds an action to the popup; the first one added becomes the button's action. */
    public void add(Action action, String toolTip) {
        if (getAction() == null)
            setCurrentAction(action, toolTip);
        if (!m_OwnPopup)
            return;
        JMenuItem item = new JMenuItem(action);
        item.setHideActionText(m_Columns > 0);
        item.setToolTipText(toolTip);
        item.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                setCurrentAction(action, toolTip);
            }
        });
        m_Popup.add(item);
    }

    /** The dialog that a double click shows. */
    public void attachDialog(ModalDialog dialog) {
        m_Dialog = dialog;
    }

    private void setCurrentAction(Action action, String toolTip) {
        setAction(action);
        setToolTipText(toolTip);
    }

    private boolean hasPopup() {
        return m_Popup.getComponentCount() > (m_OwnPopup ? 1 : 0);
    }

    private void showPopup() {
        if (!hasPopup() || !isShowing())
            return;
        // the release that ends the hold must not perform the button's action
        getModel().setArmed(false);
        getModel().setPressed(false);
        m_Popup.show(this, 0, getHeight());
    }

    /** A small corner triangle marks a button with a popup. */
    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (hasPopup()) {
            int w = getWidth() - 3;
            int h = getHeight() - 3;
            g.setColor(getForeground());
            g.fillPolygon(new Polygon(new int[] {w, w, w - 4}, new int[] {h - 4, h, h}, 3));
        }
    }
}
