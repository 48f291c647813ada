package jApp;

/** A change run by Undoer.execute as one named undo step. */
public abstract class UndoableTask implements Runnable {
    private final String m_Name;

    public UndoableTask(String name) {
        m_Name = name;
    }

    public String getName() {
        return m_Name;
    }
}
