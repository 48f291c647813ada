package jApp;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;

/** An icon-only tool bar button for an action; the action's name, which may change, is its tool tip. */
public class ToolBarButton extends JButton {

    public ToolBarButton(Action action, ImageIcon icon) {
        super(action);
        setHideActionText(true);
        setFocusable(false);
        setIcon(icon);
        setToolTipText((String) action.getValue(Action.NAME));
        action.addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent e) {
                if (Action.NAME.equals(e.getPropertyName()))
                    setToolTipText((String) e.getNewValue());
            }
        });
    }
}
