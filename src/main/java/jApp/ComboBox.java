package jApp;

import java.util.Objects;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A combo box of the names of the objects in a list Variable; the selected name
 * follows a second Variable, and choosing an item sets that Variable to the name.
 */
public class ComboBox extends JComboBox<Object> {
    private final Variable m_Selected;
    private final Variable m_List;
    private boolean m_Updating;

    public ComboBox(Variable selected, Variable list) {
        m_Selected = selected;
        m_List = list;
        list.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateItems();
            }
        });
        selected.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                updateSelection();
            }
        });
        updateItems();
    }

    private String selectedName() {
        Object value = m_Selected.getValue();
        return value == null ? null : value.toString();
    }

    private void updateItems() {
        DefaultComboBoxModel<Object> model = new DefaultComboBoxModel<>();
        for (Object item : (Iterable<?>) m_List.getValue())
            model.addElement(item.toString());
        model.setSelectedItem(selectedName());
        m_Updating = true;
        try {
            setModel(model);
        } finally {
            m_Updating = false;
        }
    }

    private void updateSelection() {
        m_Updating = true;
        try {
            setSelectedItem(selectedName());
        } finally {
            m_Updating = false;
        }
    }

    /** A choice of the user sets the Variable; updateSelection then tells the action listeners, as for any new value. */
    @Override
    protected void fireActionEvent() {
        Object item = getSelectedItem();
        if (!m_Updating && item != null && !Objects.equals(item, selectedName()))
            m_Selected.setValue(item);
        else
            super.fireActionEvent();
    }
}
