package jApp;

import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JPopupMenu;

/**
 * An interactive command of a document: performing it makes it the document's
 * active command, which then gets the mouse and key events of the document's
 * views (DocumentView) and paints its feedback into them.
 */
public class Command<D extends Document> extends AbstractAction {
    protected final D m_Document;

    /** The view that got the latest mouse event. */
    public DocumentView m_LastView;

    public Command(D document, String name) {
        super(name);
        m_Document = document;
    }

    public Command(D document, String name, Icon icon) {
        super(name, icon);
        m_Document = document;
    }

    public D getDocument() {
        return m_Document;
    }

    public DocumentView getView() {
        return m_LastView;
    }

    /** Makes this the document's active command. */
    @Override
    public void actionPerformed(ActionEvent e) {
        m_Document.selectCommand(this);
    }

    /** Called when the command becomes the active one. */
    public void init() {
        updateFeedback();
    }

    /** Called when the command stops being the active one. */
    public void terminate() {
        updateFeedback();
    }

    /** Called when a temporary command is put over this one. */
    public void suspend() {
    }

    /** Called when this command becomes active again after a temporary one. */
    public void resume() {
    }

    /** Repaints the feedback of the document's views. */
    public void updateFeedback() {
        m_Document.updateFeedback();
    }

    public void setCursor(DocumentView view) {
        view.setCursor(Cursor.getDefaultCursor());
    }

    /** Paints the command's feedback; g draws in world coordinates (the view's transform). */
    public void paint(Graphics2D g, DocumentView view) {
    }

    protected void addItemsToRightClick(Document document, JPopupMenu popupMenu) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseDragged(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }
}
