package jApp;

/** An object recorded by the Undoer that wants to know when an undo or redo has put its state back. */
public interface UndoableInterface {
    void stateRestored();
}
