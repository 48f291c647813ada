/*
 * Ties one toggle button to one value of a shared Variable. Pressing the button sets the Variable
 * to that value, and each change of the Variable reselects the button only while the Variable
 * equals it.
 */
package jApp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Objects;

import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/** Makes a toggle button one radio choice of a Variable: pressed sets the value, selected while it has the value. */
public class JRadioButtonConnector implements ActionListener, ChangeListener {
    private final JToggleButton m_Button;
    private final Variable m_Variable;
    private final Object m_Value;

    public JRadioButtonConnector(JToggleButton button, Variable variable, Object value) {
        m_Button = button;
        m_Variable = variable;
        m_Value = value;
        button.addActionListener(this);
        variable.addChangeListener(this);
        // Shows the Variable's current value at once, before any change arrives.
        stateChanged(null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        m_Variable.setValue(m_Value);
        // Resyncs here too, so a click that toggled the button off is undone even if setting an
        // equal value sends no change.
        stateChanged(null);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        // Objects.equals lets null be a choice as well.
        m_Button.setSelected(Objects.equals(m_Value, m_Variable.getValue()));
    }
}
