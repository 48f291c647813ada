package jApp;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * An observable value. Setting a different value notifies the ChangeListeners; while a
 * ModalDialog is open the old value is handed to it, so that Cancel can put it back.
 * Named Variables of a Document or Application are stored with writeVariables/readVariables.
 */
public class Variable {
    private Object m_Value;
    private final List<ChangeListener> m_Listeners = new CopyOnWriteArrayList<ChangeListener>();

    public Variable() {
    }

    public Variable(Object value) {
        m_Value = value;
    }

    public Object getValue() {
        return m_Value;
    }

    public void setValue(Object value) {
        // setting null always notifies (OptionManager's agent); so does a list, set again after a change inside it
        if (value != null && value.equals(m_Value) && !(value instanceof List))
            return;
        ModalDialog dialog = ModalDialog.getTopModalDialog();
        if (dialog != null)
            dialog.saveVariableValue(this);
        m_Value = value;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : m_Listeners)
            listener.stateChanged(event);
    }

    public String stringValue() {
        return m_Value == null ? null : m_Value.toString();
    }

    public boolean booleanValue() {
        if (m_Value instanceof Boolean)
            return (Boolean) m_Value;
        return m_Value != null && Boolean.parseBoolean(m_Value.toString());
    }

    public double doubleValue() {
        if (m_Value instanceof Number)
            return ((Number) m_Value).doubleValue();
        if (m_Value == null)
            return 0;
        return Double.parseDouble(m_Value.toString().trim());
    }

    public void addChangeListener(ChangeListener listener) {
        m_Listeners.add(listener);
    }

    /**
     * Writes the values of the named variables as one map of name to value. Values that
     * can't be serialised are left out.
     */
    public static void writeVariables(ObjectOutputStream out, Map<String, Variable> variables) throws IOException {
        HashMap<String, Object> values = new HashMap<String, Object>();
        for (Map.Entry<String, Variable> entry : variables.entrySet()) {
            Object value = entry.getValue().getValue();
            if (value == null || value instanceof Serializable)
                values.put(entry.getKey(), value);
        }
        out.writeObject(values);
    }

    /**
     * Reads values written by writeVariables. Known names get the value set (their
     * Variable converts it); unknown names are added as plain Variables.
     */
    public static void readVariables(ObjectInputStream in, Map<String, Variable> variables) throws IOException, ClassNotFoundException {
        Map<String, Object> values = (Map<String, Object>) in.readObject();
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            Variable variable = variables.get(entry.getKey());
            if (variable != null)
                variable.setValue(entry.getValue());
            else
                variables.put(entry.getKey(), new Variable(entry.getValue()));
        }
    }
}
