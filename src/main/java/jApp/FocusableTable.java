package jApp;

import java.util.EventObject;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/** A table whose cell editors take the keyboard focus when editing starts and commit when it leaves. */
public class FocusableTable extends JTable {

    public FocusableTable(TableModel model) {
        super(model);
        setSurrendersFocusOnKeystroke(true);
        putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
    }

    @Override
    public boolean editCellAt(int row, int column, EventObject e) {
        boolean editing = super.editCellAt(row, column, e);
        if (editing && getEditorComponent() != null)
            getEditorComponent().requestFocusInWindow();
        return editing;
    }
}
