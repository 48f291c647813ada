package jApp;

import java.awt.Graphics2D;
import java.awt.Shape;

import javax.swing.JPopupMenu;

/** An object that can be picked and put in a Selection. */
public interface Selectable {
    /** The outline in world coordinates, hatched when selected. */
    Shape getOutline();

    void paint(Graphics2D g);

    void addItemsToRightClick(Document document, JPopupMenu popupMenu);
}
